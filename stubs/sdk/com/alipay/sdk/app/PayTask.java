// Plain stand-in for the Alipay SDK's PayTask (not rebuilt), written from the app's callers:
// there is no Alipay app, so every payment answers "cancelled by the user" (unpaid).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocking in the real SDK; answers at once in the Alipay result format, status 6001. */
    public String pay(String orderInfo) {
        Log.d(TAG, activity.getClass().getSimpleName() + " pay: " + orderInfo);
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
