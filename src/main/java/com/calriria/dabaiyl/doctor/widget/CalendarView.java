package com.calriria.dabaiyl.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar drawn as a weekday header and six week rows. It opens on the current month with
 * today picked. A tap picks a day and reports it through OnItemClickListener; in select-more mode
 * two taps pick a range. Days before today are drawn grey but can still be picked; days before the
 * date given to setCalendarData are drawn faint and cannot be picked or navigated to.
 */
public class CalendarView extends View {

    public interface OnItemClickListener {
        /** downDate is the tapped day; start and end are the picked range (both the tapped day in single mode, end null while a range is half picked). */
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 7; // header + 6 weeks
    private static final int COLOR_TEXT = 0xff333333;
    private static final int COLOR_PAST = 0xffaaaaaa;
    private static final int COLOR_DISABLED = 0xffdddddd;
    private static final int COLOR_ACCENT = 0xff2196f3;
    private static final int COLOR_RANGE = 0xffbbdefb;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** First day of the month on screen. */
    private final Calendar month = Calendar.getInstance();
    private final Date today;
    private Date minDate;
    private Date selectedStartDate;
    private Date selectedEndDate;
    private boolean selectMore;
    private OnItemClickListener onItemClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        today = dayStart(new Date());
        selectedStartDate = today;
        selectedEndDate = today;
        month.setTime(today);
        month.set(Calendar.DAY_OF_MONTH, 1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    /** Sets the first day the calendar holds data for. */
    public void setCalendarData(Date date) {
        minDate = dayStart(date);
        invalidate();
    }

    /** The month on screen as "year-month", e.g. "2016-3". */
    public String getYearAndmonth() {
        return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
    }

    /** Goes back one month, unless that month ends before setCalendarData's date. */
    public String clickLeftMonth() {
        Calendar prev = (Calendar) month.clone();
        prev.add(Calendar.MONTH, -1);
        Calendar prevEnd = (Calendar) prev.clone();
        prevEnd.add(Calendar.MONTH, 1);
        if (minDate == null || prevEnd.getTime().after(minDate)) {
            month.setTime(prev.getTime());
            invalidate();
        }
        return getYearAndmonth();
    }

    public String clickRightMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
        return getYearAndmonth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // rows a little flatter than square
        int height = resolveSize(width * 3 / 4, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) ROWS;
        float radius = Math.min(cellW, cellH) * 0.42f;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;

        textPaint.setColor(Color.GRAY);
        for (int c = 0; c < 7; c++) {
            canvas.drawText(WEEK[c], cellW * (c + 0.5f), cellH * 0.5f - textOffset, textPaint);
        }

        int firstCol = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar day = (Calendar) month.clone();
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            Date date = day.getTime();
            int cell = firstCol + d - 1;
            float cx = cellW * (cell % 7 + 0.5f);
            float cy = cellH * (cell / 7 + 1.5f);

            boolean selected = date.equals(selectedStartDate) || date.equals(selectedEndDate);
            boolean inRange = selectedStartDate != null && selectedEndDate != null
                    && date.after(selectedStartDate) && date.before(selectedEndDate);
            if (selected || inRange) {
                fillPaint.setColor(selected ? COLOR_ACCENT : COLOR_RANGE);
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }

            if (selected) {
                textPaint.setColor(Color.WHITE);
            } else if (minDate != null && date.before(minDate)) {
                textPaint.setColor(COLOR_DISABLED);
            } else if (date.before(today)) {
                textPaint.setColor(COLOR_PAST);
            } else if (date.equals(today)) {
                textPaint.setColor(COLOR_ACCENT);
            } else {
                textPaint.setColor(COLOR_TEXT);
            }
            canvas.drawText(String.valueOf(d), cx, cy - textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                Date date = dateAt(event.getX(), event.getY());
                if (date != null) pick(date);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The day under the point, or null for the header, blank cells and days before minDate. */
    private Date dateAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) return null;
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / (float) ROWS));
        if (col < 0 || col > 6 || row < 1 || row >= ROWS) return null;
        int d = (row - 1) * 7 + col - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
        if (d < 1 || d > month.getActualMaximum(Calendar.DAY_OF_MONTH)) return null;
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, d);
        Date date = day.getTime();
        if (minDate != null && date.before(minDate)) return null;
        return date;
    }

    private void pick(Date date) {
        if (!selectMore) {
            selectedStartDate = date;
            selectedEndDate = date;
        } else if (selectedStartDate == null || selectedEndDate != null) {
            // first tap of a range
            selectedStartDate = date;
            selectedEndDate = null;
        } else if (date.before(selectedStartDate)) {
            selectedEndDate = selectedStartDate;
            selectedStartDate = date;
        } else {
            selectedEndDate = date;
        }
        invalidate();
        if (onItemClickListener != null) {
            onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, date);
        }
    }

    private static Date dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
