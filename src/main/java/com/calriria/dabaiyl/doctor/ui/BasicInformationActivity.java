/*
 * Shows and edits a doctor's basic profile (name, sex, hospital, hospital address, department,
 * title and certificate upload) and sends it to the server. Each pick-list field keeps its display
 * text in the TextView and its code in that view's tag. setDoctor fills both from a DcDoctor, and
 * getDoctor copies the texts and tags back, so the tags are what gets submitted. The "type" extra
 * selects the flow: from registration the status banner is hidden and success leads to
 * RegisterSuccessActivity, otherwise the existing data is loaded first. The address and department
 * dialogs chain, and each pick clears the next level and then opens it.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.db.AddressDao;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.dialog.AddressDialog;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.dialog.DicDialog;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.DoctorCertImg;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善基本信息
 */
public class BasicInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Working copy of the profile, taken from the shared store at start; getDoctor overwrites it
     * from the form before each save or update.
     */
    private DcDoctor doctor;
    private AddressDao addressDao;
    private SysDicDao dicDao;
    private Context context;

    /**
     * Compared with equals in init, onBack, onBackPressed and dcDoctorUpd, so the launching intent
     * must supply the "type" extra; only "from_register" selects the registration flow.
     */
    private String intent_type;  // 来自注册 修改资料

    /**
     * Confirmation text shown before submitting; init sets it according to the flow.
     */
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basicinformation);
        init();
    }

    private void init() {
        context = this;
        doctor = GetSharedMessage.getDoctor();
        addressDao = new AddressDao(context);
        dicDao = DoctorApplication.getDicDao();
        intent_type = getIntent().getStringExtra("type");
        setToolbar("基本资料");
        // The registration flow has nothing to prefill, so the review-state banner and tip are
        // hidden; the edit flow fills the form from the cached profile through setDoctor.
        if (intent_type.equals("from_register")) {
            findViewById(R.id.layout_state).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_tips).setVisibility(View.GONE);
            ((Button) findViewById(R.id.btn_submit)).setText("提交");
            msg = "我们将对您的资料进行审核，请耐心等待！";
        } else {
            setDoctor(doctor);
            msg = "修改资料后，将重新审核！";
        }

        findViewById(R.id.layout_name).setOnClickListener(this);
        findViewById(R.id.layout_address).setOnClickListener(this);
        findViewById(R.id.layout_org).setOnClickListener(this);
        findViewById(R.id.layout_dep).setOnClickListener(this);
        findViewById(R.id.layout_title).setOnClickListener(this);
        findViewById(R.id.layout_certImg).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Name and hospital use a free-text dialog that writes straight into the TextView;
        // code-backed fields go through the dialog chains below, which set both tag and text.
        switch (view.getId()) {
            case R.id.layout_name:
                DialogUtils.showEditTextDialog(context,"姓名", new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String msg) {
                        ((TextView) findViewById(R.id.tv_name)).setText(msg);
                    }
                });
                break;
            case R.id.layout_address:
                showProvinceDialog();
                break;
            case R.id.layout_org:
                DialogUtils.showEditTextDialog(context,"医院", new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String msg) {
                        ((TextView) findViewById(R.id.tv_workOrg)).setText(msg);
                    }
                });
                break;
            case R.id.layout_dep:
                showWorkBigDepDialog();
                break;
            case R.id.layout_title:
                showTitleDialog();
                break;
            case R.id.layout_certImg:
                // Request code 6 is matched in onActivityResult to mark the certificate as
                // uploaded.
                startActivityForResult(new Intent(context, CertImgActivity.class), 6);
                break;
            case R.id.btn_submit:
                // The listener's argument is ignored; confirming just runs submit, which validates
                // before any request is made.
                DialogUtils.showValidationDialog(context, msg, new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String msg) {
                        submit();
                    }
                });
                break;
        }
    }

    @Override
    public void onBack() {
        // When checkState is 1 the current form is sent with dcDoctorSave before leaving; the
        // request is started and the navigation below does not wait for its reply.
        if (doctor.checkState == 1) {
            dcDoctorSave();
        }
        // From registration, going back leads into MainActivity instead of returning to the
        // previous screen.
        if (intent_type.equals("from_register")) {
            startActivity(new Intent(context, MainActivity.class));
            finish();
        } else {
            super.onBack();
        }
    }

    /**
     * Repeats onBack so the hardware back key and the toolbar back behave alike.
     */
    @Override
    public void onBackPressed() {
        if (doctor.checkState == 1) {
            dcDoctorSave();
        }
        if (intent_type.equals("from_register")) {
            startActivity(new Intent(context, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the certificate request (code 6) is handled; an "imgList" extra of 1 marks the
        // certificate as uploaded, while any other value or a missing extra (default 0) leaves the
        // label unchanged.
        if (resultCode == RESULT_OK && requestCode == 6) {
            int type = data.getIntExtra("imgList", 0);
            if (type == 1) {
                ((TextView) findViewById(R.id.img_certImg)).setText("已上传");
                ((TextView) findViewById(R.id.img_certImg)).setTextColor(getResources().getColor(R.color.text_green));
            }
        }
    }

    /**
     * Copies a DcDoctor into the form: codes go into view tags and looked-up names into view
     * texts, so getDoctor can later read the codes back.
     */
    public void setDoctor(DcDoctor doctor) {

        // checkState 3 switches the status banner to the blue background, text colour and icon;
        // the status text itself comes from DicUtils for every state.
        if (doctor.checkState == 3) {
            findViewById(R.id.layout_state).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_blue_light));
            ((TextView) findViewById(R.id.tv_checkState)).setTextColor(getResources().getColor(R.color.text_blue));
            ((TextView) findViewById(R.id.tv_checkState)).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_prompt1, 0, 0, 0);
        }
        ((TextView) findViewById(R.id.tv_checkState)).setText(DicUtils.getCheckState(doctor.checkState));
        ((TextView) findViewById(R.id.tv_name)).setText(doctor.userName);

        // sexId "1" checks the male button, any other non-null value checks the female one, and
        // null leaves both as the layout set them.
        if (doctor.sexId != null) {
            if (doctor.sexId.equals("1")) {
                ((RadioButton) findViewById(R.id.sex_man)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.sex_women)).setChecked(true);
            }
        }
        // AddressDao resolves the three codes to names; entries 0, 1 and 2 of the returned array
        // are the province, city and town names shown next to the tags set alongside.
        if (doctor.province != null && doctor.city != null & doctor.town != null) {
            String[] address = addressDao.getAddress(doctor.province, doctor.city, doctor.town);
            findViewById(R.id.tv_province).setTag(doctor.province);
            ((TextView) findViewById(R.id.tv_province)).setText(address[0]);
            findViewById(R.id.tv_city).setTag(doctor.city);
            ((TextView) findViewById(R.id.tv_city)).setText(address[1]);
            findViewById(R.id.tv_town).setTag(doctor.town);
            ((TextView) findViewById(R.id.tv_town)).setText(address[2]);
        }
        // The major department is looked up under dictionary parent "1", and the sub-department
        // under the major department's code, the same parent showDepDialog lists.
        if (doctor.workBigDep != null && doctor.workDep != null) {
            SysDicSon workBigDep = dicDao.getName("1", doctor.workBigDep);
            findViewById(R.id.tv_workBigDep).setTag(workBigDep.id);
            ((TextView) findViewById(R.id.tv_workBigDep)).setText(workBigDep.text);
            SysDicSon workDep = dicDao.getName(doctor.workBigDep, doctor.workDep);
            findViewById(R.id.tv_dep).setTag(workDep.id);
            ((TextView) findViewById(R.id.tv_dep)).setText(workDep.text);
        }
        if (doctor.workTitle != null) {
            // Titles come from dictionary group "22", the same group showTitleDialog offers.
            SysDicSon workTitle = dicDao.getName("22", doctor.workTitle);
            findViewById(R.id.tv_workTitle).setTag(workTitle.id);
            ((TextView) findViewById(R.id.tv_workTitle)).setText(workTitle.text);
        }
        ((TextView) findViewById(R.id.tv_workOrg)).setText(doctor.workOrg);

        // Asks the server for this user's certificate images; a non-empty list marks the
        // certificate as uploaded, and a failure leaves the label as it is.
        Api.api_doctorcertimgFind(doctor.userId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                List<DoctorCertImg> doctorCertImgList = GsonTools.jsonToT(response.getString("data"), new TypeToken<List<DoctorCertImg>>() {
                }.getType());
                if (doctorCertImgList.size() != 0) {
                    ((TextView) findViewById(R.id.img_certImg)).setText("已上传");
                    ((TextView) findViewById(R.id.img_certImg)).setTextColor(getResources().getColor(R.color.text_green));
                }
            }

            @Override
            public void onFail(String response) {

            }
        });

    }

    /**
     * Writes the form into the given object and returns it: name and hospital come from the texts,
     * everything else from tags. If the male button is not checked the female button's tag is
     * used, whether or not that button is checked.
     */
    public DcDoctor getDoctor(DcDoctor doctor) {
        doctor.userName = DicUtils.getString(((TextView) findViewById(R.id.tv_name)).getText());
        doctor.workOrg = DicUtils.getString(((TextView) findViewById(R.id.tv_workOrg)).getText());

        if (((RadioButton) findViewById(R.id.sex_man)).isChecked()) {
            doctor.sexId = (String) findViewById(R.id.sex_man).getTag();
        } else {
            doctor.sexId = (String) findViewById(R.id.sex_women).getTag();
        }
        doctor.province = (String) findViewById(R.id.tv_province).getTag();
        doctor.city = (String) findViewById(R.id.tv_city).getTag();
        doctor.town = (String) findViewById(R.id.tv_town).getTag();
        doctor.workBigDep = (String) findViewById(R.id.tv_workBigDep).getTag();
        doctor.workDep = (String) findViewById(R.id.tv_dep).getTag();
        doctor.workTitle = (String) findViewById(R.id.tv_workTitle).getTag();
        return doctor;
    }


    private void submit() {
        // Checks run in order and stop at the first failure, shown as a toast. Example: a
        // 12-character name fails the length check (over 10) and nothing is sent. Town and major
        // department are not checked here; the department is checked through workDep only.
        doctor = getDoctor(doctor);
        if (doctor.userName == null) {
            ToastUtils.shortToast("姓名不能为空");
        } else if (doctor.userName.length() > 10) {
            ToastUtils.shortToast("姓名过长");
        } else if (doctor.sexId == null) {
            ToastUtils.shortToast("请选择性别");
        } else if (doctor.workOrg == null) {
            ToastUtils.shortToast("请填写医院名称");
        } else if (doctor.workOrg.length() > 50) {
            ToastUtils.shortToast("医院名称过长");
        } else if (doctor.province == null || doctor.city == null) {
            ToastUtils.shortToast("请选择医院地址");
        } else if (doctor.workDep == null) {
            ToastUtils.shortToast("请选择所在科室");
        } else if (doctor.workTitle == null) {
            ToastUtils.shortToast("请选择职称");
        } else {
            // dcDoctorUpd hides this loading dialog in both its success and failure callbacks.
            showDialog(Api.api_dcDoctorUpd);
            dcDoctorUpd();
        }
    }

    private void dcDoctorUpd() {
        Api.api_dcDoctorUpd(doctor, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();
                // The server's returned profile replaces the shared copy; this local variable
                // shadows the field, so the field keeps the submitted values.
                DcDoctor doctor = GsonTools.jsonToBean(response.getString("data"), DcDoctor.class);
                GetSharedMessage.setDoctor(doctor);
                ToastUtils.shortToast("完善基本信息成功");
                // The registration flow continues to the success screen; both flows then close
                // this activity.
                if (intent_type.equals("from_register")) {
                    startActivity(new Intent(BasicInformationActivity.this, RegisterSuccessActivity.class));
                }
                finish();
            }

            @Override
            public void onFail(String response) {
                hideDialog();
            }
        });
    }

    private void dcDoctorSave() {
        showDialog(Api.api_dcDoctorSave);
        // Reads the current form before sending, so edits not yet submitted are included in the
        // save.
        doctor = getDoctor(doctor);
        Api.api_dcDoctorSave(doctor, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();
                DcDoctor doctor = GsonTools.jsonToBean(response.getString("data"), DcDoctor.class);
                // Only a non-null parsed profile replaces the shared copy.
                if (doctor != null) {
                    GetSharedMessage.setDoctor(doctor);
                }
            }

            @Override
            public void onFail(String response) {
                hideDialog();
            }
        });
    }

    private void showDepDialog(String title) {
        // Depends on the major-department tag that showWorkBigDepDialog sets just before; with no
        // major department selected the dialog is not shown.
        String workBigDepCode = (String) findViewById(R.id.tv_workBigDep).getTag();
        if (workBigDepCode != null) {
            List<SysDicSon> depList = dicDao.getDicSon(workBigDepCode);
            new DicDialog(context, title, depList, new DicDialog.DicListener() {
                @Override
                public void onDic(SysDicSon son) {
                    findViewById(R.id.tv_dep).setTag(son.id);
                    ((TextView) findViewById(R.id.tv_dep)).setText(son.text);
                }
            }).show();
        }
    }

    private void showWorkBigDepDialog() {
        // Picking a major department clears the old sub-department's tag and text, so a code from
        // the previous parent is not kept, then opens the sub-department list for the new code;
        // the tag must be set before showDepDialog reads it.
        new DicDialog(context, "1", dicDao.getDicSon("1"), new DicDialog.DicListener() {
            @Override
            public void onDic(SysDicSon son) {
                findViewById(R.id.tv_workBigDep).setTag(son.id);
                ((TextView) findViewById(R.id.tv_workBigDep)).setText(son.text);
                findViewById(R.id.tv_dep).setTag(null);
                ((TextView) findViewById(R.id.tv_dep)).setText(null);
                showDepDialog(son.id);
            }
        }).show();
    }

    private void showTownDialog() {
        // Needs the city tag; with no city selected the county list is not shown.
        String cityCode = (String) findViewById(R.id.tv_city).getTag();
        if (cityCode != null) {
            List<Map<String, String>> list = addressDao.initCountyList(cityCode);
            new AddressDialog(context, 2, list, new AddressDialog.AddressListener() {
                @Override
                public void onAddress(String address, String code) {
                    findViewById(R.id.tv_town).setTag(code);
                    ((TextView) findViewById(R.id.tv_town)).setText(address);
                }
            }).show();
        }
    }

    private void showCityDialog() {
        String provinceCode = (String) findViewById(R.id.tv_province).getTag();
        if (provinceCode != null) {
            List<Map<String, String>> list = addressDao.initCityList(provinceCode);
            // Picking a city clears the town and opens the town dialog; the AddressDialog level
            // argument goes 0, 1, 2 from province to town.
            new AddressDialog(context, 1, list, new AddressDialog.AddressListener() {
                @Override
                public void onAddress(String address, String code) {
                    findViewById(R.id.tv_city).setTag(code);
                    ((TextView) findViewById(R.id.tv_city)).setText(address);
                    findViewById(R.id.tv_town).setTag(null);
                    ((TextView) findViewById(R.id.tv_town)).setText(null);
                    showTownDialog();
                }
            }).show();
        }
    }

    private void showProvinceDialog() {
        List<Map<String, String>> list = addressDao.initProvinceList();
        // Start of the address chain: picking a province clears city and town, then opens the city
        // dialog, which in turn opens the town dialog. Example: choosing a new province after a
        // full address leaves only the province set until the next two picks are made.
        new AddressDialog(context, 0, list, new AddressDialog.AddressListener() {
            @Override
            public void onAddress(String address, String code) {
                findViewById(R.id.tv_province).setTag(code);
                ((TextView) findViewById(R.id.tv_province)).setText(address);
                findViewById(R.id.tv_city).setTag(null);
                ((TextView) findViewById(R.id.tv_city)).setText(null);
                findViewById(R.id.tv_town).setTag(null);
                ((TextView) findViewById(R.id.tv_town)).setText(null);
                showCityDialog();
            }
        }).show();
    }

    public void showTitleDialog() {
        // Uses dictionary group "22", matching the lookup in setDoctor.
        new DicDialog(context, "22", dicDao.getDicSon("22"), new DicDialog.DicListener() {
            @Override
            public void onDic(SysDicSon son) {
                findViewById(R.id.tv_workTitle).setTag(son.id);
                ((TextView) findViewById(R.id.tv_workTitle)).setText(son.text);
            }
        }).show();
    }


}
