/*
 * Shows the doctor's own outgoing online consultations in a paged, pull-to-refresh list filtered
 * by a status tab. init wires the views, takes the stored doctor's userId as the sender filter and
 * asks for page 1. Tab clicks, pull-to-refresh and scrolling to the bottom all change index or
 * page and then call getData. getData replaces the list when the reply reports page 1 and appends
 * to it otherwise. The reply's total decides how many pages exist. Clicking an item opens its
 * detail screen with the item passed in the intent.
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
import com.calriria.dabaiyl.doctor.ui.NewZxConsultActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.utils.GsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线问诊列表(发起的)
 */
public class FragmentZxConsultOut extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private Context context;
    private View view;

    /**
     * Shared with the adapter: getData changes this list in place and then calls
     * notifyDataSetChanged, so the reference must stay the same after init.
     */
    private List<ZxConsultInfo> infoList;
    private ZxConsultAdapter adapter;

    private SwipeRefreshLayout refresh; // 刷新
    private RelativeLayout loading;

    /**
     * Item count from the last successful reply, used to work out the last page; it is 0 until the
     * first reply arrives.
     */
    private int total;

    /**
     * Page numbers start at 1; a successful reply overwrites this with the page the server
     * reports.
     */
    private int page = 1; // 页码
    private int row = 10; // 行数

    /**
     * Passed to the adapter to mark this list as the sending side.
     */
    public static final boolean out = true; // 如果为true说明是发起的，否则是收的

    /**
     * Status filter sent with every request: the tabs set 5, 3 or 4, and the history tab sets -1;
     * setZxTab highlights the tab that matches.
     */
    private int index = 5; // 咨询状态

    /**
     * Set to the current doctor's userId in init; toDcId is never assigned here, so every request
     * passes null for it.
     */
    private Integer fromDcId = null; // 咨询的发起人
    private Integer toDcId = null; // 咨询的接收方

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_zxconsults, null);
        context = getActivity();

        init();

        return view;
    }

    @Override
    public void reLoad() {
        // An outside reload goes through onRefresh, so it always starts again from page 1.
        onRefresh();
    }

    public void init() {

        view.findViewById(R.id.btn_insert_zxconsult).setOnClickListener(this); // 插入一个在线咨询

        // init needs a stored doctor, because the result is used without a null check; its userId
        // becomes the sender for every request.
        DcDoctor doctor = GetSharedMessage.getDoctor();
        fromDcId = doctor.userId;
        infoList = new ArrayList<ZxConsultInfo>();
        adapter = new ZxConsultAdapter(context, infoList, out);
        ListView lv_zxconsult = (ListView) view.findViewById(R.id.lv_zxconsult);
        // 设置尾部
        View footer = LayoutInflater.from(context).inflate(R.layout.layout_footer, null);
        // The footer spinner starts hidden and collapsed by a negative top padding; it is shown
        // only while a later page is loading.
        loading = (RelativeLayout) footer.findViewById(R.id.pull_to_refresh_header);
        loading.setVisibility(View.GONE);
        loading.setPadding(0, -loading.getHeight(), 0, 0);
        // The footer is added before setAdapter, which older ListView versions require; it becomes
        // the last row of the list.
        lv_zxconsult.addFooterView(footer);

        lv_zxconsult.setAdapter(adapter);
        lv_zxconsult.setOnItemClickListener(this);

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        // 刷新
        refresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refresh.setOnRefreshListener(this);

        // 翻页
        lv_zxconsult.setOnScrollListener(this);
        // The first request goes out with the default index of 5, and the tabs are wired and tab 5
        // is highlighted afterwards.
        showProgressLoading();
        reLoad();
        setTabListener();
        setZxTab();
    }

    /**
     * Each tab sets its status and resets to page 1, so the reply clears the old rows; it then
     * repaints the highlight and reloads.
     */
    private void setTabListener() {
        view.findViewById(R.id.tv_zx_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 5;
                page = 1;
                setZxTab();
                getData();
            }
        });
        view.findViewById(R.id.tv_zx_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 3;
                page = 1;
                setZxTab();
                getData();
            }
        });
        view.findViewById(R.id.tv_zx_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 4;
                page = 1;
                setZxTab();
                getData();
            }
        });
        view.findViewById(R.id.tv_zx_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = -1;
                page = 1;
                setZxTab();
                getData();
            }
        });
    }

    /**
     * Every tab is first reset to the plain colour, then only the tab that matches index is
     * highlighted; an index with no case leaves all four plain.
     */
    private void setZxTab() {
        setZxTabBg();
        switch (index) {
            case 5:
                view.findViewById(R.id.tv_zx_5).setBackgroundResource(R.color.zx_tab);
                break;
            case 3:
                view.findViewById(R.id.tv_zx_3).setBackgroundResource(R.color.zx_tab);
                break;
            case 4:
                view.findViewById(R.id.tv_zx_4).setBackgroundResource(R.color.zx_tab);
                break;
            case -1:
                view.findViewById(R.id.tv_zx_history).setBackgroundResource(R.color.zx_tab);
                break;
        }
    }

    private void setZxTabBg() {
        view.findViewById(R.id.tv_zx_5).setBackgroundResource(R.color.zx_tab_bg);
        view.findViewById(R.id.tv_zx_3).setBackgroundResource(R.color.zx_tab_bg);
        view.findViewById(R.id.tv_zx_4).setBackgroundResource(R.color.zx_tab_bg);
        view.findViewById(R.id.tv_zx_history).setBackgroundResource(R.color.zx_tab_bg);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    /**
     * 滚动状态的改变
     *
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs only when scrolling stops with the last row in view; getCount includes the footer,
        // so with 10 items the count is 11 and the last position is 10.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            page++;
            // Rounds up: total 25 with row 10 gives 2 + 1 = 3 pages, and total 20 gives 2 + 0 = 2
            // pages.
            int lastPage = total / row + (total % row > 0 ? 1 : 0);
            // Past the last page the footer stays collapsed and no request is sent.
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

    /**
     * 滚动过来之后
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 子view的点击
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight onto infoList because the list has no header view; the footer row
        // has no entry in the list.
        if (position >= infoList.size()) {
            return;
        }
        // The item goes to ZxConsultInfoActivity as a Serializable under the key "zxConsultInfo".
        ZxConsultInfo info = infoList.get(position);
        Intent intent = new Intent(context, ZxConsultInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("zxConsultInfo", info);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getData() {
        showDialog(Api.api_zxconsultinfoList);
        Api.api_zxconsultinfoList(fromDcId, toDcId, index, null, page, row, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();
                dismissProgressLoading();
                try {
                    // Both values come from the reply, so the choice below between clearing and
                    // appending follows the server's page, not the requested one.
                    total = response.getInt("total");
                    page = response.getInt("page");
                    // With no results the empty-state view replaces the list container, and old
                    // rows are cleared so none of them survive a tab switch.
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

                        // The "data" string is parsed by Gson into a list of ZxConsultInfo.
                        List<ZxConsultInfo> zxConsultInfos = GsonTools.jsonToT(
                                data, new TypeToken<List<ZxConsultInfo>>() {
                                }.getType());
                        // Page 1 replaces the contents and later pages append, so a tab switch or
                        // refresh never mixes in rows from the earlier query.
                        if (page == 1) {
                            infoList.clear();
                        }
                        infoList.addAll(zxConsultInfos);
                        refresh.setRefreshing(false);
                        // The footer collapses again once a page has been added.
                        loading.setVisibility(View.GONE);
                        loading.setPadding(0, -loading.getHeight(), 0, 0);

                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; the dialogs were already hidden above, but
                    // the list is left as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String str) {
                // On failure every loading indicator is stopped and the list is emptied, then the
                // message goes to the host's jumpLogin; the host activity must be a MainActivity
                // for that cast.
                hideDialog();
                dismissProgressLoading();
                refresh.setRefreshing(false);

                infoList.clear();
                adapter.notifyDataSetChanged();
                ((MainActivity)context).jumpLogin(str);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the insert button is handled; it opens NewZxConsultActivity.
        int id = view.getId();
        switch (id) {
            case R.id.btn_insert_zxconsult: // 插入一个在线咨询
                startActivity(new Intent(context, NewZxConsultActivity.class));
                break;
            default:
                break;
        }
    }

}
