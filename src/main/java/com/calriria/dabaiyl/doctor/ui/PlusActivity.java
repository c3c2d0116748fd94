/*
 * Lets a doctor pick a day on a calendar and see that day's morning and afternoon outpatient
 * sessions, then add slots or view patients. A day tap, or a return to the screen, resets both
 * panels through setOutPatient(null) and then calls getOutpatientDay. Each session in the reply is
 * passed to setOutPatient, which fills one panel and stores it in outpatientBeforenoon or
 * outpatientAfternoon. Those fields, downday and today decide which buttons are live. The setting
 * button opens a count dialog when a session exists and NewPlusActivity when it does not; a
 * confirmed count is posted and the day is reloaded.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.DoctorOutpatient;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.widget.CalendarView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlusActivity extends BaseActivity implements View.OnClickListener {

    private Context                context;
    private SimpleDateFormat       format;
    /**
     * Holds only the selected day as "yyyy-MM-dd"; it is cleared and refilled on each day tap and
     * sent whole to NewPlusActivity.
     */
    private List<String>           timestamps = new ArrayList<>();
    private DcDoctor               doctor;
    private CalendarView           calendar;
    private ImageButton            calendarLeft;
    private TextView               calendarCenter;
    private ImageButton            calendarRight;
    private DoctorOutpatient       outpatientBeforenoon;
    private DoctorOutpatient       outpatientAfternoon;
    /**
     * downData and downday are the selected day as a Date and as text. today is fixed when init
     * runs and is the lower bound for editing.
     */
    private Date                   date;
    private Date                   downData;
    private String                 downday;
    private SimpleDateFormat       sdf        = new SimpleDateFormat("yyyy-MM-dd");
    private String                 today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus);
        init();
    }

    private void init() {
        setToolbar("门诊加号");
        // Stored for the listeners below, where this would refer to the anonymous class.
        this.context = this;
        // doctor.userId is read by every outpatient request, so the doctor must be loaded before
        // initCalendar starts one.
        doctor = GetSharedMessage.getDoctor();
        initCalendar();
        date = new Date();
        today = sdf.format(date);
        downData = new Date();
        downday = sdf.format(downData);
        timestamps.add(downday);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (downData != null) {
            // Clearing first means a day with no sessions, or a failed request, shows the empty
            // "暂无" panels instead of the previous day's data.
            setOutPatient(null);
            getOutpatientDay(downData);
        }
    }

    private void initCalendar() {
        format = new SimpleDateFormat("yyyy-MM-dd");
        calendar = (CalendarView) findViewById(R.id.calendar);
        calendar.setSelectMore(false);
        calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);
        try {
            calendar.setCalendarData(format.parse("2015-01-01"));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        getOutpatientDay(new Date());
        // The calendar's year-month text is split on "-", the first part being the year and the
        // second the month; "2015-03" becomes "2015年03月".
        String[] ya = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(ya[0] + "年" + ya[1] + "月");

        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching month only redraws the header; the selected day and the loaded
                // sessions stay as they were.
                String[] ya = calendar.clickLeftMonth().split("-");
                calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
            }
        });
        calendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] ya = calendar.clickRightMonth().split("-");
                calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
            }
        });
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // The new day is saved before the request so the staleness check in
                // getOutpatientDay compares against it.
                downData = downDate;
                downday = sdf.format(downData);
                timestamps.clear();
                timestamps.add(downday);
                // Resets the panels right away, so the old day's sessions are not shown while the
                // new request runs.
                setOutPatient(null);
                getOutpatientDay(downDate);
            }
        });
    }

    /**
     * Loads in single-select mode only. tv_null is shown while the request runs and hidden on both
     * success and failure. An answer for a day that is no longer the chosen one is dropped.
     */
    private void getOutpatientDay(Date downDate) {
        if (!calendar.isSelectMore()) {
            findViewById(R.id.tv_null).setVisibility(View.VISIBLE);
            Api.api_doctoroutpatientFind(doctor.userId, format.format(downDate), new HttpHelper.Listener() {
                public void onFail(String object) {
                    findViewById(R.id.tv_null).setVisibility(View.GONE);
                }

                public void onSuccess(JSONObject object) throws JSONException {
                    // Example: the user taps the 5th and then the 6th; when the reply for the 5th
                    // arrives, its date differs from downday (the 6th), so it returns here and
                    // nothing is drawn.
                    if (!format.format(downDate).equals(downday)) return;
                    findViewById(R.id.tv_null).setVisibility(View.GONE);
                    // A null data field leaves the panels in the empty state set before the
                    // request.
                    if (!object.isNull("data")) {
                        List<DoctorOutpatient> list = GsonTools.jsonToT(object.getString("data"), new TypeToken<List<DoctorOutpatient>>() {
                        }.getType());
                        // Each session goes to a panel by its timeState, so two sessions with the
                        // same value leave only the later one shown and stored.
                        for (int i = 0; i < list.size(); i++) {
                            DoctorOutpatient doctorOutpatient = list.get(i);
                            setOutPatient(doctorOutpatient);
                        }
                    }
                }
            });
        }
    }

    private void getOutpatientMonth(Date downDate) {
        if (!calendar.isSelectMore()) {
            Api.api_doctoroutpatientGetMonth(doctor.userId, format.format(downDate).subSequence(0, 6).toString(), new HttpHelper.Listener() {
                @Override
                public void onFail(String object) {

                }

                @Override
                public void onSuccess(JSONObject object) throws JSONException {
                    List<DoctorOutpatient> list = GsonTools.jsonToT(object.getString("data"), new TypeToken<List<DoctorOutpatient>>() {
                    }.getType());
                }
            });
        }

    }

    /** 设置门诊信息 */
    private void setOutPatient(final DoctorOutpatient doctorOutpatient) {
        if (doctorOutpatient != null) {
            // Only "1" fills the first panel; any other value fills the _afternoon panel.
            if (doctorOutpatient.timeState.equals("1")) {
                outpatientBeforenoon = doctorOutpatient;
                ((TextView) findViewById(R.id.tv_hospital)).setText("医院名称：" + doctorOutpatient.hospitalName);
                ((TextView) findViewById(R.id.tv_outpatient_address)).setText("门诊地点：" + doctorOutpatient.hospitalAddress);
                ((TextView) findViewById(R.id.tv_outpatient_all_number)).setText("发放数量：" + doctorOutpatient.outpatientTotal + "个");
                ((TextView) findViewById(R.id.tv_outpatient_order_number)).setText("已预约量：" + doctorOutpatient.outpatientNumber + "个");
                ((TextView) findViewById(R.id.btn_setting)).setText("加号");
                // The view button is live whenever a session exists, even for past days.
                findViewById(R.id.btn_look_patient).setOnClickListener(this);
                // The "yyyy-MM-dd" strings compare in date order because the fields are fixed
                // width, largest first: "2015-03-09" is less than "2015-03-10". Today counts as
                // editable.
                if (downday.compareTo(today) >= 0) {
                    // With a session present, this listener replaces the one set in the empty
                    // branch, so the same button opens the count dialog instead of
                    // NewPlusActivity.
                    findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPlusDialog(doctorOutpatient);
                        }
                    });
                    findViewById(R.id.btn_setting).setBackgroundResource(R.drawable.shape_button_blue);
                    findViewById(R.id.btn_look_patient).setBackgroundResource(R.drawable.shape_button_blue);
                } else {
                    // Past days get no listener at all, so the gray button ignores taps.
                    findViewById(R.id.btn_setting).setOnClickListener(null);
                    findViewById(R.id.btn_setting).setBackgroundResource(R.drawable.shape_button_gray);
                    findViewById(R.id.btn_look_patient).setBackgroundResource(R.drawable.shape_button_blue);
                }
            } else {
                outpatientAfternoon = doctorOutpatient;
                ((TextView) findViewById(R.id.tv_hospital_afternoon)).setText("医院名称：" + doctorOutpatient.hospitalName);
                ((TextView) findViewById(R.id.tv_outpatient_address_afternoon)).setText("门诊地点：" + doctorOutpatient.hospitalAddress);
                ((TextView) findViewById(R.id.tv_outpatient_all_number_afternoon)).setText("发放数量：" + doctorOutpatient.outpatientTotal + "个");
                ((TextView) findViewById(R.id.tv_outpatient_order_number_afternoon)).setText("已预约量：" + doctorOutpatient.outpatientNumber + "个");
                ((TextView) findViewById(R.id.btn_setting_afternoon)).setText("加号");
                findViewById(R.id.btn_look_patient_afternoon).setOnClickListener(this);
                if (downday.compareTo(today) >= 0) {
                    findViewById(R.id.btn_setting_afternoon).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPlusDialog(doctorOutpatient);
                        }
                    });
                    findViewById(R.id.btn_setting_afternoon).setBackgroundResource(R.drawable.shape_button_blue);
                    findViewById(R.id.btn_look_patient_afternoon).setBackgroundResource(R.drawable.shape_button_blue);
                } else {
                    findViewById(R.id.btn_setting_afternoon).setOnClickListener(null);
                    findViewById(R.id.btn_setting_afternoon).setBackgroundResource(R.drawable.shape_button_gray);
                    findViewById(R.id.btn_look_patient_afternoon).setBackgroundResource(R.drawable.shape_button_blue);
                }
            }
        } else {
            // Clearing both fields makes the view cases in onClick do nothing and makes the
            // setting cases send no doctorOutpatient extra.
            outpatientBeforenoon = null;
            outpatientAfternoon = null;
            ((TextView) findViewById(R.id.tv_hospital)).setText("医院名称：暂无");
            ((TextView) findViewById(R.id.tv_outpatient_address)).setText("门诊地点：暂无");
            ((TextView) findViewById(R.id.tv_outpatient_all_number)).setText("发放数量：暂无");
            ((TextView) findViewById(R.id.tv_outpatient_order_number)).setText("已预约量：暂无");
            ((TextView) findViewById(R.id.btn_setting)).setText("设置");
            ((TextView) findViewById(R.id.tv_hospital_afternoon)).setText("医院名称：暂无");
            ((TextView) findViewById(R.id.tv_outpatient_address_afternoon)).setText("门诊地点：暂无");
            ((TextView) findViewById(R.id.tv_outpatient_all_number_afternoon)).setText("发放数量：暂无");
            ((TextView) findViewById(R.id.tv_outpatient_order_number_afternoon)).setText("已预约量：暂无");
            ((TextView) findViewById(R.id.btn_setting_afternoon)).setText("设置");
            findViewById(R.id.btn_look_patient).setBackgroundResource(R.drawable.shape_button_gray);
            findViewById(R.id.btn_look_patient_afternoon).setBackgroundResource(R.drawable.shape_button_gray);
            findViewById(R.id.btn_look_patient).setOnClickListener(null);
            findViewById(R.id.btn_look_patient_afternoon).setOnClickListener(null);
            if (downday.compareTo(today) >= 0) {
                // With no session, the setting buttons route to onClick, which opens
                // NewPlusActivity to create one.
                findViewById(R.id.btn_setting).setOnClickListener(this);
                findViewById(R.id.btn_setting_afternoon).setOnClickListener(this);
                findViewById(R.id.btn_setting).setBackgroundResource(R.drawable.shape_button_blue);
                findViewById(R.id.btn_setting_afternoon).setBackgroundResource(R.drawable.shape_button_blue);
            } else {
                findViewById(R.id.btn_setting).setOnClickListener(null);
                findViewById(R.id.btn_setting).setBackgroundResource(R.drawable.shape_button_gray);
                findViewById(R.id.btn_setting_afternoon).setOnClickListener(null);
                findViewById(R.id.btn_setting_afternoon).setBackgroundResource(R.drawable.shape_button_gray);
            }

        }
    }

    private void showPlusDialog(final DoctorOutpatient doctorOutpatient) {
        // The dialog receives the session's total and booked counts; its reply msg is read as an
        // integer slot count.
        DialogUtils.showPlusDialog(context, doctorOutpatient.outpatientTotal, doctorOutpatient.outpatientNumber, new DialogUtils.MessageListener() {
            @Override
            public void onMessage(String msg) {
                showDialog();
                // Integer.parseInt throws NumberFormatException if msg is not whole-number text.
                Api.api_outpatientTotalAdd(doctorOutpatient.outpatientId, Integer.parseInt(msg), new HttpHelper.Listener() {
                    public void onFail(String object) {
                        hideDialog();
                    }

                    public void onSuccess(JSONObject object) throws JSONException {
                        hideDialog();
                        // Reloads the same selected day so the new total replaces the old figures.
                        getOutpatientDay(downData);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_setting:// 上午设置加号
                // The date is checked again here even though past days already have no listener on
                // these buttons.
                if (downday.compareTo(today) >= 0) {
                    intent = new Intent(context, NewPlusActivity.class);
                    // ArrayList implements Serializable, so the list travels as a single extra.
                    intent.putExtra("timestamps", (Serializable) timestamps);
                    intent.putExtra("state", "1");
                    // The session extra is sent only when the panel holds one; otherwise
                    // NewPlusActivity gets only the day and state.
                    if (outpatientBeforenoon != null) intent.putExtra("doctorOutpatient", outpatientBeforenoon);
                    startActivity(intent);
                }
                break;
            case R.id.btn_setting_afternoon:// 下午设置加号
                if (downday.compareTo(today) >= 0) {
                    intent = new Intent(context, NewPlusActivity.class);
                    intent.putExtra("state", "2");
                    intent.putExtra("timestamps", (Serializable) timestamps);
                    if (outpatientAfternoon != null) intent.putExtra("doctorOutpatient", outpatientAfternoon);
                    startActivity(intent);
                }
                break;
            case R.id.btn_look_patient:// 查看上午门诊
                // Taps with no stored session are ignored.
                if (outpatientBeforenoon != null) {
                    intent = new Intent(context, OutpatientActivity.class);// 查看患者
                    intent.putExtra("doctorOutpatient", outpatientBeforenoon);
                    startActivity(intent);
                }
                break;
            case R.id.btn_look_patient_afternoon:// 查看下午门诊
                if (outpatientAfternoon != null) {
                    intent = new Intent(context, OutpatientActivity.class);// 查看患者
                    intent.putExtra("doctorOutpatient", outpatientAfternoon);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
