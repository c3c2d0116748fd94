/*
 * Lists dictionary items by their text, inflating item_spinner for each row. The row's TextView is
 * cached as the view tag, so recycled rows are rebound without another lookup, and getItem returns
 * the whole SysDicSon for the chosen position.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;

import java.util.List;

/**
 * 数据字典选择列表：每行显示字典项的描述，顺序与传入列表一致
 */
public class DicAdapter extends BaseAdapter {
    private Context context;
    private List<SysDicSon> dicList;

    public DicAdapter(Context context, List<SysDicSon> dicList) {
        this.context = context;
        this.dicList = dicList;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        return dicList == null ? 0 : dicList.size();
    }

    @Override
    public Object getItem(int position) {
        return dicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_name;
        if (convertView == null) {
            // With no parent passed, the layout attributes on item_spinner's root are not applied
            // to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            // The TextView itself is the tag, so the else branch gets it back without calling
            // findViewById.
            convertView.setTag(tv_name);
        } else {
            tv_name = (TextView) convertView.getTag();
        }
        // Only the text field is shown; callers get the full entry through getItem.
        tv_name.setText(dicList.get(position).text);
        return convertView;
    }
}
