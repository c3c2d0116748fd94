package com.calriria.dabaiyl.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Head image drawn clipped to the largest circle that fits the view; loading and click handling
 * are those of OssImageView.
 */
public class RoundImageView extends OssImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // erases what it covers: used to clear everything outside the circle
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        outside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (getDrawable() == null || w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, w, h);
        outside.reset();
        outside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // draw into a layer, then cut away the corners with anti-aliased edges
        int layer = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawPath(outside, maskPaint);
        canvas.restoreToCount(layer);
    }
}
