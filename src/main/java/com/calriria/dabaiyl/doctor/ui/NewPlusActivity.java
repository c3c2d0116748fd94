/*
 * Lets a doctor set the hospital name, address and number of extra outpatient slots for a session,
 * then sends them to the server. The form is filled from the first source that applies: a record
 * passed in the intent, a template cached in shared preferences under "Temple", or a template
 * fetched from the server, which is then cached for next time. The intent's "state" and
 * "timestamps" extras are carried into the submission. submit checks the count and both text
 * fields before calling the set endpoint, and closes the screen once that call succeeds.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.DoctorOutpatient;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPlusActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The record being edited. It comes from the intent or is built fresh for the signed-in
     * doctor, and submit writes the form values back into it before sending.
     */
    private DoctorOutpatient doctorOutpatient;
    /**
     * Passed unchanged to the set call. It is null when the intent has no "timestamps" extra.
     */
    private List<String> timestamps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newplus);
        init();
    }

    private void init() {
        setToolbar("门诊加号");

        Intent intent = getIntent();
        // An incoming record fills the form with its own values. Only a new record takes the
        // cached or fetched template below.
        if (intent.hasExtra("doctorOutpatient")) {
            doctorOutpatient = (DoctorOutpatient) intent
                    .getSerializableExtra("doctorOutpatient");
        } else {
            doctorOutpatient = new DoctorOutpatient();
            // A new record belongs to the signed-in doctor's user id.
            doctorOutpatient.userId = GetSharedMessage.getDoctor().userId;
        }
        // Cached template is stored as "hospital-address-total"
        if (intent.hasExtra("doctorOutpatient")) {
            setDoctorOutpatient();
        } else if (SharedPreferencesTools.getSPMessage("Temple") != null) {
            // The cache is read as three parts split on '-': hospital, address, total. This is the
            // order the server branch below writes them in, with a '-' inside a name kept as %2D
            // (and '%' as %25).
            String[] strings = SharedPreferencesTools.getSPMessage("Temple")
                    .split("-");
            ((EditText) findViewById(R.id.et_hospital))
                    .setText(strings[0].replace("%2D", "-").replace("%25", "%"));
            ((EditText) findViewById(R.id.et_outpatient_address))
                    .setText(strings[1].replace("%2D", "-").replace("%25", "%"));
            ((EditText) findViewById(R.id.et_outpatient_all_number))
                    .setText(strings[2]);
        } else {

            // The template reply arrives in a callback after init has returned, so the field, list
            // and listener set below are already in place when it fills the form.
            Api.api_outpatientTemplate(GetSharedMessage.getDoctor().userId,
                    new HttpHelper.Listener() {
                        @Override
                        public void onSuccess(JSONObject response)
                                throws JSONException {
                            // A null "data" means the doctor has no template. The hospital field
                            // then falls back to the doctor's work organisation and nothing is
                            // cached.
                            if (!response.isNull("data")) {
                                DoctorOutpatient dop = GsonTools.jsonToBean(
                                        response.getString("data"),
                                        DoctorOutpatient.class);
                                ((EditText) findViewById(R.id.et_hospital))
                                        .setText(dop.hospitalName);
                                ((EditText) findViewById(R.id.et_outpatient_address))
                                        .setText(dop.hospitalAddress);
                                ((EditText) findViewById(R.id.et_outpatient_all_number))
                                        .setText(dop.outpatientTotal.toString());
                                // Each '%' is escaped before each '-', so the reader's decoding
                                // gives back the exact text. For example, "A-B%" is stored as
                                // "A%2DB%25". Replacing %2D gives "A-B%25", and replacing %25 then
                                // gives "A-B%".
                                SharedPreferencesTools.setSPMessage(
                                        "Temple",
                                        dop.hospitalName.replace("%", "%25").replace("-", "%2D") + "-"
                                                + dop.hospitalAddress.replace("%", "%25").replace("-", "%2D") + "-"
                                                + dop.outpatientTotal);
                            } else {
                                ((EditText) findViewById(R.id.et_hospital))
                                        .setText(GetSharedMessage.getDoctor().workOrg);
                            }
                        }

                        @Override
                        public void onFail(String response) {
                        }
                    });
        }
        // This runs on every path, so even a record passed in the intent has its timeState
        // replaced by the "state" extra, which is null when absent.
        doctorOutpatient.timeState = intent.getStringExtra("state");
        timestamps = (List<String>) intent.getSerializableExtra("timestamps");
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    /**
     * Copies the passed-in record onto the form. outpatientTotal must be non-null here because
     * toString is called on it.
     */
    private void setDoctorOutpatient() {
        ((EditText) findViewById(R.id.et_hospital))
                .setText(doctorOutpatient.hospitalName);
        ((EditText) findViewById(R.id.et_outpatient_address))
                .setText(doctorOutpatient.hospitalAddress);
        ((EditText) findViewById(R.id.et_outpatient_all_number))
                .setText(doctorOutpatient.outpatientTotal.toString());
    }

    /**
     * Checks run in this order: an empty count, a count of exactly "0", then a blank name or
     * address. The request goes out only when all of them pass.
     */
    private void submit() {
        if (((EditText) findViewById(R.id.et_outpatient_all_number)).getText()
                .toString().equals("")) {
            ToastUtils.shortToast("发放数量不可为空");
        } else if (((EditText) findViewById(R.id.et_outpatient_all_number))
                .getText().toString().equals("0")) {
            ToastUtils.shortToast("发放数量不可为0");
        } else {
            doctorOutpatient.hospitalName = ((EditText) findViewById(R.id.et_hospital))
                    .getText().toString();
            doctorOutpatient.hospitalAddress = ((EditText) findViewById(R.id.et_outpatient_address))
                    .getText().toString();
            // The count text is converted to an int only after the two text checks above have
            // rejected "" and "0".
            doctorOutpatient.outpatientTotal = Integer
                    .parseInt(((EditText) findViewById(R.id.et_outpatient_all_number))
                            .getText().toString());
            // Both hospital fields must hold text before the request is sent. Otherwise a toast
            // says the information is incomplete.
            if (doctorOutpatient.hospitalAddress != null
                    && !doctorOutpatient.hospitalAddress.equals("")
                    && doctorOutpatient.hospitalName != null
                    && !doctorOutpatient.hospitalName.equals("")) {
                showDialog();
                Api.api_doctoroutpatientSet(doctorOutpatient, timestamps,
                        new HttpHelper.Listener() {
                            @Override
                            public void onSuccess(JSONObject response)
                                    throws JSONException {
                                hideDialog();
                                ToastUtils.shortToast("设置加号成功");
                                // Success closes the screen. On failure only the dialog is hidden,
                                // so the form stays filled for another try.
                                finish();
                            }

                            @Override
                            public void onFail(String response) {
                                hideDialog();
                            }
                        });
            } else {
                ToastUtils.shortToast("信息未补充完整");
            }
        }
    }
}
