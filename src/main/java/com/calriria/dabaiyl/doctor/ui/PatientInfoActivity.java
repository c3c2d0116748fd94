/*
 * Shows one patient's case record with its pictures and the consultations linked to it, and lets
 * the doctor start a new consultation or ask for a referral. init reads patientId and caseId from
 * the intent and fires three independent requests. getPaPatient fills the header and sets patient,
 * getPaCase fills the text, voice and picture sections, and getZxRecord fills the consultation
 * list. The tv_case and tv_record labels act as two tabs that swap which panel is visible, and
 * both action buttons do nothing until patient has been loaded.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.PaCaseHistoryPsAdapter;
import com.calriria.dabaiyl.doctor.adapter.ZxRecordAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistory;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistoryPs;
import com.calriria.dabaiyl.doctor.entity.PaPatient;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DateUtils;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.OssTextView;
import com.calriria.dabaiyl.doctor.widget.VoiceLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Case and patient ids come from the intent extras and default to 0 when an extra is absent.
     */
    private int caseId;
    private int patientId;
    private Context context;
    /**
     * Pictures of the case split by psType: psList holds those typed "case" and psList2 all
     * others, each shown in its own grid.
     */
    private List<PaCaseHistoryPs> psList;
    private List<PaCaseHistoryPs> psList2;
    /**
     * Consultation records for this case, shared with zxRecordAdapter.
     */
    private List<ZxConsultInfo> infoList;
    private PaCaseHistory paCaseHistory;
    private PaCaseHistoryPsAdapter adapter;
    private PaCaseHistoryPsAdapter adapter2;
    /**
     * Null until getPaPatient's response contains at least one patient.
     */
    private PaPatient patient;
    private GridView lv_ps;
    private GridView lv_ps2;
    private ListView lv_zx_record;
    private ZxRecordAdapter zxRecordAdapter;
    /**
     * Request body for a referral; moveZxconsult replaces it with a new object on each use.
     */
    private ZxConsultInfo zxConsultInfo;
    /**
     * Logged-in doctor, used as the sender of a referral and to check who created the case.
     */
    private DcDoctor dcDoctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patientinfo);
        ExitApplication.getInstance().addActivity2(this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setToolbar("病历详情");
        context = this;
        Intent intent = getIntent();
        zxConsultInfo = new ZxConsultInfo();
        patientId = intent.getIntExtra("patientId", 0);
        caseId = intent.getIntExtra("caseId", 0);
        dcDoctor = GetSharedMessage.getDoctor();
        // A caller passing type "zxconsult" gets the view without both action buttons; any other
        // type value, or none, leaves them visible.
        if (intent.hasExtra("type")) {
            if (intent.getStringExtra("type").equals("zxconsult")) {
                findViewById(R.id.btn_insert_zxconsult).setVisibility(View.GONE);
                findViewById(R.id.btn_move_zxconsult).setVisibility(View.GONE);
            }
        }
        // getPaCase's callback writes into psList and psList2, which are created only further down
        // in init, so this order relies on the response arriving after init returns.
        getPaPatient();
        getPaCase();
        findViewById(R.id.btn_insert_zxconsult).setOnClickListener(this);
        findViewById(R.id.btn_move_zxconsult).setOnClickListener(this);
        findViewById(R.id.tv_case).setOnClickListener(this);
        findViewById(R.id.tv_record).setOnClickListener(this);
        psList = new ArrayList<>();
        psList2 = new ArrayList<>();
        // The two adapters share the "look" mode and differ in their list and in the final flag.
        adapter = new PaCaseHistoryPsAdapter(context, psList, "look", true);
        adapter2 = new PaCaseHistoryPsAdapter(context, psList2, "look", false);
        lv_ps = (GridView) findViewById(R.id.lv_ps);
        lv_ps2 = (GridView) findViewById(R.id.lv_ps2);
        lv_ps.setAdapter(adapter);
        lv_ps2.setAdapter(adapter2);
        infoList = new ArrayList<>();
        zxRecordAdapter = new ZxRecordAdapter(context, infoList);
        lv_zx_record = (ListView) findViewById(R.id.lv_zx_record);
        lv_zx_record.setAdapter(zxRecordAdapter);
        // tv_zx_record_empty shows whenever infoList is empty, including before the record request
        // returns.
        lv_zx_record.setEmptyView(findViewById(R.id.tv_zx_record_empty));
        getZxRecord();
        lv_zx_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes infoList directly because this list has no header or
                // footer rows.
                Intent intent = new Intent(context, ZxConsultInfoActivity.class);
                intent.putExtra("consultId", infoList.get(position).consultId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Each tab case shows its own panel, hides the other, and swaps the blue and white
            // backgrounds and text colours between the two labels.
            case R.id.tv_case:
                findViewById(R.id.ll_zx_caseinfo).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_case).setBackgroundResource(R.mipmap.tab_left_blue);
                ((TextView) findViewById(R.id.tv_case)).setTextColor(getResources().getColor(R.color.text_white));
                findViewById(R.id.ll_zx_record).setVisibility(View.GONE);
                findViewById(R.id.tv_record).setBackgroundResource(R.mipmap.tab_right);
                ((TextView) findViewById(R.id.tv_record)).setTextColor(getResources().getColor(R.color.text_blue));
                break;
            case R.id.tv_record:
                findViewById(R.id.ll_zx_caseinfo).setVisibility(View.GONE);
                findViewById(R.id.tv_case).setBackgroundResource(R.mipmap.tab_left);
                ((TextView) findViewById(R.id.tv_case)).setTextColor(getResources().getColor(R.color.text_blue));
                findViewById(R.id.ll_zx_record).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_record).setBackgroundResource(R.mipmap.tab_right_blue);
                ((TextView) findViewById(R.id.tv_record)).setTextColor(getResources().getColor(R.color.text_white));
                break;
            case R.id.btn_insert_zxconsult:
                Intent intent = new Intent(context, NewZxConsultActivity.class);
                // patient is set only by the getPaPatient callback. It stays null until that
                // response arrives with at least one row, and until then both buttons do nothing.
                if (patient == null) break;
                // The whole patient object and the case id travel to NewZxConsultActivity as
                // extras.
                intent.putExtra("patient", patient);
                intent.putExtra("caseId", caseId);
                context.startActivity(intent);
                // exit2 is called on the ExitApplication instance this activity registered with
                // through addActivity2 in onCreate.
                ExitApplication.getInstance().exit2();
                break;
            case R.id.btn_move_zxconsult:
                if (patient == null) break;
                // The referral is sent only when the user confirms this dialog; the message string
                // passed back is not used.
                DialogUtils.showValidationDialog2(context, "确认发起转诊？", "当前支持转诊到：\n    示例甲诊疗中心\n    示例乙诊疗中心", new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String msg) {
                        moveZxconsult();
                    }
                });
                break;
        }
    }

    /**
     * Builds the referral from the loaded patient and the logged-in doctor, with the receiving
     * doctor's name and phone filled with the fixed text 暂无.
     */
    private void moveZxconsult() {
        zxConsultInfo = new ZxConsultInfo();
        zxConsultInfo.patientName = patient.patientName;
        zxConsultInfo.patientTel = patient.patientTel;
        zxConsultInfo.fromDcName = dcDoctor.userName;
        zxConsultInfo.fromDcTel = dcDoctor.userTel;
        zxConsultInfo.toDcName = "暂无";
        zxConsultInfo.toDcTel = "暂无";
        referral();
    }

    /**
     * One request per call; success and failure each hide the dialog and show a toast, and nothing
     * else on screen changes.
     */
    private void referral() {
        showDialog(Api.api_referral);
        Api.api_referral(zxConsultInfo, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();
                ToastUtils.longToast("已发起转诊请求，后台工作人员将尽快处理，请保持手机畅通！");
            }

            @Override
            public void onFail(String response) {
                hideDialog();
                ToastUtils.shortToast("转诊请求失败，请稍候重试");
            }
        });
    }

    /**
     * 获取患者基础信息
     */
    private void getPaPatient() {
        // Only the first patient in the returned data array is used; an empty array leaves patient
        // null and the header unfilled.
        Api.api_papatientFind(patientId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                String data = response.getString("data");
                List<PaPatient> patientList = GsonTools.jsonToT(data, new TypeToken<List<PaPatient>>() {
                }.getType());
                if (patientList.size() >= 1) {
                    patient = patientList.get(0);
                    // Sex id "1" picks the ic_picture head image, and any other value picks
                    // ic_picture_girl.
                    if (patient.patientSexId.equals("1")) {
                        ((ImageView) findViewById(R.id.img_head)).setImageResource(R.mipmap.ic_picture);
                    } else {
                        ((ImageView) findViewById(R.id.img_head)).setImageResource(R.mipmap.ic_picture_girl);
                    }
                    // Name and phone go through DicUtils.isNull, age comes from DateUtils.getAge
                    // on the birth date, and gender text from DicUtils.getGender on the same sex
                    // id used for the image.
                    String info = "姓名：" + DicUtils.isNull(patient.patientName) + "\n年龄：" + DateUtils.getAge(patient.patientBirthDate) + "岁\n性别：" + DicUtils.getGender(patient.patientSexId) + "\n手机：" + DicUtils.isNull(patient.patientTel);
                    ((TextView) findViewById(R.id.tv_info)).setText(info);
                }
            }

            @Override
            public void onFail(String response) {
                hideDialog();
            }
        });
    }

    /**
     * 获取患者病历信息
     */
    private void getPaCase() {
        showProgressLoading();
        // Only the first case in the response is shown; an empty array leaves every section blank.
        Api.api_pacasehistoryFind(patientId, caseId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                dismissProgressLoading();
                String data = response.getString("data");
                List<PaCaseHistory> historyList = GsonTools.jsonToT(data, new TypeToken<List<PaCaseHistory>>() {
                }.getType());
                if (historyList.size() >= 1) {
                    paCaseHistory = historyList.get(0);
                    ((OssTextView) findViewById(R.id.tv_symptom)).setTextOSS(paCaseHistory.symptomText);
                    ((OssTextView) findViewById(R.id.tv_process)).setTextOSS(paCaseHistory.processText);
                    ((OssTextView) findViewById(R.id.tv_diagnose)).setTextOSS(paCaseHistory.diacrisisText);
                    ((OssTextView) findViewById(R.id.tv_otherCheckText)).setTextOSS(paCaseHistory.otherCheckText);
                    VoiceLayout symptom = (VoiceLayout) findViewById(R.id.btn_symptom);
                    VoiceLayout process = (VoiceLayout) findViewById(R.id.btn_process);
                    VoiceLayout diagnose = (VoiceLayout) findViewById(R.id.btn_diagnose);
                    // Each voice control is switched with isRecord(false) before it receives the
                    // OSS path of its sound file.
                    symptom.isRecord(false);
                    process.isRecord(false);
                    diagnose.isRecord(false);
                    symptom.setOssPath(paCaseHistory.symptomSound);
                    process.setOssPath(paCaseHistory.processSound);
                    diagnose.setOssPath(paCaseHistory.diacrisisSound);
                    // A null casePsList leaves both grids empty; otherwise each picture goes to
                    // exactly one grid by its psType.
                    if (paCaseHistory.casePsList != null) {
                        PaCaseHistoryPs ps;
                        for (int i = 0; i < paCaseHistory.casePsList.size(); i++) {
                            ps = paCaseHistory.casePsList.get(i);
                            if (ps.psType.equals("case")) {
                                psList.add(ps);
                            } else {
                                psList2.add(ps);
                            }
                        }
                    }
                    // A grid is sized only when it has pictures, so an empty grid keeps its layout
                    // defaults and its count label is never set.
                    if (psList.size() != 0) {
                        setGridView();
                    }
                    if (psList2.size() != 0) {
                        setGridView2();
                    }
                    // The new-consultation button is hidden only when both hold: the case's cuser
                    // differs from this doctor's userId and consultState is "1".
                    if (!paCaseHistory.cuser.equals(String.valueOf(dcDoctor.userId)) && paCaseHistory.consultState.equals("1")) {
                        findViewById(R.id.btn_insert_zxconsult).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(String response) {
                dismissProgressLoading();
            }
        });
    }

    private void getZxRecord() {
        showDialog();
        Api.api_zxconsultinfoFindCaseId(caseId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // A null data field clears the list just as an empty array would, so the empty
                // view shows.
                if (!response.isNull("data")) {
                    String data = response.getString("data");
                    List<ZxConsultInfo> list = GsonTools.jsonToT(data, new TypeToken<List<ZxConsultInfo>>() {
                    }.getType());
                    // The list is replaced rather than appended, so repeated calls do not
                    // duplicate records.
                    infoList.clear();
                    infoList.addAll(list);
                    zxRecordAdapter.notifyDataSetChanged();
                } else {
                    infoList.clear();
                    zxRecordAdapter.notifyDataSetChanged();
                }
                hideDialog();
            }

            @Override
            public void onFail(String response) {
                hideDialog();
            }
        });
    }

    private void setGridView() {
        int size = psList.size();
        // Each picture column is 100 dp wide, and 4 dp per column is added to the total width; the
        // grid gets exactly size columns, so every picture sits in one row.
        int length = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // E.g. 3 pictures at density 2.0 give a width of 3 * 104 * 2 = 624 px and a column width
        // of 100 * 2 = 200 px; the results are truncated to int.
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        lv_ps.setLayoutParams(params);
        lv_ps.setColumnWidth(itemWidth);
        lv_ps.setHorizontalSpacing(2);
        lv_ps.setNumColumns(size);
        // The count label number_img2 is then set, e.g. " 3 张" for three pictures.
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.number_img2)).setText(" " + size + " 张");
    }

    /**
     * Same sizing as setGridView, applied to lv_ps2 and psList2, with the count written to
     * number_img3.
     */
    private void setGridView2() {
        int size = psList2.size();
        int length = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        lv_ps2.setLayoutParams(params);
        lv_ps2.setColumnWidth(itemWidth);
        lv_ps2.setHorizontalSpacing(2);
        lv_ps2.setNumColumns(size);
        adapter2.notifyDataSetChanged();
        ((TextView) findViewById(R.id.number_img3)).setText(" " + size + " 张");
    }
}
