/*
 * Lets the doctor edit the public profile: head image, motto, specialty, resume and achievements.
 * The doctor is loaded from GetSharedMessage and shown in the OSS widgets. On submit, the form
 * text is copied back into that object and checked against length limits. If a new head image was
 * picked, it is uploaded first, and only then is the update API called. The server's returned
 * doctor is cached with null text fields turned into empty strings. When the screen was opened
 * with type "register", MainActivity is started before the screen finishes.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.http.OssHelper;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.OssEditText;
import com.calriria.dabaiyl.doctor.widget.OssImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInformationActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Launch extra read in init; "register" is the only value acted on, and null is allowed.
     */
    private String type;

    private OssImageView img_head;
    private OssEditText et_dmotto;
    private OssEditText et_personalSpecialty;
    private OssEditText et_dresume;
    private OssEditText et_dachievement;

    /**
     * Loaded in init; submit writes the form values and any uploaded image key into it, and it is
     * the object sent to the update API.
     */
    private DcDoctor doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_extrainformation);
        init();
    }

    private void init() {
        setToolbar("展示资料");

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.img_head).setOnClickListener(this);

        type = getIntent().getStringExtra("type");

        doctor = GetSharedMessage.getDoctor();

        img_head = (OssImageView) findViewById(R.id.img_head);
        et_dmotto = (OssEditText) findViewById(R.id.et_dmotto);
        et_personalSpecialty = (OssEditText) findViewById(R.id.et_personalSpecialty);
        et_dresume = (OssEditText) findViewById(R.id.et_dresume);
        et_dachievement = (OssEditText) findViewById(R.id.et_dachievement);

        // Must run after the views are found and the doctor is loaded, because it writes into
        // both.
        setDoctor();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // 提交
                submit();
                break;
            // 修改头像
            case R.id.img_head:
                showImagePickDialogOne(new ImageListener() {
                    @Override
                    public void onImagePath(String[] imgPath) {
                        // Only the first picked path is used; submit later asks
                        // img_head.getFilePath() and uploads only when that is non-null.
                        img_head.setImageFilePath(imgPath[0]);
                    }
                });
                break;
        }
    }

    @Override
    public void onBack() {
        // Back always starts MainActivity and closes this screen, whether or not the edits were
        // submitted.
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void setDoctor() {
        img_head.setImageOSS(doctor.headImg);
        et_dmotto.setTextOSS(doctor.dmotto);
        et_personalSpecialty.setTextOSS(doctor.personalSpecialty);
        et_dresume.setTextOSS(doctor.dresume);
        et_dachievement.setTextOSS(doctor.dachievement);
    }

    /**
     * Copies the four text fields from the form into doctor; the head image is handled separately
     * in submit.
     */
    public void getDoctor() {
        doctor.dmotto = et_dmotto.getText().toString();
        doctor.personalSpecialty = et_personalSpecialty.getText().toString();
        doctor.dresume = et_dresume.getText().toString();
        doctor.dachievement = et_dachievement.getText().toString();
    }

    private void submit() {
        getDoctor();

        // Limits are checked in order (100, 200, 3000, 3000 characters) and only the first failure
        // is toasted; e.g. a 150-character motto stops here and nothing is sent.
        if (doctor.dmotto.length() > 100) {
            ToastUtils.shortToast("擅长领域内容过长");
        } else if (doctor.personalSpecialty.length() > 200) {
            ToastUtils.shortToast("专业介绍内容过长");
        } else if (doctor.dresume.length() > 3000) {
            ToastUtils.shortToast("个人简介内容过长");
        } else if (doctor.dachievement.length() > 3000) {
            ToastUtils.shortToast("学术成果内容过长");
        } else {
            // The dialog is opened before both branches so that dcDoctorCompleteUpd's callbacks
            // can close it on either path.
            showDialog(Api.api_dcDoctorCompleteUpd);

            String imagePath = img_head.getFilePath();
            if (imagePath == null) {
                dcDoctorCompleteUpd();
            } else {
                // The upload must finish first so the new key is in doctor.headImg before the
                // update request; oldHeadImg keeps the previous key for the server.
                OssHelper.get().upload(imagePath, 5, new OssHelper.OSSListener() {
                    @Override
                    public void onSuccess(String staffPhoto) {
                        doctor.oldHeadImg = doctor.headImg;
                        doctor.headImg = staffPhoto;
                        dcDoctorCompleteUpd();
                    }
                });
            }
        }
    }

    private void dcDoctorCompleteUpd() {
        Api.api_dcDoctorCompleteUpd(doctor, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();

                // This local doctor shadows the field; the server's copy, not the edited one,
                // becomes the cached doctor.
                DcDoctor doctor = GsonTools.jsonToBean(response.getString("data"), DcDoctor.class);
                // Null text fields are replaced with empty strings so readers of the cached doctor
                // get "" rather than null.
                if (doctor.dmotto == null) doctor.dmotto = "";
                if (doctor.personalSpecialty == null) doctor.personalSpecialty = "";
                if (doctor.dresume == null) doctor.dresume = "";
                if (doctor.dachievement == null) doctor.dachievement = "";
                GetSharedMessage.setDoctor(doctor);

                ToastUtils.shortToast("完善展示信息成功！");

                // Only the registration flow continues into MainActivity; otherwise finish returns
                // to the previous screen.
                if (type != null && type.equals("register")) {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                }

                finish();
            }

            @Override
            public void onFail(String response) {
                // On failure only the dialog is closed; the form keeps the user's input for a
                // retry.
                hideDialog();
            }
        });
    }
}
