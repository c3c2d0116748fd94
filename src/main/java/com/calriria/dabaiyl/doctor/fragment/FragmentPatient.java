/*
 * Shows the logged-in doctor's patients as a pull-to-refresh list that loads further pages when
 * scrolled to the bottom. The doctor can open a patient's case history, add a patient, or delete
 * one by long press. init wires the views and triggers the first load through reLoad, which, like
 * a pull-down, goes through onRefresh to set page to 1 and call getPatients. getPatients replaces
 * the list for page 1 and appends for later pages, taking total and page back from the server's
 * response. onScrollStateChanged uses total to decide whether another page exists, and a deletion
 * ends with onRefresh so the list is rebuilt from page one.
 */
package com.calriria.dabaiyl.doctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.PatientsAdapter;
import com.calriria.dabaiyl.doctor.base.BaseFragment;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.DcPatientDoctor;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.PaCaseHistoryActivity;
import com.calriria.dabaiyl.doctor.ui.PatientInsertActivity;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: (患者)
 * @used (MainActivity)
 */
public class FragmentPatient extends BaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener {
    private View view;
    private Context context;
    private SwipeRefreshLayout refresh;
    private List<DcPatientDoctor> patientList;
    private PatientsAdapter adapter;
    /**
     * 1-based page index sent to the server: reset by onRefresh, advanced by scrolling and
     * overwritten by each successful response.
     */
    private int page=1;
    /**
     * Page size sent with each request and used to compute the last page.
     */
    private int row=10;
    /**
     * Total patient count from the latest response.
     */
    private int total;
    private RelativeLayout loading;
    /**
     * Taken from the stored doctor in init and sent with every page request.
     */
    private int userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.activity_patients, null);
        context=getActivity();
        init();
        return view;
    }

    @Override
    public void reLoad() {
        onRefresh();
    }

    public void init(){
        DcDoctor doctor = GetSharedMessage.getDoctor();
        // The stored doctor is read once, so a later change to it is not picked up until the view
        // is recreated.
        userId = doctor.userId;
        patientList=new ArrayList<DcPatientDoctor>();
        adapter=new PatientsAdapter(context,patientList);
        ListView lv_patients= (ListView) view.findViewById(R.id.lv_patients);

        // The footer holds the loading row shown while another page is fetched; it also adds one
        // row to the ListView's count, which is why the click handlers compare position against
        // patientList.size().
        View footer = LayoutInflater.from(context).inflate(R.layout.layout_footer, null);
        loading= (RelativeLayout) footer.findViewById(R.id.pull_to_refresh_header);
        lv_patients.addFooterView(footer);
        loading.setVisibility(View.GONE);
        loading.setPadding(0,-loading.getHeight(),0,0);

        lv_patients.setAdapter(adapter);
        lv_patients.setOnItemClickListener(this);
        lv_patients.setOnItemLongClickListener(this);
        view.findViewById(R.id.btn_insert).setOnClickListener(this);

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refresh.setOnRefreshListener(this);

        lv_patients.setOnScrollListener(this);

        // reLoad leads to onRefresh, so the first request asks for page 1, and the progress
        // indicator stays up until the response or the failure dismisses it.
        showProgressLoading();
        reLoad();
    }

    @Override
    public void onRefresh() {
        page=1;
        getPatients();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so this fires when the list comes to rest with the footer
        // row visible at the bottom.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1){
            page++;
            // Ceiling of total divided by row: total 23 with row 10 gives 2 + 1 = 3 pages, and
            // total 20 gives exactly 2.
            int lastPage=total/row+(total%row>0?1:0);
            // Past the last page nothing is requested and the footer stays hidden; page keeps the
            // incremented value until the next response or refresh sets it again.
            if(page>lastPage){
                loading.setVisibility(View.GONE);
            }else{
                loading.setVisibility(View.VISIBLE);
                getPatients();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_insert){//添加
            startActivity(new Intent(context, PatientInsertActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击患者
        // the footer row has no entry in the list
        if (position >= patientList.size()) {
            return;
        }
        Intent intent=new Intent(context, PaCaseHistoryActivity.class);
        intent.putExtra("patientId", patientList.get(position).patientId);
        startActivity(intent);
    }

    public void getPatients(){
        Api.api_patients(userId,page, row, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissProgressLoading();
                try {
                    total = response.getInt("total");
                    // The server's page number replaces the local one, and the check below relies
                    // on it: only page 1 clears the list before appending.
                    page = response.getInt("page");
                    // An empty result swaps the list for the tv_null view and clears any
                    // previously shown patients.
                    if (total == 0) {
                        view.findViewById(R.id.tv_null).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.refresh).setVisibility(View.GONE);
                        refresh.setRefreshing(false);

                        patientList.clear();
                        adapter.notifyDataSetChanged();
                    }else{
                        view.findViewById(R.id.tv_null).setVisibility(View.GONE);
                        view.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                        String data=response.getString("data");
                        List<DcPatientDoctor> list=GsonTools.jsonToT(data,new TypeToken<List<DcPatientDoctor>>(){}.getType());
                        // For example, page 1 replaces the list with its first 10 rows, while page
                        // 2 appends the next 10 behind them.
                        if(page==1)patientList.clear();
                        patientList.addAll(list);
                        refresh.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                        loading.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, so the refresh spinner and footer keep
                    // their previous state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                dismissProgressLoading();
                refresh.setRefreshing(false);
                // A failed request empties the list and passes the response text to
                // MainActivity.jumpLogin.
                patientList.clear();
                adapter.notifyDataSetChanged();
                ((MainActivity)context).jumpLogin(response);
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A long press on the footer row is consumed without action.
        if (position >= patientList.size()) {
            return true;
        }
        // The id is captured before the dialog opens, so the deletion targets this patient even if
        // the list reloads while the dialog is showing.
        final Integer patientId = patientList.get(position).patientId;

        //删除该患者
        DialogUtils.showValidationDialog(context, "删除此患者？", new DialogUtils.MessageListener() {
            @Override
            public void onMessage(String msg) {
                delPatient(patientId);
            }
        });

        // Returning true consumes the long press, so it is not also delivered as an ordinary item
        // click.
        return true;
    }

    private void delPatient(Integer patientId) {
        showDialog(Api.api_dcDelPapatient);
        Api.api_dcDelPapatient(patientId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();
                ToastUtils.shortToast("删除成功");
                // Reloads from page 1, so the list is replaced rather than appended to.
                onRefresh();
            }

            @Override
            public void onFail(String response) {
                // On failure only the progress dialog is closed, and the list is left as it is.
                hideDialog();
            }
        });
    }
}
