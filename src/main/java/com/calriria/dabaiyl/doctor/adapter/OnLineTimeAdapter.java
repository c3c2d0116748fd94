/*
 * Renders the online-time grid, one cell per DoctorWorkTime, in list order. A cell whose timeSlot
 * and weekNum are both set turns green with "在线"; any other cell stays grey and blank. The adapter
 * does not enforce the grid's size; the number of cells is the size of the list.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.entity.DoctorWorkTime;
import com.calriria.dabaiyl.doctor.utils.DisplayUtil;

import java.util.List;

/**
 * 在线时间表格（6 个时间段 × 7 天）：timeSlot 和 weekNum 都有值的格子为已选
 */
public class OnLineTimeAdapter extends BaseAdapter {
    private Context context;
    private List<DoctorWorkTime> timeList;

    public OnLineTimeAdapter(Context context, List<DoctorWorkTime> timeList) {
        this.context = context;
        this.timeList = timeList;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return timeList == null ? 0 : timeList.size();
    }

    @Override
    public Object getItem(int position) {
        return timeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell;
        if (convertView == null) {
            cell = new TextView(context);
            int height = DisplayUtil.dpToPx(40, context.getResources());
            // AbsListView.LayoutParams is the type a list or grid parent expects; the fixed 40dp
            // height keeps every row the same.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cell.setTextColor(Color.WHITE);
        } else {
            cell = (TextView) convertView;
        }
        DoctorWorkTime time = timeList.get(position);
        // Both fields must be non-null; an entry with only one of them set is shown as free.
        if (time.timeSlot != null && time.weekNum != null) {
            cell.setBackgroundColor(Color.parseColor("#43A047"));
            cell.setText("在线");
        } else {
            cell.setBackgroundColor(Color.parseColor("#EEEEEE"));
            // The text is cleared too, since a recycled cell may still show "在线" from another
            // position.
            cell.setText("");
        }
        return cell;
    }
}
