package com.calriria.dabaiyl.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calriria.dabaiyl.doctor.base.DoctorApplication;

/**
 * The app's single SharedPreferences file, holding string values.
 */
public class SharedPreferencesTools {

    private static final String SP_NAME = "DabaiDoctor";

    public static SharedPreferences getSharedPreferences() {
        return DoctorApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or null when the key is absent.
     */
    public static String getSPMessage(String key) {
        return getSharedPreferences().getString(key, null);
    }

    public static void setSPMessage(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        getSharedPreferences().edit().remove(key).apply();
    }
}
