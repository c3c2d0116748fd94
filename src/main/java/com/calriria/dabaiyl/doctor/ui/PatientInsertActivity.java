/*
 * Collects a new patient's name, phone, birth date and sex, checks them, and submits them with the
 * current doctor from GetSharedMessage. Name and phone are typed in DialogUtils pop-ups and birth
 * date comes from a date picker. Each result is written straight into a TextView, so those views
 * are the only form state that insertPatient later reads back. On a successful insert the returned
 * patient id is passed to PaCaseHistoryActivity and this screen closes.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.PaPatient;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientInsertActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set to this activity in init. The anonymous listeners use it for dialogs and intents,
	 * because inside them `this` would be the listener.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_insert);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//默认键盘不弹出
		init();
	}

	/**
	 * Must run from onCreate after setContentView, since it looks up views of that layout. It also
	 * sets context before any click can reach onClick.
	 */
	public void init(){
		setToolbar(R.string.patient_insert);
		context = this;
		findViewById(R.id.layout_name).setOnClickListener(this);
		findViewById(R.id.layout_birth).setOnClickListener(this);
		findViewById(R.id.layout_phone).setOnClickListener(this);
		findViewById(R.id.btn_insert).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.layout_name:
			// The typed text replaces tv_name as it is. Any checks wait until insertPatient.
			DialogUtils.showEditTextDialog(context, "姓名",new DialogUtils.MessageListener() {
				public void onMessage(String msg) {
					((TextView)findViewById(R.id.tv_name)).setText(msg);
				}
			});
			break;
		case R.id.layout_birth:
			showBirthDialog();
			break;
		case R.id.btn_insert:
			insertPatient();
			break;
		case R.id.layout_phone:
			// Same pop-up as for the name, called with an extra true argument. The result goes
			// into tv_phone.
			DialogUtils.showEditTextDialog(context, "手机号码", true,
					new DialogUtils.MessageListener() {
				public void onMessage(String msg) {
					((TextView)findViewById(R.id.tv_phone)).setText(msg);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a PaPatient from the current view texts, then validates it. Checks stop at the first
	 * failure in this order: name blank, name over 10 chars, phone null, phone length not 11. Only
	 * input that passes all of them sends the request.
	 */
	public void insertPatient(){
		DcDoctor doctor = GetSharedMessage.getDoctor();
		PaPatient patient = new PaPatient();
		patient.patientName = DicUtils.getString( ((TextView)findViewById(R.id.tv_name)).getText());
		patient.patientTel = DicUtils.getString( ((TextView)findViewById(R.id.tv_phone)).getText());
		patient.patientBirthDate = DicUtils.getString( ((TextView)findViewById(R.id.tv_birth)).getText());
		// The sex id is the tag of the checked radio button. If the man button is not checked, the
		// women button's tag is used, even when neither is checked.
		if(((RadioButton)findViewById(R.id.sex_man)).isChecked()){
			patient.patientSexId = (String)findViewById(R.id.sex_man).getTag();
		}
		else{
			patient.patientSexId = (String)findViewById(R.id.sex_women).getTag();
		}
		if(patient.patientName == null || patient.patientName.trim().equals("")){
			ToastUtils.shortToast("姓名不能为空！");
		}
		else if(patient.patientName.length() > 10){
			ToastUtils.shortToast("姓名过长！");
		}
		else{
			if(patient.patientTel == null){
				ToastUtils.shortToast("手机号码不能为空！");
			}
			else if(patient.patientTel.length() != 11){
				ToastUtils.shortToast("手机号码应为11位！");
			}
			else {
				// The progress dialog is hidden in both callbacks, so it never stays up after the
				// request ends.
				showDialog(Api.api_patientinsert);
				Api.api_patientinsert(patient, doctor, new HttpHelper.Listener() {
					public void onSuccess(JSONObject response) throws JSONException {
						hideDialog();
						ToastUtils.shortToast("添加患者成功！");
						Intent intent = new Intent(context, PaCaseHistoryActivity.class);
						// The "data" field of the response is parsed as a PaPatient and its
						// patientId is passed on. The finish call that follows drops this form
						// from the back stack.
						intent.putExtra("patientId", GsonTools.jsonToBean(response.getString("data"), PaPatient.class).patientId);
						startActivity(intent);
						finish();
					}
					public void onFail(String response) {
						hideDialog();
					}
				});
			}
		}
	}

	/**
	 * 出生日期选择框
	 */
	public void  showBirthDialog(){
		// The picker starts at the date already in tv_birth, or at today if the field is empty.
		// Today's values are also kept as year1/month1/day1 for the upper bound.
		final Calendar calendar = Calendar.getInstance();
		String dateStr = ((TextView)findViewById(R.id.tv_birth)).getText().toString();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// 当前日期，用于限制出生日期不能晚于今天
		final int year1 = year;
		final int month1 = month;
		final int day1 = day;
		if(!dateStr.equals("")){
			String[] dates = dateStr.split("-");
			year = Integer.parseInt(dates[0]);
			// The text is in yyyy-MM-dd form and Calendar months are zero-based, so a stored "03"
			// becomes month index 2.
			month = Integer.parseInt(dates[1])-1;
			day = Integer.parseInt(dates[2]);
		}
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
				// The Date(int,int,int) constructor takes years since 1900 and a zero-based month,
				// hence the minus 1900. Both dates fall at midnight, so picking today gives equal
				// times and is accepted.
				Date currentDate = new Date(year1-1900, month1, day1);
				Date date = new Date(year-1900, monthOfYear, dayOfMonth);
				if(currentDate.getTime() < date.getTime()){
					ToastUtils.shortToast("出生时间不能大于当前日期");
				}
				else{
					String dateStr = sdf.format(date);
					((TextView)findViewById(R.id.tv_birth)).setText(dateStr);
				}
			}
		};
		new DatePickerDialog(context, dateListener, year, month, day).show();
	}
}
