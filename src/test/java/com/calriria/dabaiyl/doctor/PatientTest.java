/*
 * Tests the doctor's patient list in the patient tab and in PatientActivity, and the add-patient
 * form, against the test server. Patients and cases are seeded through the API with the logged-in
 * app cookie, and server list calls check what the screens changed. Lists show ten patients per
 * page plus a loading footer row; an idle scroll state while the footer is selected appends the
 * next page, and a delete reloads from page one. The last test ends the server session and checks
 * that the picker sends the user back to login.
 */
package com.calriria.dabaiyl.doctor;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calriria.dabaiyl.doctor.fragment.FragmentPatient;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.NewZxConsultActivity;
import com.calriria.dabaiyl.doctor.ui.PaCaseHistoryActivity;
import com.calriria.dabaiyl.doctor.ui.PatientActivity;
import com.calriria.dabaiyl.doctor.ui.PatientInsertActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13 browse and delete patients (patient tab, PatientActivity), J14 add a patient. */
public class PatientTest extends AppTestBase {

    @Test
    public void patientTabPagesAndDeletesPatients() throws Exception {
        MainActivity main = approvedDoctor("13700030001");
        int[] ids = new int[13];
        // Names run from 患者1 to 患者13 and phones are zero padded; for k = 0 the phone is
        // 13800030001.
        for (int k = 0; k < 13; k++) ids[k] = addPatient(appCookie(), "患者" + (k + 1), String.format("1380003%04d", k + 1));
        Fragment tab = patientTab(main);
        final ListView lv = list(tab.getView(), R.id.lv_patients);
        assertEquals(10 + 1, lv.getAdapter().getCount()); // first page and the loading footer
        // Row 10 is the footer, so neither a click nor a long press may open anything.
        clickRow(lv, 10); // the footer row opens and deletes nothing
        longPressRow(lv, 10);
        assertEquals("患者1", text(row(lv, 0), R.id.tv_patient_name));

        // the doctor's other device removed 患者1 meanwhile: the server refuses, the row stays
        call("/papatient/dcDelPapatient.do", "{\"patientId\":\"" + ids[0] + "\"}");
        longPressRow(lv, 0);
        confirm("删除此患者？");
        waitForToast("患者不存在");

        // Row 1 is 患者2; after it goes 11 patients remain, so the reloaded first page starts at 患者3
        // and still fills ten rows plus the footer.
        longPressRow(lv, 1);
        confirm();
        waitForToast("删除成功");
        waitFor("reloaded list", new Callable<Boolean>() {
            public Boolean call() { return text(row(lv, 0), R.id.tv_patient_name).equals("患者3"); }
        });
        assertEquals(10 + 1, lv.getAdapter().getCount());

        // the list comes to rest on its footer: the second page is appended
        lv.setSelection(lv.getAdapter().getCount() - 1);
        idle();
        ((FragmentPatient) tab).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(lv, 11 + 1);
        // Page two holds the eleventh remaining patient, 患者13.
        assertEquals("患者13", text(row(lv, 10), R.id.tv_patient_name));
        // One server page of 20 rows reports the same 11 patients.
        assertEquals(11, call("/dcpatientdoctor/dcpatientdoctorList.do", "{\"page\":\"1\",\"row\":\"20\"}").get("total").getAsInt());

        // a row of page 1 deleted after page 2 was appended: the list is reloaded from page 1
        longPressRow(lv, 0);
        confirm();
        waitForToast("删除成功");
        waitForRows(lv, 10 + 1);
        // Deleting 患者3 leaves 患者4 to 患者13, exactly ten rows.
        for (int k = 0; k < 10; k++) assertEquals("患者" + (k + 4), text(row(lv, k), R.id.tv_patient_name));

        // the same in the patient picker, with 11 patients again
        addPatient(appCookie(), "患者14", "13800030014");
        // PatientActivity is started on its own, without a consultation, and loads the same
        // patients as the tab.
        PatientActivity picker = Robolectric.buildActivity(PatientActivity.class).setup().get();
        ListView pl = list(picker, R.id.lv_patients);
        waitForRows(pl, 10 + 1);
        clickRow(pl, 10);
        longPressRow(pl, 10);
        pl.setSelection(pl.getAdapter().getCount() - 1);
        idle();
        picker.onScrollStateChanged(pl, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(pl, 11 + 1);
        longPressRow(pl, 0);
        confirm();
        waitForToast("删除成功");
        waitForRows(pl, 10 + 1);
        // Deleting 患者4 in the picker leaves 患者5 to 患者14, ten rows.
        assertEquals("患者5", text(row(pl, 0), R.id.tv_patient_name));
        assertEquals("患者14", text(row(pl, 9), R.id.tv_patient_name));
    }

    @Test
    public void addPatientOpensTheNewPatientsCaseList() throws Exception {
        MainActivity main = approvedDoctor("13700030002");
        Fragment tab = patientTab(main);
        tab.getView().findViewById(R.id.btn_insert).performClick();
        PatientInsertActivity form = next(main, PatientInsertActivity.class);
        enter(form, R.id.layout_name, "李四");
        // A ten-digit phone is rejected; the eleven-digit one below passes.
        enter(form, R.id.layout_phone, "1380003100");
        click(form, R.id.btn_insert);
        waitForToast("手机号码应为11位！");
        enter(form, R.id.layout_phone, "13800031001");
        click(form, R.id.sex_women);
        click(form, R.id.btn_insert);
        waitForToast("添加患者成功！");
        // On success the form finishes and opens the new patient's case list.
        final PaCaseHistoryActivity cases = next(form, PaCaseHistoryActivity.class);
        assertTrue(form.isFinishing());
        waitForText(cases, R.id.tv_info, "李四");
        assertTrue(text(cases, R.id.tv_info), text(cases, R.id.tv_info).contains("性别：女\n手机：13800031001"));
        // the new patient is linked to the doctor: the patient tab lists it
        JsonObject list = call("/dcpatientdoctor/dcpatientdoctorList.do", "{}");
        assertEquals(1, list.get("total").getAsInt());
        assertEquals("李四", list.getAsJsonArray("data").get(0).getAsJsonObject().get("patientName").getAsString());
    }

    @Test
    public void patientFormChecksNamePhoneAndBirthDate() throws Exception {
        approvedDoctor("13700030003");
        PatientInsertActivity form = Robolectric.buildActivity(PatientInsertActivity.class).setup().get();
        click(form, R.id.btn_insert);
        waitForToast("姓名不能为空！");
        // Eleven characters trip the length check; the four-character name below passes.
        enter(form, R.id.layout_name, "欧阳一二三四五六七八九");
        click(form, R.id.btn_insert);
        waitForToast("姓名过长！");
        enter(form, R.id.layout_name, "欧阳娜娜");
        click(form, R.id.btn_insert);
        waitForToast("手机号码不能为空！");

        Calendar now = Calendar.getInstance();
        click(form, R.id.layout_birth);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // January 1 of next year is after today, so the date is refused and the birth field stays
        // empty.
        picker.updateDate(now.get(Calendar.YEAR) + 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("出生时间不能大于当前日期");
        assertEquals("", text(form, R.id.tv_birth));
        click(form, R.id.layout_birth);
        picker = (DatePickerDialog) dialog();
        // DatePicker months are zero-based, so month 2 is March, shown as 1990-03-05.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990-03-05", text(form, R.id.tv_birth));
        // Only field checks ran, so the doctor still has no patients on the server.
        assertEquals(0, call("/dcpatientdoctor/dcpatientdoctorList.do", "{}").get("total").getAsInt());
    }

    /** PatientActivity, the patient picker of a new consultation, returns to login when the session has expired. */
    @Test
    public void patientPickerReturnsToLoginOnExpiredSession() throws Exception {
        MainActivity main = approvedDoctor("13700030004");
        int patientId = addPatient(appCookie(), "王五", "13800031002");
        // A case for the patient gives the case list one card with the consult icon.
        addCase(appCookie(), patientId, "头痛三天");
        clickRow(list(patientTab(main).getView(), R.id.lv_patients), 0);
        final PaCaseHistoryActivity cases = next(main, PaCaseHistoryActivity.class);
        waitFor("case card", new Callable<Boolean>() {
            public Boolean call() { return list(cases, R.id.lv_historys).getAdapter().getCount() == 1 && cases.getPatient() != null; }
        });
        row(list(cases, R.id.lv_historys), 0).findViewById(R.id.ic_zhixun).performClick();
        NewZxConsultActivity consult = next(cases, NewZxConsultActivity.class);
        assertEquals("王五", text(consult, R.id.tv_patient_name));

        // Logging out on the server ends the session the app still holds.
        call("/sysusers/logout.do", "{}");
        click(consult, R.id.tv_repick_patient);
        PatientActivity picker = next(consult, PatientActivity.class);
        waitForToast("登录过期,请重新登录!");
        sentToLogin(picker);
    }
}

