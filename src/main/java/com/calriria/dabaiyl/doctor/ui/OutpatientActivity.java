/*
 * Shows the registrations booked into one outpatient session, given as a DoctorOutpatient extra,
 * one half-day at a time through the tv_beforenoon and tv_afternoon tabs. init builds an empty
 * list and adapter once. getOutpatient styles the tabs from the session's timeState and asks the
 * server for that half's registrations, then refills the list in place. A tab tap writes "1" or
 * "2" into the same DoctorOutpatient and calls getOutpatient again, so timeState alone decides
 * both the highlighted tab and the query.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.OutpatientAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.entity.DoctorOutpatient;
import com.calriria.dabaiyl.doctor.entity.PatientRegistration;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.GsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：门诊
 */

public class OutpatientActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ListView listView;
    private DoctorOutpatient doctorOutpatient;
    /**
     * Same instance handed to the adapter in init; each reload clears and refills it and never
     * reassigns the field.
     */
    private List<PatientRegistration> registrationList;
    private List<String> timestamps;
    private OutpatientAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outpatient);
        init();
    }

    private void init(){
        context = this;
        setToolbar("已预约患者");
        Intent intent = getIntent();
        registrationList = new ArrayList<>();
        listView = (ListView)findViewById(R.id.lv_outpatient);
        adapter = new OutpatientAdapter(context,registrationList);
        listView.setAdapter(adapter);
        // While the list has no rows the tv_null view takes its place, which is also what shows
        // until the first reply arrives.
        listView.setEmptyView(findViewById(R.id.tv_null));
        // The appointment query, the half-day tabs and the date need a doctorOutpatient extra;
        // without it no request is sent and the list stays empty.
        if (intent.hasExtra("doctorOutpatient")) {
            doctorOutpatient = (DoctorOutpatient) intent.getSerializableExtra("doctorOutpatient");
            getOutpatient();
            findViewById(R.id.tv_beforenoon).setOnClickListener(this);
            findViewById(R.id.tv_afternoon).setOnClickListener(this);
            ((TextView)findViewById(R.id.tv_date)).setText(doctorOutpatient.outpatientTime);
        }
    }

    /**
     * Reads timeState afresh on each call, so callers set it first. The tabs are restyled before
     * the request, so the highlighted half is the one being loaded while the dialog is up.
     */
    public void getOutpatient(){
        showDialog();
        // "1" highlights tv_beforenoon; any other value, such as "2" from onClick, highlights
        // tv_afternoon.
        if (doctorOutpatient.timeState.equals("1")) {
            findViewById(R.id.tv_beforenoon).setBackgroundResource(R.mipmap.tab_left_blue);
            ((TextView)findViewById(R.id.tv_beforenoon)).setTextColor(getResources().getColor(R.color.text_white));
            findViewById(R.id.tv_afternoon).setBackgroundResource(R.mipmap.tab_right);
            ((TextView)findViewById(R.id.tv_afternoon)).setTextColor(getResources().getColor(R.color.text_blue));
        }else {
            findViewById(R.id.tv_afternoon).setBackgroundResource(R.mipmap.tab_right_blue);
            ((TextView)findViewById(R.id.tv_afternoon)).setTextColor(getResources().getColor(R.color.text_white));
            findViewById(R.id.tv_beforenoon).setBackgroundResource(R.mipmap.tab_left);
            ((TextView)findViewById(R.id.tv_beforenoon)).setTextColor(getResources().getColor(R.color.text_blue));
        }
        // The query is keyed by the doctor's userId, the session date string also shown in
        // tv_date, and the half-day code.
        Api.api_patientregistrationFind(doctorOutpatient.userId,doctorOutpatient.outpatientTime, doctorOutpatient.timeState,new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject obj) throws JSONException {
                hideDialog();
                // isNull is true for an absent or JSON-null data field; that case empties the list
                // so rows from the other half do not linger.
                if (!obj.isNull("data")) {
                    List<PatientRegistration> list = GsonTools.jsonToT(obj.getString("data"),
                            new TypeToken<List<PatientRegistration>>() {
                            }.getType());
                    registrationList.clear();
                    registrationList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    registrationList.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFail(String fail) {
                hideDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_beforenoon:
                // Changes the DoctorOutpatient read from the intent, so later calls query this
                // half too.
                doctorOutpatient.timeState = "1";
                getOutpatient();
                break;
            case R.id.tv_afternoon:
                doctorOutpatient.timeState = "2";
                getOutpatient();
                break;
            default:
        }
    }
}
