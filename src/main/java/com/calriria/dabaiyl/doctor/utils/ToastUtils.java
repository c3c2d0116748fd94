/*
 * Shows short or long toasts through one shared Toast. It is built once from the application
 * context and then reused by updating its text and duration, instead of a new toast being created
 * each time. The int overloads look up a string resource first.
 */
package com.calriria.dabaiyl.doctor.utils;

import android.widget.Toast;

import com.calriria.dabaiyl.doctor.base.DoctorApplication;

public class ToastUtils {

    private static Toast toast = null;

    public static void shortToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(DoctorApplication.getContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void shortToast(int resid) {
        shortToast(DoctorApplication.getContext().getResources().getString(resid));
    }

    public static void longToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(DoctorApplication.getContext(), text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static void longToast(int resid) {
        longToast(DoctorApplication.getContext().getResources().getString(resid));
    }

}
