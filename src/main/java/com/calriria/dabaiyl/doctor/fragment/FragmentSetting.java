/*
 * Shows the logged-in doctor's profile summary, review status and three order-acceptance toggles,
 * and sends taps on the settings rows to other screens. setData paints the header text, status
 * badge and toggle icons from the doctor cached in GetSharedMessage. reLoad fetches login data
 * from the server, stores the doctor and config back into GetSharedMessage, then calls setData
 * again. Tapping a toggle flips that flag on the local doctor and sends all three flags to the
 * server; on success the server's copy replaces the cache and the icons are repainted. The exit
 * button, once confirmed, logs out and returns to the login screen.
 */
package com.calriria.dabaiyl.doctor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseFragment;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.entity.SysLoginRet;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.ui.AccountActivity;
import com.calriria.dabaiyl.doctor.ui.BasicInformationActivity;
import com.calriria.dabaiyl.doctor.ui.ConsultPriceUpdActivity;
import com.calriria.dabaiyl.doctor.ui.CouponActivity;
import com.calriria.dabaiyl.doctor.ui.ExtraInformationActivity;
import com.calriria.dabaiyl.doctor.ui.InformationActivity;
import com.calriria.dabaiyl.doctor.ui.InviteActivity;
import com.calriria.dabaiyl.doctor.ui.LoginActivity;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.OnlineTimeActivity;
import com.calriria.dabaiyl.doctor.ui.PlusActivity;
import com.calriria.dabaiyl.doctor.ui.UpdateUserPasswordActivity;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.widget.OssImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：设置fragment
 */
