/*
 * Handles doctor sign-up: it checks the phone number and asks for an SMS code, then shows a
 * 60-second countdown on the code button. When register is pressed it checks the fields one at a
 * time and stops at the first failure. After a successful signup it logs in with the same phone
 * and password, stores the returned doctor and config, and opens BasicInformationActivity with
 * type "from_register" before closing itself.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.config.InitConfig;
import com.calriria.dabaiyl.doctor.entity.SysLoginRet;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}

	public void init() {
		setToolbar("注册");
		context = this;
		findViewById(R.id.btn_reg).setOnClickListener(this);
		findViewById(R.id.btn_code).setOnClickListener(this);
		findViewById(R.id.tv_read).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg:// 注册
			register();
			break;
		case R.id.btn_code:// 验证码
			getCode();
			break;
		case R.id.tv_read:// 阅读服务协议
			Intent service_intent = new Intent(this, AgreementActivity.class);
			startActivity(service_intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		String phone_number = ((EditText) findViewById(R.id.et_phone)).getText().toString();
		if (phone_number.equals(""))
			ToastUtils.shortToast("手机号不能为空");
		else {
			// Only the length is checked, so any 11 characters pass and are sent.
			if (phone_number.length() != 11)
				ToastUtils.shortToast("手机号应为11位数字");
			else {
				showDialog(Api.api_getSmsVerifyCode);
				Api.api_getSmsVerifyCode(phone_number, new HttpHelper.Listener() {
					@Override
					public void onFail(String object) {
						hideDialog();
					}

					@Override
					public void onSuccess(JSONObject object) throws JSONException {
						hideDialog();
						// The countdown starts only after the server accepts the request, so a
						// failed send leaves the button enabled.
						setTimer();
						ToastUtils.longToast("请在20分钟内填写您收到的手机验证码");
					}
				});
			}
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		String userTel = ((EditText) findViewById(R.id.et_phone)).getText().toString();
		String userPassword = ((EditText) findViewById(R.id.et_password)).getText().toString();
		String checkCode = ((EditText) findViewById(R.id.et_code)).getText().toString();
		String repassword = ((EditText) findViewById(R.id.et_repassword)).getText().toString();
		// The invite code is optional and sent as typed, even when empty.
		String inviteCode = ((EditText) findViewById(R.id.et_inviteCode)).getText().toString();
		// Checks run in order and only the first failure is shown: an empty code with a
		// 4-character password reports the code, not the password.
		if (userTel.equals(""))
			ToastUtils.shortToast("手机号码不能为空");
		else {
			if (userTel.length() != 11)
				ToastUtils.shortToast("手机号码应为11位");
			else {
				if (checkCode.equals(""))
					ToastUtils.shortToast("验证码不能为空");
				else {
					// Exactly 6 characters is accepted; 5 is rejected.
					if (userPassword.length() < 6)
						ToastUtils.shortToast("密码过短，最少为6位");
					else {
						if (!((CheckBox) findViewById(R.id.checkBox)).isChecked()) {
							ToastUtils.shortToast("您未同意服务协议");
						} else {
							if (!userPassword.equals(repassword))
								ToastUtils.shortToast("两次密码不一致");
							else {
								showDialog(Api.api_reg);
								Api.api_reg(userTel, checkCode, userPassword, inviteCode, new HttpHelper.Listener() {
									@Override
									public void onFail(String object) {
										hideDialog();
									}

									@Override
									public void onSuccess(JSONObject object) throws JSONException {
										hideDialog();
										ToastUtils.shortToast("注册成功，请完善资料！");
										// login reads the phone and password fields again when the
										// signup reply arrives.
										login();
									}
								});
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		String userTel = ((EditText) findViewById(R.id.et_phone)).getText().toString();
		String userPassword = ((EditText) findViewById(R.id.et_password)).getText().toString();
		showDialog(Api.api_login);
		// This call uses raw Volley listeners, so the reply's optFlag, data and message are parsed
		// here rather than by HttpHelper.
		Api.api_login(userTel, userPassword, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideDialog();
				try {
					JSONObject json = new JSONObject(response);
					// A missing optFlag or data field throws JSONException and lands in the catch,
					// which shows the network toast.
					boolean flag = json.getBoolean("optFlag");
					if (flag) {
						String data = json.getString("data");
						SysLoginRet loginRet = GsonTools.jsonToBean(data, SysLoginRet.class);
						// The doctor and config are stored before InitConfig runs and before the
						// next screen starts.
						GetSharedMessage.setDoctor(loginRet.dcDoctor);
						GetSharedMessage.setConfig(loginRet.sysConfig);
						InitConfig.getInstance(context).init();
						Intent intent = new Intent(context, BasicInformationActivity.class);
						intent.putExtra("type", "from_register");
						startActivity(intent);
						ExitApplication.getInstance().exit2();
						finish();
					} else {
						ToastUtils.shortToast(json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.shortToast("网络异常，请检查网络！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideDialog();
				ToastUtils.shortToast("网络异常，请检查网络！");
			}
		});
	}

	private void setTimer() {
		// Counts 60000 ms in 1000 ms steps; the label uses integer division, so 59400 ms shows
		// "59秒".
		timer = new CountDownTimer(60000, 1000) {

			public void onTick(long millisUntilFinished) {
				((Button) findViewById(R.id.btn_code)).setText(millisUntilFinished / 1000 + "秒");
				// The button is disabled on each tick and enabled again only in onFinish.
				findViewById(R.id.btn_code).setEnabled(false);
			}

			public void onFinish() {
				((Button) findViewById(R.id.btn_code)).setText("验证码");
				findViewById(R.id.btn_code).setEnabled(true);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks do not run after the activity is destroyed.
		if (timer != null) timer.cancel();
	}
}
