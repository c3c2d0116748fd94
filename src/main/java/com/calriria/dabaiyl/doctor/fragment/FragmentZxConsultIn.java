/*
 * Lists consultations addressed to the current doctor, paged, with pull-to-refresh, load-more when
 * scrolled to the bottom, and four filter tabs. Each tab sets index to 5, 3, 4 or -1, resets page
 * to 1, highlights itself and refetches. getData sends the filter, page and page size; the reply
 * either shows the empty view or replaces (page 1) or extends the list. page, total and index are
 * shared by the refresh, scroll and tab handlers, and the page in each reply overwrites the local
 * counter. Tapping a row opens the detail screen with that consultation.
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
import com.calriria.dabaiyl.doctor.adapter.ZxConsultAdapter;
import com.calriria.dabaiyl.doctor.base.BaseFragment;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.utils.GsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的咨询页面
 */
public class FragmentZxConsultIn extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private Context context;
    private View view;
    private ZxConsultAdapter adapter;
    private List<ZxConsultInfo> infoList;
    private SwipeRefreshLayout refresh;

    /**
     * Passed to the list request as null; it is never assigned in this class.
     */
    private Integer fromDcId = null;
    /**
     * Set in init to the cached doctor's user id.
     */
    private Integer toDcId = null;
    /**
     * One-based page number of the last request, overwritten by the server's reply.
     */
    private int page = 1;
    /**
     * Page size, also used to compute the last page number.
     */
    private int row = 10;
    /**
     * Total row count reported by the server; load-more uses it to stop.
     */
    private int total;
    /**
     * Current filter, starting at 5; setZxTab in init highlights the matching tab.
     */
    private int index = 5;
    /**
     * Passed to the adapter as its mode flag.
     */
    public static final boolean in = false;
    /**
     * Footer spinner, shown only while another page loads.
     */
    private RelativeLayout loading;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_zxconsults, null);
        context = getActivity();
        init();
        return view;
    }

    @Override
    public void reLoad() {
        onRefresh();
    }

    /**
     * 描述：初始化
     */
    public void init() {
        // The add button in the shared layout is hidden on this screen.
        view.findViewById(R.id.btn_insert_zxconsult).setVisibility(View.GONE);//隐藏加号
        DcDoctor doctor = GetSharedMessage.getDoctor();
        toDcId = doctor.userId;
        infoList = new ArrayList<ZxConsultInfo>();
        // The adapter holds the same list instance, so clearing or adding to infoList and then
        // calling notifyDataSetChanged updates the view.
        adapter = new ZxConsultAdapter(context, infoList, in);
        ListView lv_zxconsult = (ListView) view.findViewById(R.id.lv_zxconsult);
        View footer = LayoutInflater.from(context).inflate(R.layout.layout_footer, null);
        loading = (RelativeLayout) footer.findViewById(R.id.pull_to_refresh_header);
        loading.setVisibility(View.GONE);
        // A negative top padding equal to its height pulls the hidden footer out of sight; the
        // same pair of calls hides it again later.
        loading.setPadding(0, -loading.getHeight(), 0, 0);
        // The footer is added before setAdapter, which older platform versions require.
        lv_zxconsult.addFooterView(footer);
        lv_zxconsult.setAdapter(adapter);
        lv_zxconsult.setOnItemClickListener(this);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refresh.setOnRefreshListener(this);
        lv_zxconsult.setOnScrollListener(this);
        // The progress indicator is dismissed in both getData callbacks.
        showProgressLoading();
        // The first load goes through onRefresh, so it starts at page 1.
        reLoad();
        setTabListener();
        setZxTab();
    }

    /**
     * 描述：下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the reply replace the list instead of extending it.
        page = 1;
        getData();
    }

    /**
     * 描述：上拉加载更多
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count includes the footer, so this fires when the footer row is visible and
        // scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // page is raised before the check and stays raised when no more pages exist, until a
            // refresh or tab tap resets it.
            page++;
            // Ceiling of total over row: total 23 and row 10 give 2 + 1 = 3 pages; total 0 gives
            // 0, so nothing more loads.
            int lastPage = total / row + (total % row > 0 ? 1 : 0);
            if (page > lastPage) {
                loading.setVisibility(View.GONE);
                loading.setPadding(0, -loading.getHeight(), 0, 0);
            } else {
                loading.setVisibility(View.VISIBLE);
                loading.setPadding(0, 0, 0, 0);
                getData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position,
                            long id) {
        // the footer row has no entry in the list
        if (position >= infoList.size()) {
            return;
        }
        // Positions match list indexes because the list has no header and the footer sits after
        // every entry.
        ZxConsultInfo info = infoList.get(position);
        Intent intent = new Intent(context, ZxConsultInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("zxConsultInfo", info);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 描述：获取数据
     */
    private void getData() {
        showDialog(Api.api_zxconsultinfoList);
        // The fourth argument is passed as null.
        Api.api_zxconsultinfoList(fromDcId, toDcId, index, null, page, row, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();
                dismissProgressLoading();
                try {
                    // total and page are read from the reply; the server's page overwrites the
                    // local counter.
                    total = response.getInt("total");
                    page = response.getInt("page");
                    // An empty result hides the whole refresh layout and shows the empty-view text
                    // until a later fetch returns rows.
                    if (total == 0) {
                        view.findViewById(R.id.tv_null).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.refresh).setVisibility(View.GONE);
                        refresh.setRefreshing(false);
                        infoList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        view.findViewById(R.id.tv_null).setVisibility(View.GONE);
                        view.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                        String data = response.getString("data");
                        List<ZxConsultInfo> zxConsultInfos = GsonTools.jsonToT(data,
                                new TypeToken<List<ZxConsultInfo>>() {
                                }.getType());
                        // Page 1 replaces the list; later pages are appended.
                        if (page == 1) {
                            infoList.clear();
                        }
                        infoList.addAll(zxConsultInfos);
                        refresh.setRefreshing(false);
                        loading.setVisibility(View.GONE);
                        loading.setPadding(0, -loading.getHeight(), 0, 0);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A missing key ends processing with the error only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                hideDialog();
                dismissProgressLoading();
                refresh.setRefreshing(false);
                // On failure the list is emptied before jumpLogin handles the response.
                infoList.clear();
                adapter.notifyDataSetChanged();
                ((MainActivity) context).jumpLogin(response);
            }
        });
    }

    /**
     * 描述：设置接听筛选index条件
     */
    private void setTabListener() {
        // Each tab sets its filter value, resets to page 1, moves the highlight and refetches.
        view.findViewById(R.id.tv_zx_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 5;
                page = 1;
                setZxTab();
                getData();
            }
        });
        view.findViewById(R.id.tv_zx_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 3;
                page = 1;
                setZxTab();
                getData();
            }
        });
        view.findViewById(R.id.tv_zx_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 4;
                page = 1;
                setZxTab();
                getData();
            }
        });
        view.findViewById(R.id.tv_zx_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = -1;
                page = 1;
                setZxTab();
                getData();
            }
        });
    }

    /**
     * 描述：设置index条件
     */
    private void setZxTab() {
        setZxTabBg();
        // Only the tab matching index is highlighted; an index of any other value leaves every tab
        // in the plain color.
        switch (index) {
            case 3:
                view.findViewById(R.id.tv_zx_3).setBackgroundResource(R.color.zx_tab);
                break;
            case 4:
                view.findViewById(R.id.tv_zx_4).setBackgroundResource(R.color.zx_tab);
                break;
            case 5:
                view.findViewById(R.id.tv_zx_5).setBackgroundResource(R.color.zx_tab);
                break;
            case -1:
                view.findViewById(R.id.tv_zx_history).setBackgroundResource(R.color.zx_tab);
                break;
        }
    }

    /**
     * 描述：清除所有index条件
     */
    private void setZxTabBg() {
        // Puts every tab back to the plain color before setZxTab highlights one.
        view.findViewById(R.id.tv_zx_5).setBackgroundResource(R.color.zx_tab_bg);
        view.findViewById(R.id.tv_zx_3).setBackgroundResource(R.color.zx_tab_bg);
        view.findViewById(R.id.tv_zx_4).setBackgroundResource(R.color.zx_tab_bg);
        view.findViewById(R.id.tv_zx_history).setBackgroundResource(R.color.zx_tab_bg);
    }
}
