/*
 * Shows the guide screen once; its start button records the current version code under "isFrist",
 * then opens login and closes the guide.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;

/**
 * 引导页：首次运行（或版本更新后）显示一次，之后由 WelcomeActivity 跳过
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setToolbar("欢迎使用", false);
        findViewById(R.id.btn_guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // WelcomeActivity compares this marker with the current version code.
        SharedPreferencesTools.setSPMessage("isFrist", DoctorApplication.getAppVersionCode());
        // finish removes the guide from the back stack, so Back on the login screen does not
        // return here.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
