/*
 * Shows a small modal loading panel while a request runs: a progress wheel and "加载中..." on a
 * rounded dark panel built in code. Touching outside the panel does not close it, but cancelling
 * it logs the tag of the request it was waiting for. getWaitDialog returns nothing for an activity
 * that is gone, and DialogControl is the show and hide contract for screens that host the dialog.
 */
package com.calriria.dabaiyl.doctor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;

/**
 * Small "loading" dialog shown while a request runs. The tag names the request it waits for.
 */
public class WaitDialog extends Dialog {

    private static final String TAG = "WaitDialog";

    /**
     * Only read by the cancel log; it stays null if setTag is never called.
     */
    private String tag;

    public WaitDialog(Context context) {
        // The MyDialog style supplies the window; the view below draws the visible panel.
        super(context, R.style.MyDialog);
        // Outside touches are ignored, while the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
        setContentView(buildView(context));
        // Called on cancel such as the back key, not on a plain dismiss.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(TAG, "stopped waiting for " + tag);
            }
        });
    }

    /**
     * Null when the activity is already finishing, since no window can be shown for it.
     */
    public static WaitDialog getWaitDialog(Activity activity) {
        // Callers must check for null before calling show.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new WaitDialog(activity);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    // a progress wheel over "加载中..." on a rounded dark panel (MyDialog's window is transparent)
    private static LinearLayout buildView(Context context) {
        // Converts dp to pixels, so at density 3 the padding is 60px and the corner radius 24px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // This is an ARGB colour, black with partial alpha, so the screen shows dimly through the
        // panel.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(background);

        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The text sits half the padding below the wheel, 10dp.
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);
        return layout;
    }

    /**
     * Methods for screens that host the dialog; the String overload passes the tag for the request
     * being waited on.
     */
    public interface DialogControl {
        void showDialog();

        void showDialog(String tag);

        void hideDialog();
    }
}
