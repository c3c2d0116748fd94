/*
 * Builds a consultation request from a chosen target doctor, a patient and a case, posts it, and
 * then opens the created consultation. The selections arrive as intent extras, either at launch or
 * later through onNewIntent, and each one sets its own flag. onStart redraws the doctor and
 * patient cards from those flags. It sets isComplete only when all three flags are set, and submit
 * requires it. Clicks on the cards and links open the picker screens, the detail screens or the
 * patient-insert screen.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.PaPatient;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DateUtils;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.OssTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewZxConsultActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private SysDicDao dao;

	private DcDoctor doctor;
	private PaPatient patient;
	/**
	 * Set only from the "caseId" extra. isCaseComplete records whether that extra arrived, since
	 * the field is also 0 before any value is set.
	 */
	private int caseId;

	/**
	 * isComplete is recomputed in onStart from the three flags below. Each of those flags turns
	 * true when its extra arrives, and nothing in this class sets it back to false.
	 */
	private Boolean isComplete = false;
	private Boolean isDoctorComplete = false;
	private Boolean isPatientComplete = false;
	private Boolean isCaseComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newzxconsult);
		init();
		// The launch intent goes through the same handler as later intents, so extras given at
		// start are applied before the first onStart draws the cards.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each extra is handled on its own. An intent carrying only a patient therefore keeps the
		// doctor and case chosen earlier.
		if (intent.hasExtra("doctor")) {
			doctor = (DcDoctor) intent.getSerializableExtra("doctor");
			isDoctorComplete = true;
		}
		if (intent.hasExtra("caseId")) {
			caseId = intent.getIntExtra("caseId", 0);
			isCaseComplete = true;
		}
		if (intent.hasExtra("patient")) {
			patient = (PaPatient) intent.getSerializableExtra("patient");
			isPatientComplete = true;
		}
	}

	/**
	 * Rebuilds both cards from the current fields on every start, showing either the filled layout
	 * or the empty placeholder.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (isDoctorComplete) {
			((TextView) findViewById(R.id.tv_doctor_name)).setText(doctor.userName);
			((TextView) findViewById(R.id.tv_doctor_title_dep))
					.setText(dao.getName("22", doctor.workTitle).text + "   "
							+ dao.getName(doctor.workBigDep, doctor.workDep).text);
			((TextView) findViewById(R.id.tv_doctor_org)).setText(doctor.workOrg);
			((OssTextView) findViewById(R.id.tv_doctor_specialty)).setTextOSS(doctor.dmotto);
			findViewById(R.id.layout_doctor).setVisibility(View.VISIBLE);
			findViewById(R.id.null_doctor).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_doctor).setVisibility(View.GONE);
			findViewById(R.id.null_doctor).setVisibility(View.VISIBLE);
		}
		if (isPatientComplete) {
			((TextView) findViewById(R.id.tv_patient_name)).setText(patient.patientName);
			((TextView) findViewById(R.id.tv_patient_age_sex)).setText(
					DateUtils.getAge(patient.patientBirthDate) + "岁   " + DicUtils.getGender(patient.patientSexId));
			((TextView) findViewById(R.id.tv_patient_phone)).setText("手机号：" + patient.patientTel);
			findViewById(R.id.layout_patient).setVisibility(View.VISIBLE);
			findViewById(R.id.null_patient).setVisibility(View.GONE);
			// The insert-patient link is hidden once a patient is shown. The else branch does not
			// make it visible again.
			findViewById(R.id.tv_insert_patient).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_patient).setVisibility(View.GONE);
			findViewById(R.id.null_patient).setVisibility(View.VISIBLE);
		}
		// All three selections are needed. For example, with a doctor and a patient chosen but no
		// "caseId" extra yet, isComplete stays false and submit only shows a toast.
		if (isDoctorComplete && isPatientComplete && isCaseComplete) {
			isComplete = true;
			ExitApplication.getInstance().exit2();
		} else {
			isComplete = false;
		}
	}

	private void init() {
		setToolbar("发起咨询");
		context = this;
		dao = new SysDicDao(context);

		findViewById(R.id.btn_submit).setOnClickListener(this);

		findViewById(R.id.null_doctor).setOnClickListener(this);
		findViewById(R.id.tv_repick_doctor).setOnClickListener(this);
		findViewById(R.id.tv_doctorinfo).setOnClickListener(this);

		findViewById(R.id.null_patient).setOnClickListener(this);
		findViewById(R.id.tv_repick_patient).setOnClickListener(this);
		findViewById(R.id.tv_caseinfo).setOnClickListener(this);
		findViewById(R.id.tv_insert_patient).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;

		case R.id.layout_doctor:
		case R.id.tv_repick_doctor:
		case R.id.null_doctor:
			intent.setClass(context, DcDoctorActivity.class);
			// The doctor picker is opened with a "patient" marker extra.
			intent.putExtra("patient", "patient");
			startActivity(intent);
			break;
		// Opens the detail screen for the chosen doctor, tagged with type "zxconsult".
		case R.id.tv_doctorinfo:
			intent.setClass(context, DcDoctorInfoActivity.class);
			intent.putExtra("userId", doctor.userId);
			intent.putExtra("type", "zxconsult");
			startActivity(intent);
			break;

		case R.id.tv_insert_patient:
			startActivity(new Intent(context, PatientInsertActivity.class));
			break;
		case R.id.layout_patient:
		case R.id.tv_repick_patient:
		case R.id.null_patient:
			intent.setClass(context, PatientActivity.class);
			startActivity(intent);
			break;
		// Opens the case detail for the current caseId and patient, tagged with type "zxconsult".
		case R.id.tv_caseinfo:
			intent.setClass(context, PatientInfoActivity.class);
			intent.putExtra("caseId", caseId);
			intent.putExtra("patientId", patient.patientId);
			intent.putExtra("type", "zxconsult");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Fills a consult record from three sources: the chosen doctor as the target, the chosen
	 * patient, and the signed-in doctor as the sender.
	 */
	private void submit() {
		if (isComplete) {
			DcDoctor fromdoctor = GetSharedMessage.getDoctor();
			ZxConsultInfo zxConsultInfo = new ZxConsultInfo();
			zxConsultInfo.caseId = caseId;
			// fromDcId and fromDcName are first set from the chosen doctor and then overwritten
			// further down by the signed-in doctor. In the end the sender fields describe the
			// current user.
			zxConsultInfo.fromDcId = doctor.userId;
			zxConsultInfo.fromDcName = doctor.userName;
			zxConsultInfo.consultDep = doctor.workDep;
			zxConsultInfo.consultBigDep = doctor.workBigDep;
			zxConsultInfo.patientId = patient.patientId;
			zxConsultInfo.patientName = patient.patientName;
			zxConsultInfo.patientBirthDate = patient.patientBirthDate;
			zxConsultInfo.patientSexId = patient.patientSexId;
			zxConsultInfo.patientTel = patient.patientTel;
			zxConsultInfo.consultType = "4";
			// The consult price is the target doctor's followUpPrice.
			zxConsultInfo.consultPrice = doctor.followUpPrice;

			zxConsultInfo.fromDcTel = fromdoctor.userTel;
			zxConsultInfo.fromDcId = fromdoctor.userId;
			zxConsultInfo.fromDcName = fromdoctor.userName;
			zxConsultInfo.fromDcHeadImg = fromdoctor.headImg;
			zxConsultInfo.fromDcHospital = fromdoctor.workOrg;

			zxConsultInfo.toDcHeadImg = doctor.headImg;
			zxConsultInfo.toDcTel = doctor.userTel;
			zxConsultInfo.toDcHospital = doctor.workOrg;
			zxConsultInfo.toDcId = doctor.userId;
			zxConsultInfo.toDcName = doctor.userName;

			showDialog(Api.api_zxconsultinfoInsert);
			Api.api_zxconsultinfoInsert(zxConsultInfo, new HttpHelper.Listener() {
				@Override
				public void onSuccess(JSONObject response) throws JSONException {
					hideDialog();
					ToastUtils.shortToast("发起咨询成功！");
					Intent intent = new Intent(context, ZxConsultInfoActivity.class);
					Bundle bundle = new Bundle();
					// The server returns the created consult under "data". It is parsed and passed
					// to the detail screen as "zxConsultInfo" before this screen closes.
					ZxConsultInfo consultInfo = GsonTools.jsonToBean(response.getString("data"), ZxConsultInfo.class);
					bundle.putSerializable("zxConsultInfo", consultInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					ExitApplication.getInstance().exit2();
					finish();
				}

				@Override
				public void onFail(String response) {
					// On failure only the loading dialog is hidden, so the selections stay in
					// place for another submit.
					hideDialog();
				}
			});
		} else {
			ToastUtils.shortToast("请先选择患者或要咨询的医生");
		}
	}
}
