/*
 * Resets a forgotten password using an SMS code. getCode checks the phone number and requests a
 * code, and only on success starts a 60-second countdown that locks the code button. submit
 * re-reads the phone and code fields plus both password fields, validates them in order, then
 * calls the reset API. All input is read fresh from the views on each click, and no state is kept
 * in fields.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        init();
    }

    private void init() {
        setToolbar("忘记密码");

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_code:
                getCode();
                break;
        }
    }

    private void getCode() {
        // Read at click time, so whatever is in the box now is used; submit reads the same view
        // again.
        String phonenumber = ((EditText) findViewById(R.id.et_phone)).getText().toString();

        if (phonenumber.equals("")) {
            ToastUtils.shortToast("手机号码不能为空");
        } else if (phonenumber.length() != 11) {
            ToastUtils.shortToast("手机号码应为11位");
        } else {
            showDialog(Api.api_getSmsVerifyCode);
            Api.api_getSmsVerifyCode(phonenumber, new HttpHelper.Listener() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    hideDialog();

                    // The countdown starts only after a successful request, so a failed request
                    // leaves the button usable for an immediate retry.
                    setTimer();
                    ToastUtils.shortToast("请求验证码成功，请耐心等待");
                }

                @Override
                public void onFail(String response) {
                    hideDialog();
                }
            });
        }
    }

    private void submit() {
        String phonenumber = ((EditText) findViewById(R.id.et_phone)).getText().toString();
        String code = ((EditText) findViewById(R.id.et_code)).getText().toString();
        String newpassword = ((EditText) findViewById(R.id.et_newpassword)).getText().toString();
        String renewpassword = ((EditText) findViewById(R.id.et_renewpassword)).getText().toString();

        if (phonenumber.equals("")) {
            ToastUtils.shortToast("手机号码不能为空");
        } else if (phonenumber.length() != 11) {
            ToastUtils.shortToast("手机号码应为11位");
        } else if (code.equals("")) {
            ToastUtils.shortToast("验证码不能为空");
        } else if (newpassword.length() < 6) {
            ToastUtils.shortToast("密码太短，最少6位");
        } else if (!newpassword.equals(renewpassword)) {
            ToastUtils.shortToast("两次密码输入不一致，请重新输入");
        } else {
            showDialog(Api.api_findUserPassword);
            Api.api_findUserPassword(phonenumber, newpassword, code, new HttpHelper.Listener() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    hideDialog();

                    // The screen stays open after success; returning to login is left to the user.
                    ToastUtils.shortToast("密码已修改成功，请重新登陆");
                }

                @Override
                public void onFail(String response) {
                    hideDialog();
                }
            });
        }
    }

    private void setTimer() {
        // Runs 60000 ms with a tick every 1000 ms; each tick shows the seconds left and keeps the
        // button disabled until onFinish restores it.
        new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                ((Button) findViewById(R.id.btn_code)).setText((millisUntilFinished / 1000) + "秒");
                findViewById(R.id.btn_code).setEnabled(false);
            }

            @Override
            public void onFinish() {
                ((Button) findViewById(R.id.btn_code)).setText("验证码");
                findViewById(R.id.btn_code).setEnabled(true);
            }

        }.start();
    }
}
