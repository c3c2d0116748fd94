/*
 * Lets the signed-in doctor change their password. The submit button reads the old password and
 * the new one typed twice, checks them in a fixed order, then sends them with the stored user id
 * and phone number. A spinner covers the request. Success confirms and closes the screen, while
 * failure only hides the spinner so the fields stay filled for another try.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserPasswordActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateuserpassword);
        init();
    }

    private void init(){
        setToolbar("修改密码");
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id) {
            case R.id.btn_submit:submit();break;
            default:break;
        }
    }
    /**
     * 提交
     */
    private void submit(){
        DcDoctor doctor = GetSharedMessage.getDoctor();
        // The numeric id is turned into a string by concatenation before it is sent.
        String userId = ""+doctor.userId;
        String userTel = doctor.userTel;
        String oldUserPassword = DicUtils.getString(((EditText) findViewById(R.id.et_password)).getText());
        String userPassword = DicUtils.getString(((EditText) findViewById(R.id.et_newpassword)).getText());
        String renewPassword = DicUtils.getString(((EditText) findViewById(R.id.et_renewpassword)).getText());
        // The checks run in order and stop at the first failure, so only one toast appears, and
        // only a null from DicUtils.getString counts as a missing entry. The new password must be
        // 6 to 15 characters inclusive: a 5-character entry fails the first length test, and a
        // 16-character one fails the second.
        if (oldUserPassword == null) {
            ToastUtils.shortToast("旧密码不能为空");
        }else if(userPassword == null){
            ToastUtils.shortToast("新密码不能为空");
        }else if(userPassword.length() < 6){
            ToastUtils.shortToast("新密码过短，最少为6位");
        }else if(userPassword.length() > 15){
            ToastUtils.shortToast("新密码过长，最多为15位");
        }else if (!userPassword.equals(renewPassword)) {
            ToastUtils.shortToast("两次密码输入不一致，请重新输入");
        }else {
            showDialog(Api.api_updateUserPassword);
            Api.api_updateUserPassword(userId, userTel, oldUserPassword, userPassword, new HttpHelper.Listener() {
                @Override
                public void onSuccess(JSONObject resp) throws JSONException {
                    hideDialog();
                    ToastUtils.shortToast("密码已修改成功");
                    finish();
                }
                @Override
                public void onFail(String msg) {
                    hideDialog();
                }
            });
        }
    }
}
