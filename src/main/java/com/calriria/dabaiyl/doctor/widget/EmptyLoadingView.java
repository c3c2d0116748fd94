package com.calriria.dabaiyl.doctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Overlay shown while a screen loads: a spinner, or after showErrorMessage the error text.
 * Each time it is made visible it starts over in the loading state.
 */
public class EmptyLoadingView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView tvMessage;

    public EmptyLoadingView(Context context) {
        this(context, null);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // opaque, so the half-loaded screen underneath is hidden
        setBackgroundColor(Color.WHITE);

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvMessage = new TextView(context);
        tvMessage.setTextColor(Color.GRAY);
        tvMessage.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tvMessage.setPadding(pad, pad, pad, pad);
        tvMessage.setVisibility(GONE);
        addView(tvMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && progressBar != null) {
            progressBar.setVisibility(VISIBLE);
            tvMessage.setVisibility(GONE);
        }
    }

    /** Replaces the spinner with the message. */
    public void showErrorMessage(String message) {
        progressBar.setVisibility(GONE);
        tvMessage.setText(message);
        tvMessage.setVisibility(VISIBLE);
    }
}
