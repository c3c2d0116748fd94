/*
 * Shows a paged, filterable list of doctors fetched from the server, and opens a detail screen
 * when a row is tapped. Filter choices (province, city, department group, department, title) are
 * stored as view tags, and the search text sits in et_search; getDoctors reads all of them fresh
 * on every request. onRefresh restarts from page 1, while scrolling to the footer advances the
 * page and appends rows. Every filter pick or clear ends in onRefresh, and the address and
 * department pickers chain a second dialog whose options depend on the first choice.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.DcDoctorAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.db.AddressDao;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.dialog.AddressDialog;
import com.calriria.dabaiyl.doctor.dialog.DicDialog;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生团队--医生
 */
public class DcDoctorActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private SysDicDao dicDao;
    private AddressDao addressDao;
    private SwipeRefreshLayout refresh;
    private DcDoctorAdapter adapter;
    /**
     * Backing list shared with the adapter and changed in place, so each change must be followed
     * by notifyDataSetChanged.
     */
    private List<DcDoctor> doctorList;
    /**
     * Footer spinner, visible only while a further page is being fetched.
     */
    private RelativeLayout loading;
    private Context context;
    /**
     * Current 1-based page: reset by onRefresh, incremented on scroll, then overwritten by the
     * page number the server sends back.
     */
    private int page = 1;
    /**
     * Number of matching doctors last reported by the server; with row it gives the last page.
     */
    private int total;
    /**
     * Page size sent with every request.
     */
    private int row = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors);
        // Keeps the keyboard closed on entry even though the search field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ExitApplication.getInstance().addActivity2(this);
        init();
    }

    public void init() {
        setToolbar("大白医生");
        context = this;
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.ll_dep).setOnClickListener(this);
        findViewById(R.id.ll_workTitle).setOnClickListener(this);
        findViewById(R.id.img_clean_et).setOnClickListener(this);
        findViewById(R.id.img_clean_address).setOnClickListener(this);
        findViewById(R.id.img_clean_dep).setOnClickListener(this);
        findViewById(R.id.img_clean_worktitle).setOnClickListener(this);

        // Each clear button starts hidden and is shown only once its filter holds a value.
        findViewById(R.id.img_clean_et).setVisibility(View.GONE);
        findViewById(R.id.img_clean_address).setVisibility(View.GONE);
        findViewById(R.id.img_clean_dep).setVisibility(View.GONE);
        findViewById(R.id.img_clean_worktitle).setVisibility(View.GONE);

        addressDao = new AddressDao(context);
        dicDao = DoctorApplication.getDicDao();
        // The list must exist before the adapter is built, because the adapter is given this same
        // list instance.
        doctorList = new ArrayList<>();
        adapter = new DcDoctorAdapter(context, doctorList);
        ListView lv_doctors = (ListView) findViewById(R.id.lv_doctors);
        //更多加载
        View footer = LayoutInflater.from(context).inflate(R.layout.layout_footer, null);
        loading = (RelativeLayout) footer.findViewById(R.id.pull_to_refresh_header);
        // The footer is added before setAdapter, which older platform versions require.
        lv_doctors.addFooterView(footer);
        loading.setVisibility(View.GONE);
        loading.setPadding(0, -loading.getHeight(), 0, 0);
        lv_doctors.setAdapter(adapter);
        lv_doctors.setOnItemClickListener(this);

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refresh.setOnRefreshListener(this);

        lv_doctors.setOnScrollListener(this);

        // First load; the progress overlay is dismissed in both the success and failure callbacks
        // of getDoctors.
        showProgressLoading();
        onRefresh();

        findViewById(R.id.tv_search).setOnClickListener(this);
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button for the search text follows whether the field is empty.
                if (!s.toString().equals("")) {
                    findViewById(R.id.img_clean_et).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.img_clean_et).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Emptying the text and reloading drops the text filter at once.
            case R.id.img_clean_et:
                ((EditText) findViewById(R.id.et_search)).setText("");
                onRefresh();
                break;
            // Typing alone never reloads; the text filter applies only when search is tapped.
            case R.id.tv_search:
                onRefresh();
                break;
            case R.id.ll_address:
                showProvinceDialog();
                break;
            case R.id.img_clean_address:
                // Tags are cleared along with the labels because getDoctors sends the tags, so
                // province and city go out as null.
                findViewById(R.id.tv_province).setTag(null);
                findViewById(R.id.tv_city).setTag(null);
                findViewById(R.id.tv_town).setTag(null);
                ((TextView) findViewById(R.id.tv_province)).setText("");
                ((TextView) findViewById(R.id.tv_city)).setText("");
                ((TextView) findViewById(R.id.tv_town)).setText("");
                findViewById(R.id.img_clean_address).setVisibility(View.GONE);
                onRefresh();
                break;
            case R.id.ll_dep:
                showWorkBigDepDialog();
                break;
            case R.id.img_clean_dep:
                // Clears both department group and department, which are sent as null on the
                // reload below.
                findViewById(R.id.tv_workBigDep).setTag(null);
                findViewById(R.id.tv_dep).setTag(null);
                ((TextView) findViewById(R.id.tv_workBigDep)).setText("");
                ((TextView) findViewById(R.id.tv_dep)).setText("");
                findViewById(R.id.img_clean_dep).setVisibility(View.GONE);
                onRefresh();
                break;
            case R.id.ll_workTitle:
                showTitleDialog();
                break;
            case R.id.img_clean_worktitle:
                // Clearing the title tag drops the title filter from the next request.
                findViewById(R.id.tv_workTitle).setTag(null);
                ((TextView) findViewById(R.id.tv_workTitle)).setText("");
                findViewById(R.id.img_clean_worktitle).setVisibility(View.GONE);
                onRefresh();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the footer row has no entry in the list
        if (position >= doctorList.size()) {
            return;
        }
        Intent intent = new Intent(context, DcDoctorInfoActivity.class);
        intent.putExtra("type", "doctor");
        // The list has no header row, so the position is the index into doctorList.
        intent.putExtra("userId", doctorList.get(position).userId);
        startActivity(intent);
    }


    @Override
    public void onRefresh() {
        // Every refresh starts again from page 1, which makes onSuccess replace the rows instead
        // of appending.
        page = 1;
        getDoctors();
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // 停止滚动且已滚动到列表底部时加载下一页
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
            // The page is advanced before the bound check below.
            page++;
            // Ceiling of total / row, e.g. total 23 and row 10 gives 2 + 1 = 3; scrolling past
            // page 3 makes page 4, which stops here without a request. With total 0 the last page
            // is 0, so nothing further loads.
            int lastPage = total / row + (total % row > 0 ? 1 : 0);
            if (page > lastPage) {
                loading.setVisibility(View.GONE);
                return;
            }
            // 加载数据
            loading.setVisibility(View.VISIBLE);
            getDoctors();
        }
    }


    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    public void getDoctors() {
        // Tags hold codes picked in the dialogs and are null when unset or cleared; they are
        // passed to the request as they are.
        String province = (String) findViewById(R.id.tv_province).getTag();
        String city = (String) findViewById(R.id.tv_city).getTag();
        String workBigDep = (String) findViewById(R.id.tv_workBigDep).getTag();
        String workDep = (String) findViewById(R.id.tv_dep).getTag();
        String workTitle = (String) findViewById(R.id.tv_workTitle).getTag();
        String queryStr = DicUtils.getString(((EditText) findViewById(R.id.et_search)).getText());

        Api.api_dcdoctors(queryStr, province, city, workBigDep, workDep, workTitle, page, row, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissProgressLoading();
                try {
                    // Page comes from the response, so the next scroll counts on from what the
                    // server returned.
                    total = response.getInt("total");
                    page = response.getInt("page");
                    // An empty result hides the list, shows tv_null and also removes rows from an
                    // earlier result.
                    if (total == 0) {
                        findViewById(R.id.tv_null).setVisibility(View.VISIBLE);
                        findViewById(R.id.refresh).setVisibility(View.GONE);
                        refresh.setRefreshing(false);
                        loading.setVisibility(View.GONE);
                        doctorList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        findViewById(R.id.tv_null).setVisibility(View.GONE);
                        findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                        String data = response.getString("data");
                        List<DcDoctor> list = GsonTools.jsonToT(data, new TypeToken<List<DcDoctor>>() {
                        }.getType());
                        // Page 1 replaces the rows; later pages are appended.
                        if (page == 1) doctorList.clear();
                        doctorList.addAll(list);
                        refresh.setRefreshing(false);
                        loading.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                // On failure the list is emptied rather than keeping old rows, and both spinners
                // stop.
                dismissProgressLoading();
                refresh.setRefreshing(false);
                loading.setVisibility(View.GONE);
                doctorList.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void showTitleDialog() {
        // Options come from dictionary code "22"; the chosen id becomes the title filter and
        // triggers a reload.
        DicDialog dicDialog = new DicDialog(context, "22", dicDao.getDicSon("22"), new DicDialog.DicListener() {
            @Override
            public void onDic(SysDicSon son) {
                findViewById(R.id.tv_workTitle).setTag(son.id);
                ((TextView) findViewById(R.id.tv_workTitle)).setText(son.text);
                findViewById(R.id.img_clean_worktitle).setVisibility(View.VISIBLE);
                onRefresh();
            }
        });
        dicDialog.show();

    }

    private void showDepDialog(String title) {

        // Department options depend on the group code stored on tv_workBigDep; with no group
        // chosen, no dialog opens.
        String workBigDepCode = (String) findViewById(R.id.tv_workBigDep).getTag();
        if (workBigDepCode != null) {
            List<SysDicSon> depList = dicDao.getDicSon(workBigDepCode);
            DicDialog dicDialog = new DicDialog(context, title, depList, new DicDialog.DicListener() {
                @Override
                public void onDic(SysDicSon son) {
                    findViewById(R.id.tv_dep).setTag(son.id);
                    ((TextView) findViewById(R.id.tv_dep)).setText(son.text);
                    findViewById(R.id.img_clean_dep).setVisibility(View.VISIBLE);
                    onRefresh();
                }
            });
            dicDialog.show();
        }
    }

    private void showWorkBigDepDialog() {
        // Picking a group clears any earlier department and opens the department dialog at once;
        // the reload and the clear button wait until a department is chosen.
        DicDialog dicDialog = new DicDialog(context, "1", dicDao.getDicSon("1"), new DicDialog.DicListener() {
            @Override
            public void onDic(SysDicSon son) {
                findViewById(R.id.tv_workBigDep).setTag(son.id);
                ((TextView) findViewById(R.id.tv_workBigDep)).setText(son.text);
                findViewById(R.id.tv_dep).setTag(null);
                ((TextView) findViewById(R.id.tv_dep)).setText(null);
                // showDepDialog reads the group code from the tag set just above, and son.id is
                // used only as the dialog title.
                showDepDialog(son.id);
            }
        });
        dicDialog.show();
    }

    private void showCityDialog() {
        // City options depend on the chosen province code; picking a city clears the town, shows
        // the clear button and reloads.
        String provinceCode = (String) findViewById(R.id.tv_province).getTag();
        if (provinceCode != null) {
            List<Map<String, String>> cityList = addressDao.initCityList(provinceCode);

            AddressDialog dialog = new AddressDialog(context, 1, cityList, new AddressDialog.AddressListener() {
                @Override
                public void onAddress(String address, String addressCode) {
                    findViewById(R.id.tv_city).setTag(addressCode);
                    ((TextView) findViewById(R.id.tv_city)).setText(address);
                    findViewById(R.id.tv_town).setTag(null);
                    ((TextView) findViewById(R.id.tv_town)).setText(null);
                    findViewById(R.id.img_clean_address).setVisibility(View.VISIBLE);
                    onRefresh();
                }
            });
            dialog.show();
        }
    }

    private void showProvinceDialog() {
        // Picking a province clears city and town and then opens the city dialog; no reload
        // happens until a city is chosen.
        List<Map<String, String>> provinceList = addressDao.initProvinceList();
        AddressDialog dialog = new AddressDialog(context, 0, provinceList, new AddressDialog.AddressListener() {
            @Override
            public void onAddress(String address, String addressCode) {
                findViewById(R.id.tv_province).setTag(addressCode);
                ((TextView) findViewById(R.id.tv_province)).setText(address);

                findViewById(R.id.tv_city).setTag(null);
                ((TextView) findViewById(R.id.tv_city)).setText(null);
                findViewById(R.id.tv_town).setTag(null);
                ((TextView) findViewById(R.id.tv_town)).setText(null);

                showCityDialog();
            }
        });
        dialog.show();
    }

}
