/*
 * Serves as the process-wide application object. Static getters expose it as the context, along
 * with a lazily built dictionary dao, app version info read from the package manager, and a device
 * id that persists across launches. It also keeps consultation drafts in a static map and creates
 * one QavsdkControl per application on first request. Each static getter depends on onCreate
 * having set the instance.
 */
package com.calriria.dabaiyl.doctor.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.tencent.avsdk.control.QavsdkControl;

import java.util.HashMap;
import java.util.UUID;

/**
 * The application: shared context, dictionary dao, in-memory consultation drafts and the AV control.
 */
public class DoctorApplication extends Application {

    private static final String KEY_UUID = "uuid";

    /**
     * Null until onCreate runs, so statics that use it must not be called earlier.
     */
    private static DoctorApplication instance;

    /**
     * Built on first use and shared by all callers afterwards.
     */
    private static SysDicDao dicDao;

    // consultId -> draft text of the consultation opinion, kept while the process lives
    private static HashMap<Integer, String> consultation = new HashMap<Integer, String>();

    private QavsdkControl qavsdkControl;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after the framework's own setup, before any activity can use the static
        // getters.
        instance = this;
    }

    public static DoctorApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Creates the dao with the application as context on first call and returns the same one after
     * that.
     */
    public static SysDicDao getDicDao() {
        if (dicDao == null) {
            dicDao = new SysDicDao(instance);
        }
        return dicDao;
    }

    public static HashMap<Integer, String> getConsultation() {
        return consultation;
    }

    /**
     * The versionCode as text, so 12 becomes "12"; null when the package info lookup fails.
     */
    public static String getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * Looks up this app's own package with no extra flags; it is the only source for both version
     * getters.
     */
    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A random id made on first use and kept in SharedPreferences, so it stays the same across launches.
     */
    public static synchronized String getUUID() {
        String uuid = SharedPreferencesTools.getSPMessage(KEY_UUID);
        // A null value means no id has been stored yet.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesTools.setSPMessage(KEY_UUID, uuid);
        }
        return uuid;
    }

    /**
     * Not static: the control is created with and tied to this application object.
     */
    public QavsdkControl getQavsdkControl() {
        if (qavsdkControl == null) {
            qavsdkControl = new QavsdkControl(this);
        }
        return qavsdkControl;
    }
}
