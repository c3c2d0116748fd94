/*
 * Lists the case histories of the patient whose id comes from the patientId extra, under a header
 * with that patient's picture, name, age, gender and phone. Two requests run on their own:
 * getPaPatient fills the header and the patient field once from init, while getPaCaseHistorys
 * reloads the list in onStart, so the list refreshes each time the screen becomes visible again.
 * The type extra, "this" when absent, goes to the adapter and to each opened record; "zxconsult"
 * also hides the insert button and tv_info2. A tap opens a record in PatientInfoActivity; a long
 * press asks for confirmation, deletes on the server, then drops the row locally by position.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.PaCaseHistoryAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistory;
import com.calriria.dabaiyl.doctor.entity.PaPatient;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DateUtils;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaCaseHistoryActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {
    private Boolean isList = true;
    private int patientId;
    private String type;
    private Context context;
    private PaPatient patient;
    private SysDicDao dicDao;
    private PaCaseHistoryAdapter adapter;
    private List<PaCaseHistory> paCaseHistoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacasehistory);
        // Registers with the ExitApplication singleton; PaCaseHistoryInsertActivity calls exit2 on
        // the same singleton after saving a case for a consult.
        ExitApplication.getInstance().addActivity2(this);
        init();
    }

    public void init() {
        setToolbar(R.string.pacasehistorys);
        context = this;
        dicDao = new SysDicDao(context);
        Intent intent = getIntent();
        // 0 when the extra is missing; both requests are still sent with that id.
        patientId = intent.getIntExtra("patientId", 0);
        type = intent.getStringExtra("type");
        if (type == null)
            type = "this";
        if (type.equals("zxconsult")) {
            findViewById(R.id.btn_insert).setVisibility(View.GONE);
            findViewById(R.id.tv_info2).setVisibility(View.GONE);
        }
        // The patient header loads asynchronously. Until it returns a patient, patient is null and
        // the insert button opens nothing.
        getPaPatient();
        paCaseHistoryList = new ArrayList<>();
        // The adapter gets this same list, which later loads clear and refill in place.
        adapter = new PaCaseHistoryAdapter(context, paCaseHistoryList, dicDao, type);
        ListView lv_historys = (ListView) findViewById(R.id.lv_historys);
        lv_historys.setEmptyView(findViewById(R.id.tv_null));
        lv_historys.setAdapter(adapter);
        lv_historys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, PatientInfoActivity.class);
                // Values are read from the row at tap time, plus this screen's type.
                intent.putExtra("patientId", paCaseHistoryList.get(position).patientId);
                intent.putExtra("caseId", paCaseHistoryList.get(position).caseId);
                intent.putExtra("consultState", paCaseHistoryList.get(position).consultState);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        lv_historys.setOnItemLongClickListener(this);
        findViewById(R.id.btn_insert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patient == null) return;
                Intent intent = new Intent(context, PaCaseHistoryInsertActivity.class);
                intent.putExtra("patient", patient);
                startActivity(intent);
            }
        });
    }

    private void getPaPatient() {
        showProgressLoading();
        Api.api_papatientFind(patientId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject obj) throws JSONException {
                dismissProgressLoading();
                List<PaPatient> patientList = GsonTools.jsonToT(obj.getString("data"), new TypeToken<List<PaPatient>>() {
                }.getType());
                // An empty data array leaves the header as laid out and patient null, so the
                // insert button stays inert.
                if (patientList.size() >= 1) {
                    patient = patientList.get(0);
                    // "1" picks ic_picture; any other value picks ic_picture_girl.
                    if (patient.patientSexId.equals("1"))
                        ((ImageView) findViewById(R.id.img_head)).setImageResource(R.mipmap.ic_picture);
                    else
                        ((ImageView) findViewById(R.id.img_head)).setImageResource(R.mipmap.ic_picture_girl);
                    String info = "姓名：" + DicUtils.isNull(patient.patientName) + "   " + DateUtils.getAge(patient.patientBirthDate) + "岁\n" +
                            "性别：" + DicUtils.getGender(patient.patientSexId) + "\n" +
                            "手机：" + DicUtils.isNull(patient.patientTel);
                    ((TextView) findViewById(R.id.tv_info)).setText(info);
                }
            }

            @Override
            public void onFail(String fail) {
                dismissProgressLoading();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The record is captured at the press, so the dialog callback deletes that caseId with its
        // cuser.
        final PaCaseHistory paCaseHistory = paCaseHistoryList.get(position);
        DialogUtils.showValidationDialog(context, "删除此病历？", new DialogUtils.MessageListener() {
            @Override
            public void onMessage(String msg) {
                delCase(paCaseHistory.caseId, paCaseHistory.cuser, position);
            }
        });
        // Returning true consumes the long press, so the item click does not also fire.
        return true;
    }

    /**
     * On success the row at postion is removed locally without a reload; on failure only the
     * dialog closes and the row stays.
     */
    private void delCase(Integer caseId, String cuser, final int postion) {
        showDialog(Api.api_dcDelPapatient);
        Api.api_paCaseHistoryDelete(caseId, cuser, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject obj) throws JSONException {
                hideDialog();
                paCaseHistoryList.remove(postion);
                adapter.notifyDataSetChanged();
                ToastUtils.shortToast("删除成功");
            }

            @Override
            public void onFail(String nessage) {
                hideDialog();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        getPaCaseHistorys();
    }

    public void getPaCaseHistorys() {
        Api.api_pacasehistorys(patientId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject obj) {
                // A missing data field lands in the catch and leaves the current rows untouched.
                try {
                    String data = obj.getString("data");
                    List<PaCaseHistory> list = GsonTools.jsonToT(data, new TypeToken<List<PaCaseHistory>>() {
                    }.getType());
                    paCaseHistoryList.clear();
                    paCaseHistoryList.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String fail) {
                // A failed request empties the list, so tv_null shows instead of old rows.
                paCaseHistoryList.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Null until getPaPatient has received at least one patient.
     */
    public PaPatient getPatient() {
        return patient;
    }
}
