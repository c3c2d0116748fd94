/*
 * Shows an expert's profile from the DcDoctor passed in the Serializable extra "expert", without
 * any network request. The title and department labels are resolved through the dictionary, the
 * title under code "22" and the department under the expert's group code.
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
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.widget.OssTextView;
import com.calriria.dabaiyl.doctor.widget.RoundImageView;

public  class ExpertInfoActivity extends BaseActivity implements View.OnClickListener{
    private SysDicDao dicDao;

    Context context ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expertinfo);
        init();
    }


    private void init() {
        setToolbar("专家介绍");
        context=this;
        // The extra must be present, because its fields are read right away below.
        DcDoctor expert = (DcDoctor) getIntent().getSerializableExtra("expert");
        dicDao = DoctorApplication.getDicDao();
        ((RoundImageView)findViewById(R.id.img_head)).setImageOSS(expert.headImg);
        ((TextView) findViewById(R.id.tv_doctor_name)).setText(expert.userName);


        ((TextView) findViewById(R.id.tv_doctor_title)).setText(dicDao.getName("22", expert.workTitle).text);
        ((TextView) findViewById(R.id.tv_doctor_org) )
                .setText(expert.workOrg+" "+dicDao.getName(expert.workBigDep, expert.workDep).text);


        ((OssTextView)findViewById(R.id.tv_dmotto)).setTextOSS(expert.dmotto);
        ((OssTextView)findViewById(R.id.tv_personalSpecialty)).setTextOSS(expert.personalSpecialty);
        ((OssTextView)findViewById(R.id.tv_dresume)).setTextOSS(expert.dresume);
        ((OssTextView)findViewById(R.id.tv_dachievement)).setTextOSS(expert.dachievement);
        findViewById(R.id.btn_submit).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:

                break;
        }
    }
}
