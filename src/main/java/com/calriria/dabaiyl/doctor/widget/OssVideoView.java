/*
 * An OssImageView subtype with the same behaviour. Each constructor keeps its own copy of the
 * context and registers the view as its click listener again, on top of the registration the
 * parent constructor already made.
 */
package com.calriria.dabaiyl.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;

public class OssVideoView extends OssImageView {

    private Context context;

    public OssVideoView(Context context) {
        super(context);
        this.context = context;
        setOnClickListener(this);
    }

    public OssVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnClickListener(this);
    }

    public OssVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOnClickListener(this);
    }
}
