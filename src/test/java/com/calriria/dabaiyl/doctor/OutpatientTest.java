/*
 * Tests the outpatient day view (PlusActivity), the new-session form (NewPlusActivity) and the
 * booked-patient list (OutpatientActivity) against the test server. Static helpers create sessions
 * through the server API as if from another device, read them back, and drive the custom
 * CalendarView by synthesising touches at computed cell positions. Each test logs in an approved
 * doctor, seeds sessions and bookings, opens the day view from the main screen and waits for loads
 * before asserting on text views. As the assertions show, timeState "1" fills the morning views
 * and "2" the afternoon ones, while TODAY and session() tie screen state to what the server
 * stored.
 */
package com.calriria.dabaiyl.doctor;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.NewPlusActivity;
import com.calriria.dabaiyl.doctor.ui.OutpatientActivity;
import com.calriria.dabaiyl.doctor.ui.PlusActivity;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.widget.CalendarView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29 day view and more slots, J30 create a session, J31 booked patients and check-in. */
public class OutpatientTest extends AppTestBase {

    /**
     * ISO date (year-month-day) captured once when the class loads; it is matched against tv_date
     * and sent as outpatientTime.
     */
    static final String TODAY = LocalDate.now().toString();

    /** A session the doctor set on another device; returns its id. */
    static int addSession(LocalDate day, String half, String hospital, String address, int total) throws Exception {
        // Posts one session for a single day to the set endpoint and returns the outpatientId of
        // the first entry in the reply's data array; the request body is assembled from the
        // arguments by string concatenation.
        return call("/doctoroutpatient/doctoroutpatientSet.do", "{\"doctorOutpatient\":{\"hospitalName\":\"" + hospital
                + "\",\"hospitalAddress\":\"" + address + "\",\"timeState\":\"" + half + "\",\"outpatientTotal\":" + total
                + "},\"timestamps\":[\"" + day + "\"]}").getAsJsonArray("data").get(0).getAsJsonObject().get("outpatientId").getAsInt();
    }

