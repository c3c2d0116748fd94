package com.calriria.dabaiyl.doctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small red count badge placed in a layout; the caller sets the count with setText and shows or
 * hides it with setVisibility. A background given in the layout is kept.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.RED);
            shape.setCornerRadius(9 * density);
            setBackgroundDrawable(shape);
            setTextColor(Color.WHITE);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // one digit gives a circle, more digits a pill
            setMinWidth((int) (18 * density));
            setMinHeight((int) (18 * density));
            setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        }
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }
}
