/*
 * Lists address choices, one per Map in the list, showing the map's "name" value in an
 * item_spinner row. The row's TextView is cached as the tag for reuse, and getItem returns the
 * whole map, so callers can read its "code" as well.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;

import java.util.List;
import java.util.Map;

/**
 * 地址选择列表：每行是一个 {"name","code"} 的 Map，显示 name
 */
public class SpinnerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each map should hold a "name" key; other keys are only reachable through getItem.
     */
    private List<Map<String, String>> list;

    public SpinnerAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_name;
        if (convertView == null) {
            // Inflated without a parent, so the root attributes of item_spinner are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(tv_name);
        } else {
            tv_name = (TextView) convertView.getTag();
        }
        // A map without "name" gives null, which a TextView shows as empty text.
        tv_name.setText(list.get(position).get("name"));
        return convertView;
    }
}
