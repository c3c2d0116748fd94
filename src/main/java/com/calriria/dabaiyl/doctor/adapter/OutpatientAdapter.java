/*
 * Supplies list rows as a BaseAdapter for outpatient registrations, one item_outpatient row each
 * with name, age, phone, a state label and a check box. getView binds a row and wires the check
 * box so a tap is handled according to the registration's regState. For state "2" it calls
 * setSign, which posts a sign-in request through Api and on success calls back into the host
 * activity, so the context passed in must be an OutpatientActivity.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.entity.PatientRegistration;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.ui.OutpatientActivity;
import com.calriria.dabaiyl.doctor.utils.DateUtils;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutpatientAdapter extends BaseAdapter {
    private Context context;
    private List<PatientRegistration> list;

    public OutpatientAdapter(Context context, List<PatientRegistration> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are recycled: a fresh row stores a new ItemPatientsLayout as its tag and a reused
        // row takes it back from the tag, so findViewById runs only when a row is first inflated.
        ItemPatientsLayout viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_outpatient, null);
            viewHolder = new ItemPatientsLayout(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemPatientsLayout) view.getTag();
        }
        final PatientRegistration patient = list.get(i);

        viewHolder.tv_patient_name.setText(patient.patientName + "");
        // Age comes from DateUtils.getAge on the birth date, followed by the unit 岁 (years).
        viewHolder.tv_patient_age.setText(DateUtils.getAge(patient.patientBirthDate) + "岁");
        viewHolder.tv_patient_phone.setText(patient.patientTel + "");
        viewHolder.tv_state.setText(DicUtils.getOutpatientState(Integer.parseInt(patient.regState)));

        // The checked state is set on every bind because a recycled row would otherwise keep the
        // previous patient's tick; only regState "3" or "7" shows as checked.
        if (patient.regState.equals("3") || patient.regState.equals("7"))
            viewHolder.cb_isCome.setChecked(true);
        else
            viewHolder.cb_isCome.setChecked(false);

        // A new listener is set on each bind so it captures this row's patient. A CheckBox has
        // already toggled itself when onClick runs, so each case either forces the state back or
        // leaves it for setSign to settle.
        viewHolder.cb_isCome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (patient.regState) {
                    case "1":
                        ((CheckBox) v).setChecked(false);
                        ToastUtils.shortToast("等待患者支付");
                        break;
                    // State "2" keeps the new tick while the sign-in request runs; setSign clears
                    // it again if the request fails.
                    case "2":
                        setSign(((CheckBox) v), patient);
                        break;
                    case "3":
                    case "7":
                        ((CheckBox) v).setChecked(true);
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Sends the sign-in with the registration's userId, outpatientId, outpatientTime, timeState
     * and registrationId. Success calls getOutpatient() on the host OutpatientActivity and shows a
     * success toast; failure only unchecks the box and ignores the message.
     */
    private void setSign(final CompoundButton v, PatientRegistration patient) {
        Api.api_patientregistrationSign(patient.userId, patient.outpatientId, patient.outpatientTime, patient.timeState,
                patient.registrationId, new HttpHelper.Listener() {
                    @Override
                    public void onSuccess(JSONObject res) throws JSONException {
                        ((OutpatientActivity) context).getOutpatient();
                        ToastUtils.shortToast("签到成功");
                    }

                    @Override
                    public void onFail(String message) {
                        v.setChecked(false);
                    }
                });
    }

    class ItemPatientsLayout {
        TextView tv_patient_name;
        TextView tv_patient_age;
        TextView tv_patient_phone;
        TextView tv_state;
        CheckBox cb_isCome;


        public ItemPatientsLayout(View view) {
            tv_patient_name = view.findViewById(R.id.tv_patient_name);
            tv_patient_age = view.findViewById(R.id.tv_patient_age);
            tv_patient_phone = view.findViewById(R.id.tv_patient_phone);
            tv_state = view.findViewById(R.id.tv_state);
            cb_isCome = view.findViewById(R.id.cb_isCome);
        }
    }
}
