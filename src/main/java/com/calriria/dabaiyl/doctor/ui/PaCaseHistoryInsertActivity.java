/*
 * Collects a new case record for the patient from the patient extra: three required texts, one
 * optional text, three voice notes and images in two horizontal grids, then saves it through
 * Api.pacasehistoryInsert. Each grid's list ends with one placeholder entry shared by both lists;
 * setData, removeData and their "2" twins change a list and then resize its grid and counter. On
 * submit insertPaCase rebuilds paCaseHistory from the form, checks the required texts and starts
 * UploadTasks, which uploads files with OssUtils in the background and posts the record from
 * onPostExecute.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.PaCaseHistoryPsAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistory;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistoryPs;
import com.calriria.dabaiyl.doctor.entity.PaPatient;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.OssUtils;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.OssEditText;
import com.calriria.dabaiyl.doctor.widget.VoiceLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaCaseHistoryInsertActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private PaPatient patient;
    /**
     * Logged-in doctor from shared storage; its workDep, workBigDep and workOrg are copied onto
     * each record built here.
     */
    private DcDoctor doctor;
    private PaCaseHistoryPsAdapter adapter, adapter2;
    private List<PaCaseHistoryPs> psList, psList2;
    private GridView lv_ps, lv_ps2;
    /**
     * Rebuilt by getPaCaseHistory on each submit, so a second tap starts from the current form
     * with an empty casePsList.
     */
    private PaCaseHistory paCaseHistory;
    private String videoPath;
    private int indexVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacasehistory_insert);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
    }

    public void init() {
        setToolbar("新增病历");
        context = this;
        Intent intent = getIntent();
        doctor = GetSharedMessage.getDoctor();
        // Must not be null, since getPaCaseHistory reads patient.patientId;
        // PaCaseHistoryActivity's insert button passes it only once its patient has loaded.
        patient = (PaPatient) intent.getSerializableExtra("patient");
        Button btn_insert_pacasehistory = (Button) findViewById(R.id.btn_insert_pacasehistory);
        Button btn_insert_zxconsult = (Button) findViewById(R.id.btn_insert_zxconsult);
        btn_insert_pacasehistory.setOnClickListener(this);
        btn_insert_zxconsult.setOnClickListener(this);

        psList = new ArrayList<>();
        psList2 = new ArrayList<>();

        adapter = new PaCaseHistoryPsAdapter(context, psList, "insert", true);
        adapter2 = new PaCaseHistoryPsAdapter(context, psList2, "insert", false);

        lv_ps = (GridView) findViewById(R.id.lv_ps);
        lv_ps2 = (GridView) findViewById(R.id.lv_ps2);

        lv_ps.setAdapter(adapter);
        lv_ps2.setAdapter(adapter2);
        // One placeholder with psType "insert" ends both lists; the counters (size - 1) and the
        // upload's subList rely on it staying the last entry.
        PaCaseHistoryPs ps = new PaCaseHistoryPs();
        ps.psType = "insert";
        psList.add(ps);
        psList2.add(ps);
        setGridView();
        setGridView2();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_insert_pacasehistory: {
                // 1 saves the record only; 2 saves it and then opens a new consult for it.
                insertPaCase(1);
                break;
            }
            case R.id.btn_insert_zxconsult: {
                insertPaCase(2);
                break;
            }
            default:
        }
    }

    public void getPaCaseHistory() {
        VoiceLayout btn_symptom = (VoiceLayout) findViewById(R.id.btn_symptom);
        VoiceLayout btn_diagnose = (VoiceLayout) findViewById(R.id.btn_diagnose);
        VoiceLayout btn_process = (VoiceLayout) findViewById(R.id.btn_process);

        // A new record on each call; the sound fields hold VoiceLayout file paths here, and
        // UploadTasks replaces them with upload results.
        paCaseHistory = new PaCaseHistory();
        paCaseHistory.patientId = patient.patientId;
        paCaseHistory.symptomText = ((OssEditText) findViewById(R.id.et_symptom)).getText().toString();
        paCaseHistory.processText = ((OssEditText) findViewById(R.id.et_process)).getText().toString();
        paCaseHistory.diacrisisText = ((OssEditText) findViewById(R.id.et_diagnose)).getText().toString();
        paCaseHistory.otherCheckText = ((OssEditText) findViewById(R.id.et_otherCheckText)).getText().toString();
        paCaseHistory.symptomSound = btn_symptom.getFilePath();
        paCaseHistory.processSound = btn_process.getFilePath();
        paCaseHistory.diacrisisSound = btn_diagnose.getFilePath();
        paCaseHistory.workDep = doctor.workDep;
        paCaseHistory.workBigDep = doctor.workBigDep;
        paCaseHistory.workOrg = doctor.workOrg;

        paCaseHistory.casePsList = new ArrayList<>();
    }

    private void insertPaCase(int type) {
        getPaCaseHistory();
        // Checked in this order, and the first empty text stops the submit with its toast. Only an
        // exact empty string is rejected, so text of spaces passes, and otherCheckText is not
        // checked.
        if (paCaseHistory.symptomText.equals("")) {
            ToastUtils.shortToast("请填写主诉！");
        } else if (paCaseHistory.processText.equals("")) {
            ToastUtils.shortToast("请填写阳性体征未填写！");
        } else if (paCaseHistory.diacrisisText.equals("")) {
            ToastUtils.shortToast("请填写初步诊断及会诊目的！");
        } else {
            // The dialog stays up through upload and request; only the request's success or
            // failure callback closes it.
            showDialog(Api.pacasehistoryInsert);
            new UploadTasks(type).execute(paCaseHistory);
        }
    }


    private void setGridView() {
        int size = psList.size();
        int length = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // One column per entry, 100 dp plus 4 dp of room, turned into pixels by the screen
        // density. With density 2.0 and two images plus the placeholder, size 3 gives 3 * 104 * 2
        // = 624 px of width and 200 px columns, and the counter reads 2.
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        lv_ps.setLayoutParams(params);
        lv_ps.setColumnWidth(itemWidth);
        lv_ps.setHorizontalSpacing(2);
        // The column count equals the list size, so all entries sit in one row.
        lv_ps.setNumColumns(size);
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.number_img)).setText("已添加 " + (size - 1) + " 张");
    }

    private void setGridView2() {
        int size = psList2.size();
        // Same sizing as setGridView, for lv_ps2, psList2 and number_img2.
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
        ((TextView) findViewById(R.id.number_img2)).setText("已添加 " + (size - 1) + " 张");
    }


    /**
     * pos must be in 0..size; the placeholder stays last only while pos is at or below its index.
     */
    public void setData(PaCaseHistoryPs ps, int pos) {
        psList.add(pos, ps);
        setGridView();
    }

    public void removeData(int pos) {
        // Removing the placeholder's index would break the last-entry rule that the counter and
        // upload rely on.
        psList.remove(pos);
        setGridView();
    }

    public void setData2(PaCaseHistoryPs ps, int pos) {
        psList2.add(pos, ps);
        setGridView2();
    }

    public void removeData2(int pos) {
        psList2.remove(pos);
        setGridView2();
    }

    /**
     * The one parameter is the record from insertPaCase, and the returned result is that same
     * record with uploaded values. type is the button's 1 or 2 and picks the follow-up in
     * onPostExecute.
     */
    class UploadTasks extends AsyncTask {
        int type;

        public UploadTasks(int type) {
            this.type = type;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Same object as the paCaseHistory field, so entries added through either name land in
            // one casePsList.
            PaCaseHistory caseHistory = (PaCaseHistory) params[0];
            // Each local path is replaced by what OssUtils.upload returns for it, passing 3 for
            // all three voice notes.
            caseHistory.symptomSound = OssUtils.upload(caseHistory.symptomSound, 3);
            caseHistory.processSound = OssUtils.upload(caseHistory.processSound, 3);
            caseHistory.diacrisisSound = OssUtils.upload(caseHistory.diacrisisSound, 3);
            // Each list but its last entry, the shared placeholder, is copied. The lists the grids
            // display stay as they are, so a failed save can be submitted again.
            if (psList != null) {
                paCaseHistory.casePsList.addAll(psList.subList(0, psList.size() - 1));
            }
            if (psList2 != null) {
                // Entries from the first grid come first, then those from the second.
                paCaseHistory.casePsList.addAll(psList2.subList(0, psList2.size() - 1));
            }
            for (int i = 0; i < caseHistory.casePsList.size(); i++) {
                // A copy takes the uploaded keys, so the grid's items keep their local files.
                PaCaseHistoryPs ps = caseHistory.casePsList.get(i).clone();
                // Entries with a psType upload their comment sound with 3 and image with 2;
                // entries without one upload only the image, with 4.
                if (ps.psType != null) {
                    ps.psCommentSound = OssUtils.upload(ps.psCommentSound, 3);
                    ps.psPath = OssUtils.upload(ps.psPath, 2);
                } else
                    ps.psPath = OssUtils.upload(ps.psPath, 4);
                caseHistory.casePsList.set(i, ps);
            }
            return caseHistory;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            PaCaseHistory caseHistory = (PaCaseHistory) o;
            Api.pacasehistoryInsert(caseHistory, new HttpHelper.Listener() {
                @Override
                public void onSuccess(JSONObject obj) throws JSONException {
                    hideDialog();
                    // The returned record supplies the caseId, which only the consult branch uses.
                    PaCaseHistory paCaseHistory = GsonTools.jsonToBean(obj.getString("data"), PaCaseHistory.class);
                    if (type == 1)
                        ToastUtils.shortToast("添加病历成功！");
                    else{
                        // Opens the consult screen with the same patient and the new caseId, then
                        // calls exit2 on the singleton PaCaseHistoryActivity registered with; both
                        // branches then finish this screen.
                        Intent intent = new Intent(context, NewZxConsultActivity.class);
                        intent.putExtra("patient", patient);
                        intent.putExtra("caseId", paCaseHistory.caseId);
                        context.startActivity(intent);
                        ExitApplication.getInstance().exit2();
                    }
                    finish();
                }

                @Override
                public void onFail(String fail) {
                    hideDialog();
                }
            });
        }
    }

}
