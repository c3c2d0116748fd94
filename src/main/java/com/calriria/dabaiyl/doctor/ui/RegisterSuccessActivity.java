/*
 * Screen shown after registration details are submitted: its single button opens MainActivity and
 * closes this screen.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;

/**
 * 注册流程提交资料后的提示页：资料审核中，可进入首页
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        setToolbar("注册成功", false);
        findViewById(R.id.btn_register_success).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
