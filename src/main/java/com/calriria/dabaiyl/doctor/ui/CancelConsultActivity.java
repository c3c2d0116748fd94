/*
 * Lets a doctor cancel a consultation, passed in as the "zxConsultInfo" extra, by giving a reason
 * from a pick list, optional text and a voice recording. The reason dialog stores the chosen code
 * in the reason view's tag. cancelConsult requires that tag, uploads the recording through
 * OssHelper and only then sends the cancel request with the uploaded path.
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

/**
 * 取消咨询
 */
public class CancelConsultActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ZxConsultInfo zxConsultInfo;
    private SysDicDao dicDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelzxconsult);
        init();
    }

    private void init() {
        setToolbar("取消咨询");
        context = this;
        dicDao=DoctorApplication.getDicDao();
        // The consultation to cancel; cancelConsult fills its denial fields before sending it.
        zxConsultInfo = (ZxConsultInfo) getIntent().getSerializableExtra("zxConsultInfo");
        findViewById(R.id.layout_denialType).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Confirming the dialog runs cancelConsult, which still refuses to send if no
                // reason has been picked.
                DialogUtils.showValidationDialog(context, "确认取消咨询么？", new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String msg) {
                        cancelConsult();
                    }
                });
                break;
            case R.id.layout_denialType:
                showReasonDialog();
                break;

        }
    }

    private void cancelConsult() {
        TextView tv_denialType = (TextView) findViewById(R.id.tv_denialType);
        OssEditText ossEditText = (OssEditText) findViewById(R.id.et_denialText);
        // Only showReasonDialog sets the reason tag, so a non-null tag means a reason was picked;
        // without one a toast asks for it and nothing is sent.
        if (tv_denialType.getTag() != null) {
            zxConsultInfo.denialType = tv_denialType.getTag().toString();
            zxConsultInfo.denialText = ossEditText.getText().toString();
            // Each callback of the cancel request hides this loading dialog.
            showDialog(Api.api_cancelConsult);
            String filePath = ((VoiceLayout) findViewById(R.id.layout_denialSound)).getFilePath();
            // The upload comes first because the cancel request carries the recording's stored
            // path in denialSound; the cancel request is only sent from the upload's success
            // callback.
            OssHelper.get().upload(filePath, 3, new OssHelper.OSSListener() {
                @Override
                public void onSuccess(String path) {
                    zxConsultInfo.denialSound = path;
                    Api.api_cancelConsult(zxConsultInfo, new HttpHelper.Listener() {
                        @Override
                        public void onSuccess(JSONObject response) throws JSONException {
                            ToastUtils.shortToast("取消咨询成功");
                            hideDialog();
                            // After success, ExitApplication's exit2 runs before this screen
                            // finishes.
                            ExitApplication.getInstance().exit2();
                            finish();
                        }

                        @Override
                        public void onFail(String response) {
                            hideDialog();
                        }
                    });
                }
            });


        } else {
            ToastUtils.shortToast("您未选择原因，请选择。");
        }
    }

    private void showReasonDialog() {
        // Reasons come from dictionary group "24"; the chosen entry's id goes into the tag that
        // cancelConsult checks, and its text into the label.
        new DicDialog(context, "24", dicDao.getDicSon("24"), new DicDialog.DicListener() {
            @Override
            public void onDic(SysDicSon son) {
                findViewById(R.id.tv_denialType).setTag(son.id);
                ((TextView) findViewById(R.id.tv_denialType)).setText(son.text);

            }
        }).show();
    }


}
