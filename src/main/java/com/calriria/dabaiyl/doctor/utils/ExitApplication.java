/*
 * Process-wide singleton that records open activities in two lists so they can be finished
 * together. The second list holds waiting screens, which exit2 finishes on its own. isExit
 * implements a double back press: the first press shows a toast and arms a two-second flag, and a
 * second press inside that window closes the dictionary database and runs exit.
 */
package com.calriria.dabaiyl.doctor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @function 保证全部销毁的Activity
 */

public class ExitApplication {
    private static ExitApplication instance;
    private boolean isQuit = false;    //退出程序标记

    private ExitApplication() {

    }

    /**
     * Created on first call and shared afterwards, so both lists live as long as the process.
     */
    public static ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    private List<Activity> activityList = new LinkedList<>();

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // A destroyed activity is dropped from both lists.
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
        activityList2.remove(activity);
    }

    // 遍历所有Activity并finish
    public void exit() {
        // Waiting screens are finished first, then the main list, then System.exit(0) ends the
        // process.
        exit2();
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * @function 监听返回键，两秒内连按两次退出
     */
    public boolean isExit(int key, Context context) {
        Resources resources = context.getResources();
        String msg_exit = resources.getString(R.string.exit_application);
        if (key == KeyEvent.KEYCODE_BACK) {
            //判断第一次点击标记是否是false 状态
            if (!isQuit) {
                // The flag is set before the toast, and the timer clears it after 2000 ms and
                // cancels itself so its thread ends.
                isQuit = true;
                ToastUtils.shortToast(msg_exit);  //打印提示对话框
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                        timer.cancel();
                    }
                };
                timer.schedule(task, 2000);  //2秒后将标记设置为false
            } else {
                //第二次判断点击在两秒内，执动退出应用
                DoctorApplication.getDicDao().closeDB();
                exit();
            }
        }
        // Returns false on every path, and keys other than back are ignored.
        return false;
    }

    /**
     * Filled only by addActivity2 and emptied entry by entry through removeActivity.
     */
    private List<Activity> activityList2 = new LinkedList<>();

    /**
     * @function 开始等待页面
     */
    public void addActivity2(Activity activity) {
        activityList2.add(activity);
    }

    /**
     * @function 销毁等待页面
     */
    public void exit2() {
        for (Activity activity : activityList2) {
            activity.finish();
        }
    }
}