public class FragmentSetting extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; every findViewById here goes through it, so it must be set
     * before init or any callback runs.
     */
    private View view;
    /**
     * The hosting activity; logout and getLoginData cast it to MainActivity, so this fragment only
     * works when hosted there.
     */
    private Context context;
    /**
     * Working copy of the cached doctor; setState(int) changes it before the server answers, and
     * both changeState callbacks reassign it from GetSharedMessage.
     */
    private DcDoctor doctor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        view = inflater.inflate(R.layout.activity_personalcenter, null);
        context = getActivity();

        // init reads view and context, so both assignments above must come first.
        init();
        return view;
    }

    @Override
    public void reLoad() {
        getLoginData();
    }

    public void init() {
        // setData paints from the cache first so the screen is filled before reLoad's network
        // reply, which calls setData again with fresh data.
        setData();
        reLoad();

        (view.findViewById(R.id.ll_switch_zx)).setOnClickListener(this);
        (view.findViewById(R.id.ll_switch_phone)).setOnClickListener(this);
        (view.findViewById(R.id.ll_switch_video)).setOnClickListener(this);

        (view.findViewById(R.id.ll_user)).setOnClickListener(this);
        (view.findViewById(R.id.ll_pen)).setOnClickListener(this);
        (view.findViewById(R.id.ll_men)).setOnClickListener(this);

        (view.findViewById(R.id.ll_zai)).setOnClickListener(this);
        (view.findViewById(R.id.ll_yao)).setOnClickListener(this);
        (view.findViewById(R.id.ll_money)).setOnClickListener(this);
        (view.findViewById(R.id.ll_set)).setOnClickListener(this);
        (view.findViewById(R.id.ll_lock)).setOnClickListener(this);
        (view.findViewById(R.id.ll_news)).setOnClickListener(this);
        (view.findViewById(R.id.ll_coupon)).setOnClickListener(this);//我的优惠券
        (view.findViewById(R.id.btn_cancel)).setOnClickListener(this);
    }


    /**
     * 描述：获取个人信息并设置界面
     */
    private void setData() {
        // setData dereferences doctor's fields directly, so a doctor must already be cached when
        // the fragment is created.
        doctor = GetSharedMessage.getDoctor();

        SysDicDao dicDao = DoctorApplication.getDicDao();
        // Empty dictionary entries stand in when the title or department code is missing, so the
        // info text can still be built from their text fields.
        SysDicSon workTitle = new SysDicSon();
        SysDicSon depC = new SysDicSon();
        // Default label, equal to the case 1 text; it stays if checkState is outside 1 to 4, and
        // then the badge background is left as it was.
        String checkState = "未提交审核";

        if (doctor.headImg != null) {
            ((OssImageView) view.findViewById(R.id.img_head)).setImageOSS(doctor.headImg);
        }
        if (doctor.workTitle != null) {
            // The title name comes from dictionary group "22", keyed by the doctor's title code.
            workTitle = dicDao.getName("22", doctor.workTitle);
        }

        if (doctor.workBigDep != null && doctor.workDep != null) {
            dicDao.getName("1", doctor.workBigDep);
            // The department is looked up with the big-department code as its parent key, which is
            // why both codes must be non-null.
            depC = dicDao.getName(doctor.workBigDep, doctor.workDep);
        }

        // Three lines: name, three spaces and title; organization; department. For example name A,
        // title B, org C, department D gives "A   B", "C", "D".
        String info = DicUtils.isNull(doctor.userName) + "   " + DicUtils.isNull(workTitle.text) + "\n" +
                DicUtils.isNull(doctor.workOrg) + "\n"
                + DicUtils.isNull(depC.text);
        ((TextView) view.findViewById(R.id.tv_info)).setText(info);
        // Status 3 gets a green badge; 1, 2 and 4 get a red one.
        switch (doctor.checkState) {
            case 1:
                checkState = "未提交审核";
                view.findViewById(R.id.tv_checkState).setBackgroundResource(R.drawable.shape_button_red);
                break;
            case 2:
                checkState = "审核中";
                view.findViewById(R.id.tv_checkState).setBackgroundResource(R.drawable.shape_button_red);
                break;
            case 3:
                checkState = "审核通过";
                view.findViewById(R.id.tv_checkState).setBackgroundResource(R.drawable.shape_button_green);
                break;
            case 4:
                checkState = "审核拒绝";
                view.findViewById(R.id.tv_checkState).setBackgroundResource(R.drawable.shape_button_red);
                break;
        }
        ((TextView) view.findViewById(R.id.tv_checkState)).setText(checkState);
        // Repaints the three toggle icons from the doctor just loaded.
        setState();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The three switch rows map to order types 1, 2 and 3 in setState(int); every other row
        // opens a screen.
        switch (view.getId()) {
            case R.id.ll_switch_zx:
                setState(1);
                break;
            case R.id.ll_switch_phone:
                setState(2);
                break;
            case R.id.ll_switch_video:
                setState(3);
                break;
            case R.id.ll_user:
                intent = new Intent(context, BasicInformationActivity.class);
                // The "type" extra marks the basic-information screen as opened from here rather
                // than in the first-time flow.
                intent.putExtra("type", "not_first");
                startActivity(intent);
                break;
            case R.id.ll_pen:
                intent = new Intent(context, ExtraInformationActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_men:
                intent = new Intent(context, PlusActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_zai:
                intent = new Intent(context, OnlineTimeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_yao:
                intent = new Intent(context, InviteActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_money:
                intent = new Intent(context, AccountActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_set:
                intent = new Intent(context, ConsultPriceUpdActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_lock:
                intent = new Intent(context, UpdateUserPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_coupon://我的优惠券
                Intent intent_setting = new Intent(context, CouponActivity.class);
                // The "come_from" extra tells the coupon screen it was opened from settings.
                intent_setting.putExtra("come_from", "setting");
                startActivity(intent_setting);
                break;
            case R.id.ll_news:
                intent = new Intent(context, InformationActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_cancel:
                // The listener body runs the logout; it is passed to the confirmation dialog.
                DialogUtils.showValidationDialog(context, "确认退出当前账户吗?", new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String msg) {
                        RequestQueue requestQueue = Volley.newRequestQueue(DoctorApplication.getContext());
                        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                            @Override
                            public boolean apply(Request<?> request) {
                                return true;
                            }
                        });
                        requestQueue.stop();
                        // Tells the server to log out before local state is dropped.
                        Api.api_logout();
                        // Detaches MainActivity from preference change callbacks so it stops
                        // reacting to stored values once the account is left.
                        SharedPreferencesTools.getSharedPreferences().unregisterOnSharedPreferenceChangeListener((MainActivity) context);
                        // The login screen is started before the host activity finishes, so the
                        // app is not left without a screen.
                        startActivity(new Intent(context, LoginActivity.class));
                        // Drops the stored "Temple" entry along with the session.
                        SharedPreferencesTools.remove("Temple");
                        ((Activity) context).finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Each icon is selected only when its flag equals 1; any other value shows it unselected.
     */
    private void setState() {
        if (doctor.begOrderState != 1)
            view.findViewById(R.id.img_zx).setSelected(false);
        else
            view.findViewById(R.id.img_zx).setSelected(true);

        if (doctor.telOrderState != 1)
            view.findViewById(R.id.img_phone).setSelected(false);
        else
            view.findViewById(R.id.img_phone).setSelected(true);

        if (doctor.videoOrderState != 1)
            view.findViewById(R.id.img_video).setSelected(false);
        else
            view.findViewById(R.id.img_video).setSelected(true);
    }

    /**
     * 描述：接单状态改变
     */
    private void setState(int index) {
        // Each flag flips between 1 and 2; any value other than 1, for example 0, becomes 1.
        switch (index) {
            case 1:
                if (doctor.begOrderState == 1)
                    doctor.begOrderState = 2;
                else
                    doctor.begOrderState = 1;
                break;
            case 2:
                if (doctor.telOrderState == 1)
                    doctor.telOrderState = 2;
                else
                    doctor.telOrderState = 1;
                break;
            case 3:
                if (doctor.videoOrderState == 1)
                    doctor.videoOrderState = 2;
                else
                    doctor.videoOrderState = 1;
                break;
        }
        // The icons are not repainted here; they change only after the server confirms.
        changeState();
    }

    /**
     * 描述：保存修改状态
     */
    private void changeState() {
        showDialog(Api.api_doctorstate);
        // All three flags are sent, not just the one that changed, so the server receives the full
        // state.
        Api.api_doctorstate(doctor.userId, doctor.begOrderState, doctor.telOrderState, doctor.videoOrderState,
                new HttpHelper.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        hideDialog();
                        // The server's doctor under "data" replaces the cache and is read back, so
                        // the icons show what the server stored.
                        DcDoctor dcDoctor = GsonTools.jsonToBean(response.getString("data"), DcDoctor.class);
                        GetSharedMessage.setDoctor(dcDoctor);
                        doctor = GetSharedMessage.getDoctor();
                        setState();
                    }

                    @Override
                    public void onFail(String response) {
                        // The progress dialog is hidden on both outcomes.
                        hideDialog();
                        // the flag goes back to the stored doctor, as the icons show it
                        doctor = GetSharedMessage.getDoctor();
                    }
                });
    }

    /**
     * 描述：获取医生信息与系统设置
     */
    public void getLoginData() {
        // Refreshes both the doctor and the system config from the server; reLoad calls it.
        Api.api_getLoginData(new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                SysLoginRet sysLoginRet = GsonTools.jsonToBean(response.getString("data"), SysLoginRet.class);
                // Doctor and config are cached before setData runs, because setData reads the
                // doctor from the cache.
                GetSharedMessage.setDoctor(sysLoginRet.dcDoctor);
                GetSharedMessage.setConfig(sysLoginRet.sysConfig);
                setData();

            }

            // Any failure is handed to MainActivity.jumpLogin with the raw response.
            @Override
            public void onFail(String response) {
                ((MainActivity) context).jumpLogin(response);
            }
        });
    }
}
