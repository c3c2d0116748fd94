/*
 * Runs the startup screen, which first asks the server whether a newer version exists and then
 * either offers the download or routes the user after a two-second pause. The guide is shown when
 * the stored "isFrist" value differs from the current version code. Login follows when doctor,
 * config or tls_Sin is missing or the session check fails, and the main screen opens only on a
 * confirmed session. Each route starts the next screen and finishes this one.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.config.InitConfig;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.SysConfig;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        Api.api_updateVersion(new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject resp) throws JSONException {
                // These org.json getters throw JSONException when a key is missing or has the
                // wrong type, which leaves the listener before any routing.
                JSONObject data=resp.getJSONObject("data");
                boolean isUpdate=data.getBoolean("isUpdate");
                boolean isForceUpdate = data.getBoolean("isForceUpdate");
                final String downloadUrl=data.getString("downloadUrl");
                // A forced update takes priority over isUpdate; with neither set, the task waits
                // 2000 ms before routing.
                if (isForceUpdate){
                    updateVersion(downloadUrl,true);
                }else{
                    if (isUpdate) {
                        updateVersion(downloadUrl,false);
                    }else{
                        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                        asyncTask.execute(2000);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
              jumpLogin();
            }
        });
    }

    /**升级提示*/
    public void updateVersion(final String downloadUrl, final boolean isForce){
        // Confirming opens downloadUrl through ACTION_VIEW; on a forced update this screen is not
        // finished. Cancelling a forced update finishes it, while cancelling an optional one goes
        // to login.
        DialogUtils.showDownloadDialog(this,  "是否前往下载最新版本？", new DialogUtils.MessageListener() {
            @Override
            public void onMessage(String message) {
                // an optional update goes on to login, under the download page
                if (!isForce) jumpLogin();
                Uri uri = Uri.parse(downloadUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        },new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isForce){
                    finish();
                }else{
                    jumpLogin();
                }
            }
        });
    }

    /**
     * 跳转首页
     */
    private void jumpMain() {
        // InitConfig runs only on this route, after the server has confirmed the session.
        InitConfig.getInstance(this).init();
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    /**
     * 跳转登录页
     */
    public void jumpLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 跳转引导页
     */
    public void jumpGuide() {
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    /**
     * Sleeps params[0] milliseconds and reads the stored first-run marker on a background thread.
     * onPostExecute then receives the marker on the main thread and picks the next screen.
     */
    public class ProgressBarAsyncTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                Thread.sleep(params[0]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return SharedPreferencesTools.getSPMessage("isFrist");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing stored, or a marker left by another version code, shows the guide again.
            if(result==null || (!result.equals(DoctorApplication.getAppVersionCode())))//判断程序是否第一次运行
            {
                jumpGuide();
            }else{
                DcDoctor doctor = GetSharedMessage.getDoctor();
                SysConfig config = GetSharedMessage.getConfig();
                // A missing doctor, config or tls_Sin goes straight to login without asking the
                // server.
                if (doctor == null || config == null || config.tls_Sin==null) {
                    jumpLogin();
                } else {
                    Api.api_getSession(new HttpHelper.Listener() {
                        @Override
                        public void onSuccess(JSONObject resp) throws JSONException {
                            // Only optFlag true leads to the main screen; false or a failed
                            // request goes to login.
                            boolean flag=resp.getBoolean("optFlag");
                            if (flag) {
                                jumpMain();
                            } else {
                                jumpLogin();
                            }
                        }
                        @Override
                        public void onFail(String msg) {
                            jumpLogin();
                        }
                    });
                }
            }
        }
    }
}
