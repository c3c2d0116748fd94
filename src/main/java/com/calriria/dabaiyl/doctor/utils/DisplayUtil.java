/*
 * Converts dp to pixels by screen density and truncates the result: 3dp at density 1.5 gives 4.5,
 * returned as 4.
 */
package com.calriria.dabaiyl.doctor.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtil {

    public static int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
