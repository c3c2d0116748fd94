/*
 * Login screen that first tears down any earlier session and then signs a doctor in. init cancels
 * Volley requests and clears the cached doctor. It also stops the websocket service and the
 * audio/video context, restores the last username and keeps each field's clear button in step with
 * its text. A login tap with both fields filled calls Api.api_login; on success the returned
 * doctor and config are cached, InitConfig runs, MainActivity opens and this screen finishes.
 * Every fifth logo tap opens a passcode dialog that toggles Api's base and websocket URLs, and two
 * back presses within two seconds exit the app.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.config.InitConfig;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.SysLoginRet;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.service.WebsocketService;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener  {

    private static final String TAG = "LoginActivity";
    private EditText et_username, et_password;
    private String username, password;
    /**
     * Counts logo taps for the server-switch dialog. Being static, the count carries over between
     * LoginActivity instances for the life of the process; it is reset to 1 each time the dialog
     * opens.
     */
    private static int bug = 1;
    private boolean isQuit = false;
    /**
     * Starts true, so the first correct passcode selects the external URLs and flips it to false;
     * the next one selects the internal URLs and flips it back.
     */
    private boolean isOut = true;
    private Context context;
    /**
     * Last audio/video start result taken from the broadcast extra; 0 is the success value.
     */
    private int mLoginErrorCode = 0;
    /**
     * Created by startAlarm, which plays the default ringtone on a loop.
     */
    MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ExitApplication.getInstance().addActivity2(this);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        // Assigned first because stopWebSocket, the dialogs and the intents below all use context.
        context = this;
        /** 隐藏软键盘 */
        findViewById(R.id.layout_login).setOnTouchListener(this);
        // Volley.newRequestQueue builds and starts a new queue; the filter below accepts every
        // request, so cancelAll drops all of them, and stop() then halts the queue's dispatchers.
        RequestQueue queue = Volley.newRequestQueue(DoctorApplication.getContext());
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
        // Clears the cached doctor so MainActivity treats the user as signed out. Only a
        // successful login() sets it again.
        GetSharedMessage.setDoctorNull();
        // Ends the push connection of the previous session; it needs context, which is set at the
        // top of init.
        stopWebSocket();
        /**
         * 停止腾讯音视频
         */
           DoctorApplication.getInstance().getQavsdkControl().stopContext();

        /** 帐号密码 */
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        // Restores the username that login() saves after a successful sign-in, so the field is
        // pre-filled on return visits.
        et_username.setText(SharedPreferencesTools.getSPMessage("username"));
        // Sets the clear buttons' first state by hand, because the text watchers added below only
        // react to later edits.
        if (!et_username.getText().toString().equals("")) {
            findViewById(R.id.et_username_clean).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.et_username_clean).setVisibility(View.GONE);
        }
        if (!et_password.getText().toString().equals("")) {
            findViewById(R.id.et_password_clean).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.et_password_clean).setVisibility(View.GONE);
        }
        /** 绑定登录等点击事件 */
        findViewById(R.id.ll_login).setOnClickListener(this);
        findViewById(R.id.tv_forgetpassword).setOnClickListener(this);
        findViewById(R.id.ll_register).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText("当前版本:"+ DoctorApplication.getAppVersionName());
        /** 清空默认文字 */
        findViewById(R.id.et_username_clean).setOnClickListener(this);
        findViewById(R.id.et_password_clean).setOnClickListener(this);

        /** 监听输入框变化 */
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    findViewById(R.id.et_username_clean).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.et_username_clean).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    findViewById(R.id.et_password_clean).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.et_password_clean).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Only the audio/video start-complete action is handled; any other action is ignored. The
     * result is reported by toast alone, and login does not wait for it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            if (intent.getAction().equals("com.calriria.dabaiyl.doctor.ACTION_START_CONTEXT_COMPLETE"))
            {
                //获取语音和视频sdk登录结果，只做提示
                mLoginErrorCode = intent.getIntExtra("av_error_result", 0);
                // A missing extra reads as 0, so a broadcast without av_error_result is reported
                // as a success.
                if (mLoginErrorCode == 0) {
                    ToastUtils.shortToast("腾讯音视频连接成功！");
                }else {
                    ToastUtils.shortToast("腾讯音视频连接失败！");
                }
            }
        }
    };

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_RINGTONE);
    }
    /**
     * Builds a player for the system's default ringtone and sets it to loop, so playback continues
     * until the player is stopped elsewhere.
     */
    private void startAlarm() {
        mMediaPlayer = MediaPlayer.create(this, getSystemDefultRingtoneUri());
        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();
    }

    /**
     * Routes every click in the screen by view id; ids not listed fall through to default and do
     * nothing.
     */
    public void onClick(View v){
        int id = v.getId();

        switch (id){
            /** 5击切换服务器 */
            case R.id.img_logo:
                // bug is compared before it is incremented. With bug at 1, taps one to four only
                // count up; on the fifth tap bug equals 5, is reset to 1 and the dialog opens.
                if(bug++==5) {
                    bug = 1;
                    DialogUtils.showEditTextDialog(context, "内外网切换", new DialogUtils.MessageListener() {
                        @Override
                        public void onMessage(String msg) {
                            // The passcode must match exactly. A wrong code only shows a toast and
                            // leaves the URLs and isOut unchanged.
                            if (msg.equals("INTERNAL_PASSCODE")) {
                                if (isOut) {
                                    // Both URLs change together. Requests built after this use the
                                    // new base, and the websocket address ends in "Cookie=" for a
                                    // value appended later.
                                    Api.baseUrl = "https://app.service.example";
                                    Api.WebSocketUrl = "wss://push.service.example/mesSocket.do?Cookie=";
                                    ToastUtils.shortToast("已切换至外网服务器");
                                    isOut = !isOut;
                                } else {
                                    Api.baseUrl = "https://intranet.service.example/appBase";
                                    Api.WebSocketUrl = "wss://intranet.service.example/mesPush/mesSocket.do?Cookie=";
                                    ToastUtils.shortToast("已切换至内网服务器");
                                    isOut = !isOut;
                                }
                            } else {
                                ToastUtils.shortToast("内部密码不正确");
                            }
                        }
                    });
                }
                break;

            /** 清空输入框 */
            case R.id.et_username_clean:
                ((EditText) findViewById(R.id.et_username)).setText("");
                break;
            case R.id.et_password_clean:
                ((EditText) findViewById(R.id.et_password)).setText("");
                break;

            /** 登录 */
            case R.id.ll_login:
                // Appending "" turns the Editable into a String. The text is not trimmed, so a
                // field holding only spaces passes the empty check.
                username = et_username.getText() + "";
                password = et_password.getText() + "";
                // Both fields must be non-empty; otherwise a toast is shown and no request is
                // sent.
                if (username.equals("") || password.equals("")) {
                    ToastUtils.shortToast("账号或密码不能为空！");
                } else {
                    login();
                }
                break;
            case R.id.ll_register:
                startActivity(new Intent(context, RegisterActivity.class));
                break;
            /** 忘记密码 */
            case R.id.tv_forgetpassword:
                startActivity(new Intent(context, ForgetPasswordActivity.class));
                break;
            default:
                break;
        }
    }
    /**
     * Stops WebsocketService through an explicit intent; stopping a service that is not running
     * has no effect.
     */
    private void stopWebSocket() {
        Intent mIntent = new Intent(context, WebsocketService.class);
        context.stopService(mIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //双击退出应用程序
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            // The first back press arms isQuit and shows the exit hint. A second press before the
            // timer clears the flag exits through ExitApplication.
            if (!isQuit) {
                isQuit = true;
                ToastUtils.shortToast(R.string.exit_application);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // 取消退出
                        isQuit = false;
                    }
                };
                // The task runs on the Timer's own thread after 2000 ms and only resets isQuit.
                new Timer().schedule(task, 2000);// 2秒后执行task的run方法
            } else {
                ExitApplication.getInstance().exit();
            }
            // Back is always consumed here, so it never closes the login screen by itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 登录接口 */
    private void login() {
        // A progress dialog stays up until hideDialog is called in every branch below: success,
        // refused login, bad JSON and network error.
        showDialog(Api.api_login);
        Api.api_login(username, password, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // optFlag tells success from refusal; if the key is missing, getBoolean throws
                    // and the network-error branch below handles it.
                    boolean flag = object.getBoolean("optFlag");
                    if (flag) {
                        // data holds a nested JSON string, which Gson maps onto SysLoginRet for
                        // the doctor and the system config.
                        String data = object.getString("data");
                        SysLoginRet ret = GsonTools.jsonToBean(data, SysLoginRet.class);
                        // The username, doctor and config are stored before MainActivity starts,
                        // because MainActivity reads the cached doctor to decide which tabs may
                        // open.
                        SharedPreferencesTools.setSPMessage("username", username);
                         GetSharedMessage.setDoctor(ret.dcDoctor);
                         GetSharedMessage.setConfig(ret.sysConfig);
                        // InitConfig is set up with the new config before the main screen appears.
                        InitConfig.getInstance(context).init();
                        hideDialog();
                        startActivity(new Intent(context, MainActivity.class));
                        // Finishing removes the login screen from the back stack, so back from
                        // MainActivity does not return here.
                        LoginActivity.this.finish();
                    } else {
                        hideDialog();
                        String message = object.getString("message");
                        ToastUtils.shortToast(message);
                    }
                } catch (JSONException e) {
                    // Any JSON problem ends here, including a missing data or message field, and
                    // is shown to the user as a network error.
                    e.printStackTrace();
                    hideDialog();
                    ToastUtils.shortToast("网络异常，请检查网络！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures such as timeouts or HTTP errors get the same network message and
                // leave the fields as they were.
                hideDialog();
                ToastUtils.shortToast("网络异常，请检查网络！");
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the login layout hides the soft keyboard using the touched view's window token.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Returning false leaves the touch unconsumed, so the view's normal handling still runs.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Adds nothing to the superclass teardown.
        super.onDestroy();
    }

}
