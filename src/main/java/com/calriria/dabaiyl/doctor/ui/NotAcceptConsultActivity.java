/*
 * Lets a doctor refuse a consultation that arrives under the "zxConsultInfo" extra. A reason must
 * be picked from dictionary "23". The chosen entry's id is kept as the tag of the reason text
 * view, and its text is shown there. After a confirm dialog, the reason id, the typed text and the
 * uploaded voice recording's key are written into the consult. The consult is then sent to the
 * refuse endpoint, and the screen closes on success.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.dialog.DicDialog;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.http.OssHelper;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.OssEditText;
import com.calriria.dabaiyl.doctor.widget.VoiceLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class NotAcceptConsultActivity extends BaseActivity implements View.OnClickListener {
	private Context context;

	private SysDicDao dicDao;

	/**
	 * The consult received from the intent. notAcceptConsult fills in its denial fields before
	 * sending it back.
	 */
	private ZxConsultInfo zxConsultInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notacceptconsult);

		init();
	}

	private void init() {
		setToolbar("拒绝咨询");
		context = this;

		dicDao = DoctorApplication.getDicDao();

		zxConsultInfo = (ZxConsultInfo) getIntent().getSerializableExtra("zxConsultInfo");

		// 拒绝原因
		findViewById(R.id.layout_denialType).setOnClickListener(this);

		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_denialType:
			// 选择拒绝原因
			showReasonDialog();
			break;

		case R.id.btn_submit:
			// The refusal runs only after the doctor confirms in the validation dialog.
			DialogUtils.showValidationDialog(this, "确认拒绝咨询么？", new DialogUtils.MessageListener() {
				@Override
				public void onMessage(String msg) {
					notAcceptConsult();
				}
			});

			break;
		}
	}

	private void showReasonDialog() {
		new DicDialog(context, "23", dicDao.getDicSon("23"), new DicDialog.DicListener() {
			@Override
			public void onDic(SysDicSon son) {
				// The view's tag is the only place the selected reason id is kept.
				// notAcceptConsult reads it back and treats a null tag as no reason chosen.
				findViewById(R.id.tv_denialType).setTag(son.id);
				((TextView) findViewById(R.id.tv_denialType)).setText(son.text);
			}
		}).show();
	}

	private void notAcceptConsult() {
		TextView tv_denialType = (TextView) findViewById(R.id.tv_denialType);
		OssEditText et_denialText = (OssEditText) findViewById(R.id.et_denialText);

		// With no reason picked, nothing is uploaded or sent, and a toast asks for one.
		if (tv_denialType.getTag() != null) {
			zxConsultInfo.denialType = tv_denialType.getTag().toString();
			zxConsultInfo.denialText = et_denialText.getText().toString();

			String filePath = ((VoiceLayout) findViewById(R.id.layout_denialSound)).getFilePath();
			// The recording is uploaded first, with type 3. The refusal is sent only from the
			// upload's success callback, so the request always carries the returned object key.
			OssHelper.get().upload(filePath, 3, new OssHelper.OSSListener() {
				@Override
				public void onSuccess(String objectKey) {
					zxConsultInfo.denialSound = objectKey;
					Api.api_notAcceptConsult(zxConsultInfo, new HttpHelper.Listener() {
						@Override
						public void onSuccess(JSONObject response) throws JSONException {
							ToastUtils.shortToast("拒绝咨询成功");
							
							ExitApplication.getInstance().exit2();
							
							finish();
						}

						@Override
						public void onFail(String response) {
						}
					});
				}
			});
		} else {
			ToastUtils.shortToast("您未选择原因，请选择。");
		}
	}
}
