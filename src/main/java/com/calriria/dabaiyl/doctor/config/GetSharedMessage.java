/*
 * Saves the doctor, the system config and the message list to shared preferences and reads them
 * back, with Gson converting each object to and from a JSON string. Writes go through put, which
 * removes the key instead of storing a null value. addMessage reads the stored list, appends one
 * entry and writes the whole list back.
 */
package com.calriria.dabaiyl.doctor.config;

import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.MesUserUnread;
import com.calriria.dabaiyl.doctor.entity.SysConfig;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in doctor, the system config and the message-centre list, kept as JSON in
 * SharedPreferencesTools' file (so MainActivity's change listener sees the doctor key).
 */
public class GetSharedMessage {

    /**
     * The same key as Constants.DOCTOR, since other code looks for that key name.
     */
    private static final String KEY_DOCTOR = Constants.DOCTOR;
    private static final String KEY_CONFIG = "sysConfig";
    private static final String KEY_MESSAGE = "message";

    public static DcDoctor getDoctor() {
        return GsonTools.jsonToBean(SharedPreferencesTools.getSPMessage(KEY_DOCTOR), DcDoctor.class);
    }

    public static void setDoctor(DcDoctor doctor) {
        put(KEY_DOCTOR, doctor);
    }

    public static void setDoctorNull() {
        // Deleting the key instead of saving an empty object means later reads get no doctor.
        SharedPreferencesTools.remove(KEY_DOCTOR);
    }

    public static SysConfig getConfig() {
        return GsonTools.jsonToBean(SharedPreferencesTools.getSPMessage(KEY_CONFIG), SysConfig.class);
    }

    public static void setConfig(SysConfig config) {
        put(KEY_CONFIG, config);
    }

    /**
     * The stored messages, or null when none were stored.
     */
    public static List<MesUserUnread<String>> getMessage() {
        // The anonymous TypeToken keeps the generic type, so Gson builds MesUserUnread<String>
        // elements, not raw maps.
        return GsonTools.jsonToT(SharedPreferencesTools.getSPMessage(KEY_MESSAGE),
                new TypeToken<List<MesUserUnread<String>>>() {
                }.getType());
    }

    public static void setMessage(List<MesUserUnread<String>> list) {
        put(KEY_MESSAGE, list);
    }

    /**
     * Synchronized because it reads, changes and rewrites the list; two overlapping calls could
     * otherwise both read the old list and one entry would be lost.
     */
    public static synchronized void addMessage(MesUserUnread<String> msg) {
        List<MesUserUnread<String>> list = getMessage();
        if (list == null) {
            list = new ArrayList<MesUserUnread<String>>();
        }
        // The new message goes at the end, so stored order is oldest first.
        list.add(msg);
        setMessage(list);
    }

    // a null value removes the key
    private static void put(String key, Object value) {
        if (value == null) {
            SharedPreferencesTools.remove(key);
        } else {
            // The value is stored as a JSON string.
            SharedPreferencesTools.setSPMessage(key, GsonTools.toJson(value));
        }
    }
}
