/*
 * Main screen that hosts five bottom-tab fragments in R.id.main_content, each tagged "tag" plus
 * its PageCurrent value. A tab's fragment is created on first use and afterwards hidden and shown
 * rather than recreated. setFragment is the one path for switching: it hides the old tab, adds or
 * shows the new one, updates the tab highlight and toolbar title, and records currentIndex, which
 * the next switch uses as its previous index. Tab clicks are gated on the cached doctor and its
 * checkState. Changes to matching shared-preference keys reload the consult or settings tab, and
 * back returns to the index tab before the double-press exit.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.base.BaseFragment;
import com.calriria.dabaiyl.doctor.config.Constants;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.fragment.FragmentIndex;
import com.calriria.dabaiyl.doctor.fragment.FragmentPatient;
import com.calriria.dabaiyl.doctor.fragment.FragmentSetting;
import com.calriria.dabaiyl.doctor.fragment.FragmentZxConsultIn;
import com.calriria.dabaiyl.doctor.fragment.FragmentZxConsultOut;
import com.calriria.dabaiyl.doctor.service.ExceptionHandler;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "MainActivity";
    private FragmentManager mFragmentManager;
    /**
     * Index of the visible tab. It starts at the index page and is written only at the end of
     * setFragment, so it always names the tab shown last.
     */
    private int currentIndex = PageCurrent.PAGE_INDEX;
    private boolean isQuit = false;
    private Context context;

    /**
     * 获取当前fragment的位置
     */
    public interface PageCurrent {
        /**
         * These values double as fragment tag suffixes, for example PAGE_ZX_IN gives the tag
         * "tag3", and they select the fragment type in getBottomTabFragment.
         */
        int PAGE_PATIENT = 0;
        int PAGE_ZX_OUT = 1;
        int PAGE_INDEX = 2;
        int PAGE_ZX_IN = 3;
        int PAGE_SETTING = 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        /** 捕捉异常上传 */
        ExceptionHandler.getInstance().updateError();
    }

    /**
     * The bundle is left untouched and the superclass is not called, so no fragment state is
     * written into it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    /**
     * Confirming opens downloadUrl in whatever app handles ACTION_VIEW for that URI. Cancelling
     * only dismisses the dialog unless the update is forced.
     */
    public void updateVersion(final String downloadUrl, final boolean isForce) {
        DialogUtils.showDownloadDialog(this, "是否前往下载最新版本？", new DialogUtils.MessageListener() {
            @Override
            public void onMessage(String msg) {
                Uri uri = Uri.parse(downloadUrl);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(viewIntent);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                // a forced update that is turned down closes the app
                if (isForce) finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Each time the activity comes to the front, the visible tab's fragment is found by its
        // tag and reloaded after a 200 ms delay posted on the main thread.
        final BaseFragment fragment=(BaseFragment)mFragmentManager.findFragmentByTag("tag" + currentIndex);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                fragment.reLoad();
            }

        }, 200);
    }
    @Override
    protected void onDestroy() {
        // Removes the preference listener registered in init, so changes are no longer delivered
        // to this finished activity.
        super.onDestroy();
        SharedPreferences sp = SharedPreferencesTools.getSharedPreferences();
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }
    /**
     * 初始化
     */
    public void init() {
        context = this;

        // The toolbar starts with the index title, matching the tab that setFragment shows next.
        setToolbar(R.string.fragment_index, false);
        mFragmentManager = getSupportFragmentManager();
        // Both indices are PAGE_INDEX here. Nothing exists under "tag2" yet, so the index fragment
        // is created and added.
        setFragment(currentIndex, PageCurrent.PAGE_INDEX);
        /** 绑定底层按钮点击 */
        findViewById(R.id.layout_patient).setOnClickListener(this);//我的患者
        findViewById(R.id.layout_zxconsult_out).setOnClickListener(this);//咨询
        findViewById(R.id.layout_index).setOnClickListener(this);//首页
        findViewById(R.id.layout_zxconsult_in).setOnClickListener(this);//会诊
        findViewById(R.id.layout_settings).setOnClickListener(this);//设置
        /** 注册监听器 */
        SharedPreferences sp = SharedPreferencesTools.getSharedPreferences();
        // From here on, every write to these shared preferences calls onSharedPreferenceChanged
        // until onDestroy unregisters it.
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * 切换底部tab栏
     */
    public void onClick(View v) {
        int id = v.getId();
        // The gate works in three steps. With no cached doctor, any tab except the index opens
        // LoginActivity, and the index tab does nothing. With checkState 3, every tab switches.
        // With any other state, only the index and settings tabs switch; the rest show the state's
        // message.
        DcDoctor doctor = GetSharedMessage.getDoctor();
        if (doctor == null && id != R.id.layout_index) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else if (doctor != null) {
            // For example, checkState 2 makes the patient tab show the review toast, while the
            // settings tab still switches.
            if (doctor.checkState != 3 && id != R.id.layout_index && id != R.id.layout_settings) {
                switch (doctor.checkState) {
                    // State 1 offers to open the basic-information form; states 2 and 4 only show
                    // a toast; other values do nothing.
                    case 1:
                        showCompleteDialog();
                        break;
                    case 2:
                        ToastUtils.shortToast("账号审核中，请耐心等待");
                        break;
                    case 4:
                        ToastUtils.shortToast("审核失败，请重新填写基本资料");
                        break;
                    default:
                        break;
                }
            } else {
                switch (id) {
                    case R.id.layout_patient:
                        setFragment(currentIndex, PageCurrent.PAGE_PATIENT);
                        break;
                    case R.id.layout_zxconsult_out:
                        setFragment(currentIndex, PageCurrent.PAGE_ZX_OUT);
                        break;
                    case R.id.layout_index:
                        setFragment(currentIndex, PageCurrent.PAGE_INDEX);
                        break;
                    case R.id.layout_zxconsult_in:
                        setFragment(currentIndex, PageCurrent.PAGE_ZX_IN);
                        break;
                    case R.id.layout_settings:
                        setFragment(currentIndex, PageCurrent.PAGE_SETTING);
                        break;
                    default:
                        // Unknown ids fall back to the index tab.
                        setFragment(currentIndex, PageCurrent.PAGE_INDEX);
                        break;
                }
            }
        }
    }

    /**
     * 跳转基本资料
     */
    public void showCompleteDialog(){
        // Confirming opens BasicInformationActivity with type "form_main"; dismissing leaves the
        // current tab as it is.
        DialogUtils.showValidationDialog(context, "个人信息未完善，是否前去完善?", new DialogUtils.MessageListener() {
            @Override
            public void onMessage(String msg) {
                Intent intent = new Intent(context, BasicInformationActivity.class);
                intent.putExtra("type", "form_main");
                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // On any tab but the index, back only switches to the index tab, and the exit
            // countdown is not started.
            if (currentIndex != PageCurrent.PAGE_INDEX) {
                setFragment(currentIndex, PageCurrent.PAGE_INDEX);
                return false;
            } else if (!isQuit) {
                isQuit = true;
                ToastUtils.shortToast(R.string.exit_application);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // 取消退出
                        isQuit = false;
                    }
                };
                //2秒后执行run方法
                new Timer().schedule(task, 2000);
            } else {
                ExitApplication.getInstance().exit();
            }
            // Back on the index tab is always consumed, so this activity never finishes through
            // the default back handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置底部选择状态
     *
     * @param currentIndex 当前选中的索引
     */
    public void setBottomTab(int currentIndex) {
        /** 所有按钮都设置为 false */
        findViewById(R.id.layout_patient).setSelected(false);
        // All five tabs are cleared first, so after the switch exactly one is selected for a known
        // index; an unknown index leaves none selected and the toolbar unchanged.
        findViewById(R.id.layout_zxconsult_out).setSelected(false);
        findViewById(R.id.layout_index).setSelected(false);
        findViewById(R.id.layout_zxconsult_in).setSelected(false);
        findViewById(R.id.layout_settings).setSelected(false);
        /** 更换 */
        switch (currentIndex) {
            case PageCurrent.PAGE_PATIENT:
                findViewById(R.id.layout_patient).setSelected(true);
                /** 设置Toolbar标题 */
                setToolbar(R.string.fragment_patient, false);
                break;
            case PageCurrent.PAGE_ZX_OUT:
                findViewById(R.id.layout_zxconsult_out).setSelected(true);
                /** 设置Toolbar标题 */
                setToolbar(R.string.fragment_out, false);
                break;
            case PageCurrent.PAGE_INDEX:
                findViewById(R.id.layout_index).setSelected(true);
                /** 设置Toolbar标题 */
                setToolbar(R.string.fragment_index, false);
                break;
            case PageCurrent.PAGE_ZX_IN:
                findViewById(R.id.layout_zxconsult_in).setSelected(true);
                /** 设置Toolbar标题 */
                setToolbar(R.string.fragment_in, false);
                break;
            case PageCurrent.PAGE_SETTING:
                findViewById(R.id.layout_settings).setSelected(true);
                /** 设置Toolbar标题 */
                setToolbar(R.string.fragment_setting, false);
                break;
            default:
                break;
        }
    }

    /**
     * 切换Fragment
     *
     * @param preIndex     前一个fragment索引
     * @param currentIndex 判断哪个fragment被切换
     */
    public void setFragment(int preIndex, int currentIndex) {
        // preIndex may equal currentIndex, as onSharedPreferenceChanged does. Then one fragment is
        // hidden and shown again in the same transaction, so it ends up visible and is reloaded.
        Fragment preFragment = mFragmentManager.findFragmentByTag("tag" + preIndex);
        Fragment currentFragment = mFragmentManager.findFragmentByTag("tag" + currentIndex);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (preFragment != null) {
            ft.hide(preFragment);
            // Any progress indicator left on the target fragment is cleared before it becomes
            // visible again.
            if (currentFragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) currentFragment;
                baseFragment.dismissProgressLoading();
            }
        }
        // A tab's fragment is created only the first time it is needed; later switches show the
        // existing instance.
        if (currentFragment == null) {
            currentFragment = getBottomTabFragment(currentIndex);
            ft.add(R.id.main_content, currentFragment, "tag" + currentIndex);
        } else {
            ft.show(currentFragment);
            if (currentFragment instanceof BaseFragment) {
                final BaseFragment fragment=(BaseFragment)currentFragment;
                // Only reused fragments get the delayed reLoad; a newly added fragment is not
                // reloaded here.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        fragment.reLoad();
                    }

                }, 200);
            }
        }
        // commitAllowingStateLoss lets the switch be committed even after the activity's state has
        // been saved, where a plain commit would throw.
        ft.commitAllowingStateLoss();
        setBottomTab(currentIndex);
        // Stored last, because the next switch passes this value as preIndex to find the fragment
        // to hide.
        this.currentIndex = currentIndex;
    }

    /**
     * Maps a PageCurrent value to a new fragment; any other value returns null.
     */
    private Fragment getBottomTabFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case PageCurrent.PAGE_PATIENT:
                fragment = new FragmentPatient();
                break;
            case PageCurrent.PAGE_ZX_OUT:
                fragment = new FragmentZxConsultOut();
                break;
            case PageCurrent.PAGE_INDEX:
                fragment = new FragmentIndex();
                break;
            case PageCurrent.PAGE_ZX_IN:
                fragment = new FragmentZxConsultIn();
                break;
            case PageCurrent.PAGE_SETTING:
                fragment = new FragmentSetting();
                break;
            default:
                break;
        }
        return fragment;
    }


    /**
     * 监听SharedPreference变化
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are matched with contains, not equals. The consult check comes first, so a key
        // matching both patterns is handled only as a consult change.
        if (key.contains("consultId_Number")) {
            // New consult counts reload the current tab only when it is one of the two consult
            // tabs; other tabs pick the change up when next shown.
            if (currentIndex == PageCurrent.PAGE_ZX_OUT || currentIndex == PageCurrent.PAGE_ZX_IN) {
                setFragment(currentIndex, currentIndex);
            }
        } else if (key.contains(Constants.DOCTOR)) {
            // Doctor data changes reload only the settings tab, and only while it is the visible
            // tab.
            if (currentIndex == PageCurrent.PAGE_SETTING) {
                setFragment(currentIndex, currentIndex);
            }
        }
    }
}
