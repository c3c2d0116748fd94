/*
 * Loads one doctor by user id, fills a detail screen and lets the logged-in doctor start a
 * consultation with them. init reads "type" and "userId" from the intent, getDoctor fetches the
 * record asynchronously, and setDoctor fills the views and only then attaches the submit listener,
 * so onClick runs only once doctor is loaded. The submit button is hidden when the screen is
 * opened with type "zxconsult" or when the doctor's dcRole is 2.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.OssImageView;
import com.calriria.dabaiyl.doctor.widget.OssTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*医生详情
 *
 */
public class DcDoctorInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Defaults to 0 when the intent carries no userId.
     */
    private int toDcId;//被咨询医生ID
    private DcDoctor doctor;//被咨询医生


    private String consultType;
    private String consultPrice;
    private Context context;

    private ZxConsultInfo zxConsultInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctorinfo);
        ExitApplication.getInstance().addActivity2(this);
        init();
    }

    public void init() {
        setToolbar("医生详情");
        context = this;
        String type = getIntent().getStringExtra("type");
        // Both types load the same doctor; "zxconsult" only hides the consult button as well.
        if (type.equals("zxconsult")) {
            toDcId = getIntent().getIntExtra("userId", 0);
            getDoctor();
            findViewById(R.id.btn_submit).setVisibility(View.GONE);
        }
        if (type.equals("doctor")) {
            toDcId = getIntent().getIntExtra("userId", 0);
            getDoctor();
        }

    }


    @Override
    public void onClick(View view) {
        // The logged-in doctor, compared with the shown one to block a consultation with oneself.
        DcDoctor fromdoctor = GetSharedMessage.getDoctor();
        if (view.getId() == R.id.btn_submit) {

            if (doctor.userId.equals(fromdoctor.userId)) {
                ToastUtils.shortToast("不能向自己发起咨询，请选择其他医师！");
                return;
            }
            // A begOrderState of 1 opens the new consultation screen with the doctor passed as an
            // extra; any other value reports the doctor as offline, and null falls through to the
            // unknown-state message.
            if (doctor.begOrderState != null) {
                if (doctor.begOrderState == 1) {
                    consultType = "4";
                    consultPrice = doctor.followUpPrice.toString();
                    Intent intent = new Intent(context, NewZxConsultActivity.class);
                    intent.putExtra("doctor", doctor);
                    context.startActivity(intent);
                    return;
                } else {
                    ToastUtils.shortToast("该医生处于离线状态，暂时不可咨询。");
                    return;
                }
            }
            ToastUtils.shortToast("很抱歉，该医生状态未知，我们会尽快处理。");
        }
    }


    private void getDoctor() {
        showProgressLoading();
        Api.api_dcdoctorFind(toDcId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                dismissProgressLoading();
                String data = response.getString("data");
                // The server answers with a list and only its first entry is used; an empty list
                // leaves the screen unfilled and the button without a listener.
                List<DcDoctor> list = GsonTools.jsonToT(data, new TypeToken<List<DcDoctor>>() {}.getType());
                if (list.size() >= 1) {
                    doctor = list.get(0);
                    setDoctor();
                }

            }

            @Override
            public void onFail(String response) {
                dismissProgressLoading();
            }
        });
    }

    private void setDoctor() {
        SysDicDao dicDao = DoctorApplication.getDicDao();
        // Empty entries by default, so the info text below has objects to read when the doctor has
        // no title or department.
        SysDicSon workDep = new SysDicSon(), workTitle = new SysDicSon();

        consultPrice = doctor.followUpPrice.toString();
        ((TextView) findViewById(R.id.tv_price_zx)).setText(consultPrice + "元");
        ((OssImageView) findViewById(R.id.img_head)).setImageOSS(doctor.headImg);
        if (doctor.workTitle != null) {
            // Title name is looked up under dictionary code "22".
            workTitle = dicDao.getName("22", doctor.workTitle);
        }
        if (doctor.workBigDep != null && doctor.workDep != null) {
            // The department is looked up under its own group code, so both values must be
            // present.
            workDep = dicDao.getName(doctor.workBigDep, doctor.workDep);
        }
        //dcRole 为 2 时隐藏咨询按钮和价格
        if (doctor.dcRole == 2) {
            findViewById(R.id.btn_submit).setVisibility(View.GONE);
            findViewById(R.id.layout_price_zx).setVisibility(View.GONE);
            findViewById(R.id.layout_line).setVisibility(View.GONE);
        }
        // Three lines: name and title, then organisation, then department.
        String info = DicUtils.isNull(doctor.userName) + "  " + DicUtils.isNull(workTitle.text) + "\n"
                + DicUtils.isNull(doctor.workOrg) + "\n" + DicUtils.isNull(workDep.text);
        ((TextView) findViewById(R.id.doctorinfo)).setText(info);

        ((TextView) findViewById(R.id.tv_checkState)).setText(DicUtils.getCheckState(doctor.checkState));
        // A missing online state is treated as "2", so the parseInt calls below get a number and
        // the badge is gray.
        if (doctor.onLineState == null) {
            doctor.onLineState = "2";
        }
        ((TextView) findViewById(R.id.tv_onlineState))
                .setText(DicUtils.getOnLineState(Integer.parseInt(doctor.onLineState)));

        // Only state 1 gets the green badge.
        if (Integer.parseInt(doctor.onLineState) == 1) {
            findViewById(R.id.tv_onlineState).setBackgroundResource(R.drawable.shape_button_green);
        } else {
            findViewById(R.id.tv_onlineState).setBackgroundResource(R.drawable.shape_button_gray);
        }


        ((OssTextView) findViewById(R.id.tv_dmotto)).setTextOSS(doctor.dmotto);
        ((OssTextView) findViewById(R.id.tv_dresume)).setTextOSS(doctor.dresume);
        ((OssTextView) findViewById(R.id.tv_personalSpecialty)).setTextOSS(doctor.personalSpecialty);
        ((OssTextView) findViewById(R.id.tv_dachievement)).setTextOSS(doctor.dachievement);
        // Attached only after the data is shown, so a tap can never find doctor null.
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }
}
