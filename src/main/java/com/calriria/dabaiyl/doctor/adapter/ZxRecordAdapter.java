/*
 * Lists consultation records one row each, showing the date part of ctime, the from-doctor and
 * to-doctor names, and a state label. Unlike ZxConsultAdapter, it labels every state and always
 * passes true to DicUtils.getConsultState. Rows are recycled through the ItemZxRecord holder kept
 * in the view tag, and the caller's list is read directly on every call.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.utils.DicUtils;

import java.util.List;

public class ZxRecordAdapter extends BaseAdapter {

    private List<ZxConsultInfo> infoList;
    private Context context;

    public ZxRecordAdapter(Context context, List<ZxConsultInfo> infoList) {
        this.context = context;
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemZxRecord viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zx_record, null);
            viewHolder = new ItemZxRecord(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemZxRecord) convertView.getTag();
        }
        ZxConsultInfo info = infoList.get(position);
        // ctime must not be null. Only the text before the first space is shown, and a value with
        // no space is shown whole.
        viewHolder.tv_zx_record_time.setText(info.ctime.split(" ")[0]);
       // Names are set directly, so a null name shows as empty text rather than the word null.
       viewHolder.tv_zx_record_from.setText(info.fromDcName);
        viewHolder.tv_zx_record_to.setText(info.toDcName);
        // parseInt runs for every row, so consultState must be a decimal integer string or getView
        // throws NumberFormatException. The second argument is always true, whichever doctor the
        // record belongs to.
        viewHolder.tv_zx_record_state.setText(DicUtils.getConsultState(Integer.parseInt(info.consultState),true));


        return convertView;
    }

    /**
     * Holder for the four record views, looked up once per inflated row.
     */
    class ItemZxRecord {

        TextView tv_zx_record_time;

       TextView tv_zx_record_from;

        TextView tv_zx_record_to;

        TextView tv_zx_record_state;

        public ItemZxRecord(View view) {
           tv_zx_record_time = (TextView) view.findViewById(R.id.tv_zx_record_time);
            tv_zx_record_from = (TextView) view.findViewById(R.id.tv_zx_record_from);
            tv_zx_record_to = (TextView) view.findViewById(R.id.tv_zx_record_to);
            tv_zx_record_state = (TextView) view.findViewById(R.id.tv_zx_record_state);
        }
    }
}
