/*
 * A Button that registers itself as its own click listener from every constructor through init;
 * its onClick body is empty and getOssPath returns null.
 */
package com.calriria.dabaiyl.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class OssButton extends Button implements View.OnClickListener {

    private Context context;

    public OssButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public OssButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public OssButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Each constructor calls this after storing the context, and calling it again just registers
     * the same listener once more.
     */
    public void init() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    public String getOssPath() {
        return null;
    }
}
