/*
 * Shows the logged-in doctor's patients as a paged list that loads ten rows per request. init
 * builds the list with a footer progress row and calls getPatients, whose callback either shows an
 * empty message or appends the page to patientList, except that page 1 replaces the list. Swiping
 * down resets page to 1. Stopping a scroll with the footer in view advances page and fetches again
 * until the last page worked out from total. Deleting a patient after a long press reloads from
 * page 1, and tapping a row opens that patient's case history.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.PatientsAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.DcPatientDoctor;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private Context context;

    /**
     * 1-based page number sent to the server; the success callback overwrites it with the page the
     * response reports.
     */
    private int page = 1;
    /**
     * Rows per request, and also the divisor onScrollStateChanged uses to work out the last page.
     */
    private int row = 10;
    /**
     * Total patient count from the last successful response; 0 until one arrives.
     */
    private int total;
    /**
     * Id of the logged-in doctor, read once in init and sent with every patient request.
     */
    private int userId;
    /**
     * Backing list shared with the adapter, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<DcPatientDoctor> patientList;
    private PatientsAdapter adapter;

    private SwipeRefreshLayout refresh;
    /**
     * Progress row inside the list footer, made visible only while a further page is being
     * fetched.
     */
    private RelativeLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patientlist);
        ExitApplication.getInstance().addActivity2(this);
        this.context = this;
        init();
    }

    /**
     * The adapter is built around patientList before any data arrives, so later loads fill that
     * same list object in place.
     */
    public void init() {
        setToolbar("患者列表");
        DcDoctor doctor = GetSharedMessage.getDoctor();
        userId = doctor.userId;
        patientList = new ArrayList<>();
        adapter = new PatientsAdapter(context, patientList);
        ListView lv_patients = (ListView) findViewById(R.id.lv_patients);

        // 给listview添加底部加载提示布局
        View footer = LayoutInflater.from(context).inflate(R.layout.layout_footer, null);
        loading = (RelativeLayout) footer.findViewById(R.id.pull_to_refresh_header);
        // The footer is one extra row after the patients, which onItemClick, onItemLongClick and
        // onScrollStateChanged all allow for.
        lv_patients.addFooterView(footer);
        loading.setVisibility(View.GONE);
        loading.setPadding(0, -loading.getHeight(), 0, 0);
        lv_patients.setAdapter(adapter);
        lv_patients.setOnItemClickListener(this);
        lv_patients.setOnItemLongClickListener(this);
        findViewById(R.id.btn_insert).setOnClickListener(this);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refresh.setOnRefreshListener(this);
        lv_patients.setOnScrollListener(this);
        // The first page loads behind a full-screen progress indicator that both callbacks of
        // getPatients dismiss.
        showProgressLoading();
        getPatients();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the footer row has no entry in the list
        if (position >= patientList.size()) {
            return;
        }
        Intent intent = new Intent(context, PaCaseHistoryActivity.class);
        intent.putExtra("patientId", patientList.get(position).patientId);
        startActivity(intent);
    }

    //用户下获取患者信息
    public void getPatients() {
        Api.api_patients(userId, page, row, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissProgressLoading();
                try {
                    total = response.getInt("total");
                    page = response.getInt("page");
                    // A zero total hides the whole refresh layout, shows the tv_null message, and
                    // clears any rows left from earlier loads.
                    if (total == 0) {
                        findViewById(R.id.tv_null).setVisibility(View.VISIBLE);
                        findViewById(R.id.refresh).setVisibility(View.GONE);
                        refresh.setRefreshing(false);
                        patientList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        findViewById(R.id.tv_null).setVisibility(View.GONE);
                        findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                        String data = response.getString("data");
                        // data holds a JSON array of rows, parsed by Gson into patient entities.
                        List<DcPatientDoctor> list = GsonTools.jsonToT(data, new TypeToken<List<DcPatientDoctor>>() {
                        }.getType());
                        // Page 1 means a first load or a pull-to-refresh, so old rows are dropped;
                        // later pages are appended, e.g. page 2 adds rows 11 to 20 after the first
                        // ten.
                        if (page == 1) {
                            patientList.clear();
                        }
                        patientList.addAll(list);
                        refresh.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                        loading.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                // Any failure empties the list and hands the response text to jumpLogin from the
                // base activity.
                dismissProgressLoading();
                refresh.setRefreshing(false);
                patientList.clear();
                adapter.notifyDataSetChanged();
                jumpLogin(response);
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A long press on the footer row is consumed without opening a dialog.
        if (position >= patientList.size()) {
            return true;
        }
        // The id is captured now, because the list can change before the user confirms the dialog.
        final Integer patientId = patientList.get(position).patientId;
        DialogUtils.showValidationDialog(context, "删除此患者？", new DialogUtils.MessageListener() {
            @Override
            public void onMessage(String msg) {
                delPatient(patientId);
            }
        });
        return true;
    }

    //删除一个患者
    private void delPatient(Integer patientId) {
        showDialog(Api.api_dcDelPapatient);
        Api.api_dcDelPapatient(patientId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();
                ToastUtils.shortToast("删除成功");
                // After a delete the whole list is reloaded from page 1 rather than removing the
                // row locally.
                onRefresh();
            }

            @Override
            public void onFail(String response) {
                hideDialog();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the success callback clear the list before adding the fresh
        // rows.
        page = 1;
        getPatients();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so the last visible position equals getCount() - 1 only
        // when the footer row is on screen and scrolling has stopped.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            page += 1;
            // Rounds up: with total 23 and row 10, last_page is 2 + 1 = 3, so when page reaches 4
            // the footer is hidden and no request is sent.
            int last_page = total / row + (total % row > 0 ? 1 : 0);
            if (page > last_page) {
                loading.setVisibility(View.GONE);
            } else {
                loading.setVisibility(View.VISIBLE);
                getPatients();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_insert:
                startActivity(new Intent(context, PatientInsertActivity.class));
                break;
        }
    }
}
