// Plain stand-in for the TalkingData analytics SDK (not rebuilt), written from the app's callers:
// page visits are only logged.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

public class TCAgent {

    private static final String TAG = "TCAgent";

    public static void onResume(Activity activity) {
        Log.d(TAG, "page start " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "page end " + activity.getClass().getSimpleName());
    }
}
