/*
 * Shows one consultation's patient case history next to the doctor's consultation opinion and, in
 * editable mode, lets the doctor write that opinion, attach images and submit it. init reads the
 * consultation and flags from the Intent, chooses read-only or editable mode, and starts
 * getPaCase, whose callback splits the case images between two horizontal grids. In editable mode
 * psList3 feeds the third grid and always ends with an "insert" placeholder, and the public
 * removeData and setData edit it. Submitting asks for confirmation, uploads the images on a
 * background task, then posts the opinion and closes. Unsent opinion text is kept per consultation
 * in an application-wide map when the user goes back.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.OpinionImageAdapter;
import com.calriria.dabaiyl.doctor.adapter.PaCaseHistoryPsAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistory;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistoryPs;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.entity.ZxConsultOpinionImage;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.OssUtils;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.OssEditText;
import com.calriria.dabaiyl.doctor.widget.OssTextView;
import com.calriria.dabaiyl.doctor.widget.VoiceLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the submit button and the two tab headers itself through onClick.
 */
public class ConsultationActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * lv_ps shows psList, lv_ps2 shows psList2 and lv_ps3 shows psList3; each is laid out as a
     * single row whose width is set by its setGridView method.
     */
    private GridView lv_ps, lv_ps2, lv_ps3;

    /**
     * Both case-image adapters open in "look" mode and differ only in the boolean passed to them.
     */
    private PaCaseHistoryPsAdapter adapter, adapter2;

    /**
     * Opened in "look" mode when the opinion is read-only and in "insert" mode when it can be
     * edited.
     */
    private OpinionImageAdapter adapter3;

    private Context context;

    private PaCaseHistory paCaseHistory;

    private ZxConsultInfo zxConsultInfo;

    /**
     * psList gets every casePsList entry whose psType is "case"; psList2 gets every other entry.
     */
    private List<PaCaseHistoryPs> psList, psList2;

    /**
     * In editable mode the last entry is the placeholder whose consultOpinionImage is "insert";
     * entries before it are images the doctor picked.
     */
    private List<ZxConsultOpinionImage> psList3;

    /**
     * Defaults to true when the extra is missing, so the screen falls back to read-only.
     */
    private Boolean isOut;

    /**
     * Application-wide map from consultId to draft opinion text; onBackPressed writes it and init
     * reads it, so a draft comes back when the same consultation is reopened.
     */
    private HashMap Consultation;

    /**
     * Both default to 0 when absent and are only used for the case history query.
     */
    private int patientId, caseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation);
        // Registers under addActivity2, the same ExitApplication group that exit2 is called on
        // after a successful submit.
        ExitApplication.getInstance().addActivity2(this);
        init();
    }

    private void init() {
        setToolbar("会诊意见");
        context = this;
        Intent intent = getIntent();
        // init uses zxConsultInfo right away, so the activity needs this extra to start.
        zxConsultInfo = (ZxConsultInfo) intent
                .getSerializableExtra("zxConsultInfo");
        isOut = intent.getBooleanExtra("isOut", true);
        Consultation = DoctorApplication.getConsultation();
        patientId = intent.getIntExtra("patientId", 0);
        caseId = intent.getIntExtra("caseId", 0);
        // Starts empty; UploadTasks fills it from psList3 only at submit time.
        zxConsultInfo.consultOpinionImgList = new ArrayList<>();

        psList = new ArrayList<>();
        psList2 = new ArrayList<>();
        psList3 = new ArrayList<>();

        // Editable only when isOut is false and consultState is "5"; for example isOut false with
        // consultState "3" still takes this read-only branch.
        if (isOut || !zxConsultInfo.consultState.equals("5")) {
            findViewById(R.id.btn_submit).setVisibility(View.GONE);
            findViewById(R.id.et_consultation).setEnabled(false);
            ((VoiceLayout) findViewById(R.id.layout_voice)).isRecord(false);
            adapter3 = new OpinionImageAdapter(context, psList3, "look");
            // Read-only mode shows the stored opinion and fetches its images instead of adding a
            // placeholder.
            setConsultation();
        } else {
            findViewById(R.id.tv_tishi).setVisibility(View.VISIBLE);
            // Restores a draft saved by onBackPressed for this consultId.
            if (Consultation.containsKey(zxConsultInfo.consultId)) {
                ((TextView)findViewById(R.id.et_consultation)).setText(Consultation.get(zxConsultInfo.consultId).toString());
            }
            adapter3 = new OpinionImageAdapter(context, psList3, "insert");
            // The single placeholder gives the grid one add cell, and submit treats a psList3 size
            // of 1 or less as having no images.
            ZxConsultOpinionImage ps = new ZxConsultOpinionImage();
            ps.consultOpinionImage = "insert";
            psList3.add(ps);
        }

        // Its callback fills psList and psList2, which the adapters created below already hold,
        // and then resizes their grids.
        getPaCase();

        adapter = new PaCaseHistoryPsAdapter(context, psList, "look", true);
        adapter2 = new PaCaseHistoryPsAdapter(context, psList2, "look", false);

        lv_ps = (GridView) findViewById(R.id.lv_ps);
        lv_ps2 = (GridView) findViewById(R.id.lv_ps2);
        lv_ps3 = (GridView) findViewById(R.id.lv_ps3);
        lv_ps.setAdapter(adapter);
        lv_ps2.setAdapter(adapter2);
        lv_ps3.setAdapter(adapter3);
        // Sizes the opinion grid now so the placeholder cell is visible before any image is added.
        setGridView3();

        // Listeners are set even when the submit button is hidden in read-only mode.
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.tv_case).setOnClickListener(this);
        findViewById(R.id.tv_consultation).setOnClickListener(this);

    }

    /**
     * Read-only path: shows the stored text, or a hint pointing to the voice recording when there
     * is none, then loads the stored opinion images.
     */
    private void setConsultation() {
        if (zxConsultInfo.consultOpinionText == null) {
            ((OssEditText) findViewById(R.id.et_consultation)).setHint("未填写，请收听语音");
        }
        ((OssEditText) findViewById(R.id.et_consultation))
                .setTextOSS(zxConsultInfo.consultOpinionText);
        Api.api_zxconsultopinionimageFind(zxConsultInfo.consultId,
                new HttpHelper.Listener() {
                    @Override
                    public void onSuccess(JSONObject response)
                            throws JSONException {
                        // When "data" is null psList3 stays as it was, empty in this mode, so the
                        // check below hides the image section.
                        if (!response.isNull("data")) {
                            List<ZxConsultOpinionImage> list = GsonTools
                                    .jsonToT(response.getString("data"),
                                            new TypeToken<List<ZxConsultOpinionImage>>() {
                                            }.getType());
                            // Clearing first makes the response replace the list rather than add
                            // to it.
                            psList3.clear();
                            psList3.addAll(list);
                        }
                        if (psList3.size() == 0) {
                            findViewById(R.id.layout_consultationImg)
                                    .setVisibility(View.GONE);
                        } else {
                            // Widens the grid to fit the images that were just loaded.
                            setGridView3();
                        }

                    }

                    // On failure nothing changes, and the grid keeps the zero width init gave it.
                    @Override
                    public void onFail(String response) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // submit runs only after the user confirms the warning that a submitted opinion
                // cannot be changed; the message text passed back is not used.
                DialogUtils.showValidationDialog(this, "会诊单一旦提交不可修改！",
                        new DialogUtils.MessageListener() {
                            @Override
                            public void onMessage(String msg) {
                                submit();
                            }
                        });
                break;
            // Shows the opinion tab: hides the case layout, highlights the left tab and swaps the
            // text colours of the two tabs.
            case R.id.tv_consultation:
                findViewById(R.id.layout_case).setVisibility(View.GONE);
                findViewById(R.id.tv_consultation).setBackgroundResource(
                        R.mipmap.tab_left_blue);
                findViewById(R.id.tv_case).setBackgroundResource(
                        R.mipmap.tab_right);
                findViewById(R.id.layout_consultation).setVisibility(
                        View.VISIBLE);
                ((TextView) findViewById(R.id.tv_case))
                        .setTextColor(getResources().getColor(R.color.text_blue));
                ((TextView) findViewById(R.id.tv_consultation))
                        .setTextColor(getResources().getColor(R.color.text_white));
                break;
            // Mirror of the opinion tab: shows the case layout and highlights the right tab.
            case R.id.tv_case:

                findViewById(R.id.layout_case).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_consultation).setBackgroundResource(
                        R.mipmap.tab_left);
                findViewById(R.id.tv_case).setBackgroundResource(
                        R.mipmap.tab_right_blue);
                findViewById(R.id.layout_consultation)
                        .setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_case))
                        .setTextColor(getResources().getColor(R.color.text_white));
                ((TextView) findViewById(R.id.tv_consultation))
                        .setTextColor(getResources().getColor(R.color.text_blue));
                break;
        }
    }

    /**
     * Copies the edited text into zxConsultInfo before checking whether anything was entered.
     */
    private void submit() {
        zxConsultInfo.consultOpinionText = ((OssEditText) findViewById(R.id.et_consultation))
                .getText().toString();
        // Submission is blocked when the text is empty and psList3 holds only the "insert" placeholder.
        if ((zxConsultInfo.consultOpinionText.equals("")
                || zxConsultInfo.consultOpinionText == null)
                && psList3.size() <= 1) {
            ToastUtils.shortToast("请先填写会诊意见或上传会诊意见图片");
        } else {
            // This dialog is closed by hideDialog in both callbacks of the submit request.
            showDialog(Api.api_submitConsultOpinion);
            new UploadTasks().execute(zxConsultInfo);
        }
    }

    /**
     * OssUtils.upload is called once per image and its return value is used at once, so the whole
     * loop runs in doInBackground, off the main thread; the submit request is sent afterwards from
     * onPostExecute.
     */
    class UploadTasks extends AsyncTask {
        public UploadTasks() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ZxConsultInfo zxConsultInfo = (ZxConsultInfo) params[0];

            if (psList3 != null) {
                // Leaves out the last entry of psList3, where init() put the "insert" placeholder, so
                // only picked images are uploaded; a submit again after a failure starts afresh.
                zxConsultInfo.consultOpinionImgList.clear();
                // For example psList3 = [imgA, imgB, insert] gives subList(0, 2) = [imgA, imgB];
                // with only the placeholder it gives an empty list and nothing is uploaded.
                zxConsultInfo.consultOpinionImgList.addAll(psList3.subList(0, psList3.size() - 1));
            }
            for (int i = 0; i < zxConsultInfo.consultOpinionImgList.size(); i++) {
                // A new object replaces each entry instead of changing it, because the entries are
                // the same objects psList3 holds.
                ZxConsultOpinionImage ps = new ZxConsultOpinionImage();
                // The value OssUtils.upload returns for the local path is what gets submitted; the
                // grid keeps the local path.
                ps.consultOpinionImage = OssUtils.upload(
                        zxConsultInfo.consultOpinionImgList.get(i).consultOpinionImage, 2);
                zxConsultInfo.consultOpinionImgList.set(i, ps);
            }

            // Returns the same zxConsultInfo that was passed in, now holding the values returned
            // by the uploads.
            return zxConsultInfo;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            ZxConsultInfo zxConsultInfo = (ZxConsultInfo) o;
            // onPostExecute runs on the main thread, so the request and its callbacks can touch
            // the dialog and the activity.
            Api.api_submitConsultOpinion(zxConsultInfo,
                    new HttpHelper.Listener() {
                        @Override
                        public void onSuccess(JSONObject response)
                                throws JSONException {
                            // On success the dialog is closed, this screen finishes, and exit2 is
                            // called on the group this activity joined in onCreate.
                            hideDialog();
                            finish();
                            ExitApplication.getInstance().exit2();
                        }

                        @Override
                        public void onFail(String response) {
                            // On failure only the dialog closes; the user stays on the screen, and
                            // a new submit uploads every image again.
                            hideDialog();
                        }
                    });
        }
    }

    /**
     * Loads the case history for patientId and caseId, fills the text and voice fields from the
     * first record, and sorts its images into the two grids.
     */
    private void getPaCase() {
        showProgressLoading();
        Api.api_pacasehistoryFind(patientId, caseId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException {
                dismissProgressLoading();
                // Only the first record of the returned list is shown.
                List<PaCaseHistory> pp = GsonTools.jsonToT(jsonObject.getString("data"),
                        new TypeToken<List<PaCaseHistory>>() {
                        }.getType());
                // An empty list leaves every case field and both grids empty.
                if (pp.size() >= 1) {
                    paCaseHistory = pp.get(0);
                    ((OssTextView) findViewById(R.id.tv_symptom)).setTextOSS(paCaseHistory.symptomText);
                    ((OssTextView) findViewById(R.id.tv_process)).setTextOSS(paCaseHistory.processText);
                    ((OssTextView) findViewById(R.id.tv_diagnose)).setTextOSS(paCaseHistory.diacrisisText);
                    ((OssTextView) findViewById(R.id.tv_otherCheckText)).setTextOSS(paCaseHistory.otherCheckText);

                    VoiceLayout symptomVoice = (VoiceLayout) findViewById(R.id.btn_symptom);
                    VoiceLayout processVoice = (VoiceLayout) findViewById(R.id.btn_process);
                    VoiceLayout diagnose = (VoiceLayout) findViewById(R.id.btn_diagnose);

                    // Same isRecord(false) call the read-only opinion voice widget gets in init.
                    symptomVoice.isRecord(false);
                    processVoice.isRecord(false);
                    diagnose.isRecord(false);

                    symptomVoice.setOssPath(paCaseHistory.symptomSound);
                    processVoice.setOssPath(paCaseHistory.processSound);
                    diagnose.setOssPath(paCaseHistory.diacrisisSound);

                    // Entries are appended to the two lists, so the grids keep the server's order
                    // within each type.
                    if (paCaseHistory.casePsList != null) {
                        for (int i = 0; i < paCaseHistory.casePsList.size(); i++) {
                            PaCaseHistoryPs ps = paCaseHistory.casePsList.get(i);
                            if (ps.psType.equals("case")) {
                                psList.add(ps);
                            } else {
                                psList2.add(ps);
                            }
                        }
                    }

                    // Grids are resized only when they have entries; an empty one keeps its layout
                    // as it is.
                    if (psList.size() != 0) {
                        setGridView();
                    }

                    if (psList2.size() != 0) {
                        setGridView2();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                dismissProgressLoading();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The draft is saved only in editable mode, using the opposite of the read-only test in
        // init.
        super.onBackPressed();
        if (!isOut && zxConsultInfo.consultState.equals("5")){
            Consultation.put(zxConsultInfo.consultId, ((TextView) findViewById(R.id.et_consultation)).getText().toString());
        }

    }

    /**
     * Removes the entry at pos, then updates the hint and the grid width for the new size.
     */
    public void removeData(int pos) {
        psList3.remove(pos);
        setTishi();
        setGridView3();
    }

    /**
     * Inserts at pos; to keep the placeholder last, pos must be at most psList3.size() - 1.
     */
    public void setData(ZxConsultOpinionImage ps, int pos) {
        psList3.add(pos, ps);
        setTishi();
        setGridView3();
    }

    /**
     * Shows the hint only while the placeholder is the first entry, that is while no image has
     * been added; psList3 must not be empty here.
     */
    private void setTishi() {
        if (psList3.get(0).consultOpinionImage.equals("insert")) {
            findViewById(R.id.tv_tishi).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_tishi).setVisibility(View.GONE);
        }
    }

    /**
     * Each column gets 104 dp of width, of which 100 dp is the cell; with 3 images and density 2.0
     * the grid is 3 * 104 * 2 = 624 px wide and each cell is 200 px, all in one row of size
     * columns.
     */
    private void setGridView() {

        int size = psList.size();
        int length = 100;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * 104 * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        lv_ps.setLayoutParams(params);
        lv_ps.setColumnWidth(itemWidth);
        lv_ps.setHorizontalSpacing(2);
        lv_ps.setNumColumns(size);
        adapter.notifyDataSetChanged();

        ((TextView) findViewById(R.id.number_img2)).setText(" " + size + " 张");
    }

    /**
     * Same sizing as setGridView, applied to psList2 and its own count label.
     */
    private void setGridView2() {

        int size = psList2.size();
        int length = 100;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * 104 * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        lv_ps2.setLayoutParams(params);
        lv_ps2.setColumnWidth(itemWidth);
        lv_ps2.setHorizontalSpacing(2);
        lv_ps2.setNumColumns(size);
        adapter2.notifyDataSetChanged();

        ((TextView) findViewById(R.id.number_img3)).setText(" " + size + " 张");
    }

    /**
     * Same sizing for the opinion grid with no count label; in editable mode the placeholder takes
     * up a column too.
     */
    private void setGridView3() {

        int size = psList3.size();
        int length = 100;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * 104 * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        lv_ps3.setLayoutParams(params);
        lv_ps3.setColumnWidth(itemWidth);
        lv_ps3.setHorizontalSpacing(2);
        lv_ps3.setNumColumns(size);
        adapter3.notifyDataSetChanged();
    }
}