    /**
     * Looks up a day's sessions on the server and returns the one with the given timeState, or
     * null when that half-day has none, which lets tests assert that nothing was saved.
     */
    static JsonObject session(String day, String half) throws Exception {
        for (com.google.gson.JsonElement e : call("/doctoroutpatient/doctoroutpatientFind.do", "{\"outpatientTime\":\"" + day + "\"}").getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("timeState").getAsString().equals(half)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The index tile 门诊加号: the day view, today loaded. */
    static ActivityController<PlusActivity> openPlus(MainActivity main) {
        // The main-screen tile with id tv_fragment_setting opens the day view.
        click(main, R.id.tv_fragment_setting);
        ActivityController<PlusActivity> c = nextController(main, PlusActivity.class);
        final PlusActivity plus = c.get();
        // The empty placeholder tv_null turning GONE is taken as the sign that today's sessions
        // have been shown.
        waitFor("today's sessions", new Callable<Boolean>() {
            public Boolean call() { return plus.findViewById(R.id.tv_null).getVisibility() == View.GONE; }
        });
        return c;
    }

    /** Taps a day on the calendar (turning the month first when needed) and waits for its sessions. */
    static void tapDay(final PlusActivity plus, LocalDate day) {
        // Tapping and waiting are kept apart so a test can tap without waiting, as the late-answer
        // test does for today.
        touchDay(plus, day);
        waitFor("sessions of " + day, new Callable<Boolean>() {
            public Boolean call() { return plus.findViewById(R.id.tv_null).getVisibility() == View.GONE; }
        });
    }

    /** Taps a day on the calendar (turning the month first when needed). */
    static void touchDay(PlusActivity plus, LocalDate day) {
        CalendarView cv = (CalendarView) plus.findViewById(R.id.calendar);
        // Built as year, dash and unpadded month number, to be compared with the calendar's own
        // month label.
        String month = day.getYear() + "-" + day.getMonthValue();
        // Turns one month per click, back for past days and forward otherwise, until the label
        // matches; this relies on the calendar starting at the current month.
        while (!cv.getYearAndmonth().equals(month)) {
            click(plus, day.isBefore(LocalDate.now()) ? R.id.calendarLeft : R.id.calendarRight);
        }
        Calendar first = Calendar.getInstance();
        // clear() drops the current time fields so only year, month and day 1 are set below.
        first.clear();
        first.set(day.getYear(), day.getMonthValue() - 1, 1);
        // Grid index counted from the top-left day cell: the weekday offset of the 1st (Sunday is
        // 0) plus the day minus one. Example: a month starting on a Wednesday gives offset 3, so
        // day 10 is cell 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.getDayOfMonth() - 1;
        // The view is treated as a seven-by-seven grid whose first row holds no days, and the
        // touch lands in the middle of the cell; cell 12 gives column 5 and day row 1, so x is 5.5
        // and y is 2.5 sevenths of width and height.
        float x = cv.getWidth() / 7f * (cell % 7 + 0.5f), y = cv.getHeight() / 7f * (cell / 7 + 1.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Shortcut for a view inside a dialog's content.
     */
    static View button(Dialog d, int id) {
        return d.findViewById(id);
    }

    @Test
    public void dayViewShowsSessionsAndAddsSlots() throws Exception {
        MainActivity main = approvedDoctor("13700030021");
        // A morning session today with total 2 and an afternoon one tomorrow with total 5; the two
        // bookings fill today's session.
        int morning = addSession(LocalDate.now(), "1", "协和医院", "门诊楼2层", 2);
        addSession(LocalDate.now().plusDays(1), "2", "协和医院西院", "特需门诊", 5);
        server.bookOutpatient(morning, "患者甲", "13800032001", "1985-06-01");
        server.bookOutpatient(morning, "患者乙", "13800032002", "1985-06-01");

        final PlusActivity plus = openPlus(main).get();
        // Waits for the morning total because the day view loads its sessions asynchronously.
        waitForExactText(plus.getWindow().getDecorView(), R.id.tv_outpatient_all_number, "发放数量：2个");
        assertEquals("已预约量：2个", text(plus, R.id.tv_outpatient_order_number));
        assertEquals("医院名称：协和医院", text(plus, R.id.tv_hospital));
        assertEquals("发放数量：暂无", text(plus, R.id.tv_outpatient_all_number_afternoon));

        click(plus, R.id.btn_setting);
        Dialog more = dialog();
        assertEquals("当前预约数为：2人", text(more.getWindow().getDecorView(), R.id.tv_warning));
        // The minus is pressed while the total equals the booked count, so it is refused with a
        // toast.
        button(more, R.id.img_minus).performClick();
        waitForToast("加号数量不能小于已预约数");
        button(more, R.id.img_plus).performClick();
        button(more, R.id.img_plus).performClick();
        // Two plus presses from 2 give 4.
        assertEquals("4", text(more.getWindow().getDecorView(), R.id.et_plus_number));
        button(more, R.id.btn_dialog_confirm).performClick();
        waitForExactText(plus.getWindow().getDecorView(), R.id.tv_outpatient_all_number, "发放数量：4个");
        // The confirmed total must reach the server, not just the screen.
        assertEquals(4, session(TODAY, "1").get("outpatientTotal").getAsInt());

        // Tomorrow may fall in the next month, which touchDay handles by turning the calendar.
        tapDay(plus, LocalDate.now().plusDays(1));
        waitForExactText(plus.getWindow().getDecorView(), R.id.tv_hospital_afternoon, "医院名称：协和医院西院");
        assertEquals("发放数量：5个", text(plus, R.id.tv_outpatient_all_number_afternoon));
        // Tomorrow has only an afternoon session, so the morning hospital field shows the none
        // text.
        assertEquals("医院名称：暂无", text(plus, R.id.tv_hospital));
    }

    @Test
    public void pastDaysAreViewOnlyAndAFullerSessionCannotShrink() throws Exception {
        MainActivity main = approvedDoctor("13700030022");
        int morning = addSession(LocalDate.now(), "1", "华山医院", "门诊楼1层", 3);
        addSession(LocalDate.now().minusDays(1), "2", "华山医院", "门诊楼1层", 4);
        server.bookOutpatient(morning, "患者丙", "13800032003", "1985-06-01");
        server.bookOutpatient(morning, "患者丁", "13800032004", "1985-06-01");
        final PlusActivity plus = openPlus(main).get();
        waitForExactText(plus.getWindow().getDecorView(), R.id.tv_outpatient_all_number, "发放数量：3个");

        // the user lowers the total to the booked 2 while a third patient books: the server refuses
        click(plus, R.id.btn_setting);
        Dialog more = dialog();
        // Lowers the total from 3 to 2, equal to the current bookings, and then a third booking
        // arrives before confirming.
        button(more, R.id.img_minus).performClick();
        server.bookOutpatient(morning, "患者戊", "13800032005", "1985-06-01");
        button(more, R.id.btn_dialog_confirm).performClick();
        waitForToast("加号数量不能小于已预约数");
        // The refused change leaves the server total at 3.
        assertEquals(3, session(TODAY, "1").get("outpatientTotal").getAsInt());

        // yesterday: the session shows, its patients can be seen, no slots can be added
        tapDay(plus, LocalDate.now().minusDays(1));
        waitForExactText(plus.getWindow().getDecorView(), R.id.tv_outpatient_all_number_afternoon, "发放数量：4个");
        // Remembering the latest dialog lets the test prove that the setting buttons of a past day
        // open no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(plus, R.id.btn_setting_afternoon);
        click(plus, R.id.btn_setting);
        assertTrue(before == ShadowDialog.getLatestDialog());
        // Nor do they start an activity such as the new-session form.
        assertNull(shadowOf(plus).getNextStartedActivity());
        click(plus, R.id.btn_look_patient_afternoon);
        OutpatientActivity booked = next(plus, OutpatientActivity.class);
        assertEquals(LocalDate.now().minusDays(1).toString(), text(booked, R.id.tv_date));
    }

    @Test
    public void newSessionFromTheDoctorsHospitalShowsInTheDayView() throws Exception {
        registerDoctor("13700030023", "secret0023");
        server.approveDoctor("13700030023");
        server.doctor("13700030023").addProperty("workOrg", "仁济医院");
        MainActivity main = login("13700030023", "secret0023");
        ActivityController<PlusActivity> plusScreen = openPlus(main);
        PlusActivity plus = plusScreen.get();
        // With no morning session yet, the setting button shows the set-up label and opens the
        // form rather than the slot dialog.
        assertEquals("设置", text(plus, R.id.btn_setting));
        click(plus, R.id.btn_setting);
        final NewPlusActivity form = next(plus, NewPlusActivity.class);
        // The hospital field defaults to the doctor's workOrg, which was changed on the server
        // before login.
        waitForExactText(form.getWindow().getDecorView(), R.id.et_hospital, "仁济医院"); // no template yet: the doctor's hospital
        click(form, R.id.btn_submit);
        waitForToast("发放数量不可为空");
        type(form, R.id.et_outpatient_address, "门诊楼3层");
        type(form, R.id.et_outpatient_all_number, "6");
        click(form, R.id.btn_submit);
        waitForToast("设置加号成功");
        assertTrue(form.isFinishing());

        // Brings the day view back to the front, where it must reload to show the new session.
        backTo(plusScreen);
        waitForExactText(plus.getWindow().getDecorView(), R.id.tv_outpatient_all_number, "发放数量：6个");
        assertEquals("门诊地点：门诊楼3层", text(plus, R.id.tv_outpatient_address));
        // Once a session exists, the same button switches to the add-slots label.
        assertEquals("加号", text(plus, R.id.btn_setting));
        JsonObject saved = session(TODAY, "1");
        assertEquals("仁济医院", saved.get("hospitalName").getAsString());
        // A new session starts with no bookings.
        assertEquals(0, saved.get("outpatientNumber").getAsInt());
    }

    @Test
    public void newSessionFormTakesTheTemplateAndChecksItsFields() throws Exception {
        MainActivity main = approvedDoctor("13700030024");
        // The only session is three days ahead, so today is empty and both setting buttons open
        // the form.
        addSession(LocalDate.now().plusDays(3), "1", "中山医院", "东院门诊", 8); // the server keeps it as the template
        PlusActivity plus = openPlus(main).get();
        click(plus, R.id.btn_setting_afternoon);
        NewPlusActivity form = next(plus, NewPlusActivity.class);
        waitForExactText(form.getWindow().getDecorView(), R.id.et_outpatient_all_number, "8");
        assertEquals("中山医院", text(form, R.id.et_hospital));
        // The template is also stored on the phone as hospital, address and total joined by
        // dashes.
        assertEquals("中山医院-东院门诊-8", SharedPreferencesTools.getSPMessage("Temple"));
        type(form, R.id.et_outpatient_all_number, "0");
        click(form, R.id.btn_submit);
        waitForToast("发放数量不可为0");
        type(form, R.id.et_outpatient_all_number, "8");
        // Clearing the address while the total is valid reaches the completeness check.
        type(form, R.id.et_outpatient_address, "");
        click(form, R.id.btn_submit);
        waitForToast("信息未补充完整");
        // Neither rejected submit saved an afternoon session for today.
        assertNull(session(TODAY, "2"));

        // the next form takes the template kept on the phone, whatever the server now has
        addSession(LocalDate.now().plusDays(4), "1", "瑞金医院", "北院", 9);
        click(plus, R.id.btn_setting);
        NewPlusActivity again = next(plus, NewPlusActivity.class);
        // Both fields still come from the first template, not from the newer server session.
        assertEquals("中山医院", text(again, R.id.et_hospital));
        assertEquals("东院门诊", text(again, R.id.et_outpatient_address));
    }

    @Test
    public void aLateAnswerForTheDayTappedBeforeLeavesTheChosenDayAlone() throws Exception {
        MainActivity main = approvedDoctor("13700030026");
        addSession(LocalDate.now(), "1", "华东医院", "门诊楼1层", 3);
        final PlusActivity plus = openPlus(main).get();
        waitForExactText(plus.getWindow().getDecorView(), R.id.tv_outpatient_all_number, "发放数量：3个");
        // Yesterday, or tomorrow on the 1st, so the other day always stays in the current month
        // and no month turn is needed.
        LocalDate other = LocalDate.now().getDayOfMonth() > 1 ? LocalDate.now().minusDays(1) : LocalDate.now().plusDays(1);
        // Taps today without waiting, so today's answer is still outstanding when the other day is
        // tapped.
        touchDay(plus, LocalDate.now());
        tapDay(plus, other); // before today's answer arrives
        loaded();
        // After loaded(), the morning total must show the chosen day's none text rather than
        // today's 3.
        assertEquals("发放数量：暂无", text(plus, R.id.tv_outpatient_all_number));
    }

    @Test
    public void aTemplateWithDashesFillsTheNextFormFromThePhone() throws Exception {
        MainActivity main = approvedDoctor("13700030027");
        // Hospital and address contain dashes, the same character the phone-kept template uses as
        // its separator.
        addSession(LocalDate.now().plusDays(3), "1", "协和医院-西院", "门诊楼-2层", 6);
        PlusActivity plus = openPlus(main).get();
        click(plus, R.id.btn_setting);
        NewPlusActivity form = next(plus, NewPlusActivity.class);
        waitForExactText(form.getWindow().getDecorView(), R.id.et_outpatient_all_number, "6");
        // The second form reads the template kept on the phone; the dashes inside the values must
        // not split them.
        click(plus, R.id.btn_setting);
        NewPlusActivity again = next(plus, NewPlusActivity.class);
        assertEquals("协和医院-西院", text(again, R.id.et_hospital));
        assertEquals("门诊楼-2层", text(again, R.id.et_outpatient_address));
        assertEquals("6", text(again, R.id.et_outpatient_all_number));
    }

    @Test
    public void bookedPatientsListAndPaidOnesCheckIn() throws Exception {
        MainActivity main = approvedDoctor("13700030025");
        int morning = addSession(LocalDate.now(), "1", "长海医院", "门诊楼5层", 3);
        server.bookOutpatient(morning, "患者己", "13800032006", "1990-01-01");
        // The booking call returns the registration, whose id is kept to change and later check
        // its state.
        int paid = server.bookOutpatient(morning, "患者庚", "13800032007", "1985-06-01").get("registrationId").getAsInt();
        server.registration(paid).addProperty("regState", "2"); // the patient paid in the patients' app

        PlusActivity plus = openPlus(main).get();
        waitForExactText(plus.getWindow().getDecorView(), R.id.tv_outpatient_order_number, "已预约量：2个");
        click(plus, R.id.btn_look_patient);
        final OutpatientActivity booked = next(plus, OutpatientActivity.class);
        assertEquals(TODAY, text(booked, R.id.tv_date));
        final ListView lv = list(booked, R.id.lv_outpatient);
        // Waits for the second row because bookings load after the screen opens.
        waitFor("bookings", new Callable<Boolean>() {
            public Boolean call() { return shown(lv, 1) != null; }
        });
        assertEquals("患者己", text(shown(lv, 0), R.id.tv_patient_name));
        // Expected age is whole years since the birth date, computed at run time so the test holds
        // on any day.
        assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears() + "岁", text(shown(lv, 0), R.id.tv_patient_age));
        assertEquals("待支付", text(shown(lv, 0), R.id.tv_state));
        CheckBox unpaid = (CheckBox) shown(lv, 0).findViewById(R.id.cb_isCome);
        // Clicking an unpaid booking's check box is refused with a toast and the box stays
        // unchecked.
        unpaid.performClick();
        waitForToast("等待患者支付");
        assertTrue(!unpaid.isChecked());

        assertEquals("已支付", text(shown(lv, 1), R.id.tv_state));
        shown(lv, 1).findViewById(R.id.cb_isCome).performClick();
        waitForToast("签到成功");
        // The state text changes only after the check-in answer, hence polling.
        waitFor("checked in", new Callable<Boolean>() {
            public Boolean call() { return text(shown(lv, 1), R.id.tv_state).equals("已签到"); }
        });
        assertTrue(((CheckBox) shown(lv, 1).findViewById(R.id.cb_isCome)).isChecked());
        // Check-in moves the server state from "2" to "3".
        assertEquals("3", server.registration(paid).get("regState").getAsString());

        // The afternoon has no session, so switching to it empties the list and shows the
        // placeholder.
        click(booked, R.id.tv_afternoon);
        waitFor("afternoon: nobody", new Callable<Boolean>() {
            public Boolean call() { return lv.getAdapter().getCount() == 0 && booked.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE; }
        });
    }
}
