/*
 * Shows a grid of action cells, each a single TextView that draws its setting's icon above its
 * name. Cells are styled once when created and then recycled, so each call to getView only rebinds
 * the icon and the label for its position.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.entity.ChatSetting;
import com.calriria.dabaiyl.doctor.utils.DisplayUtil;

import java.util.List;

/**
 * 聊天输入框下方的功能网格：图标在上、名称在下
 */
public class ChatSettingAdapter extends BaseAdapter {
    private Context context;
    private List<ChatSetting> settings;

    public ChatSettingAdapter(Context context, List<ChatSetting> settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no cells.
        return settings == null ? 0 : settings.size();
    }

    @Override
    public Object getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; ids do not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell;
        if (convertView == null) {
            cell = new TextView(context);
            // Styling runs only for a new cell; a recycled convertView already has it.
            int padding = DisplayUtil.dpToPx(8, context.getResources());
            cell.setPadding(0, padding, 0, padding);
            // The gap between icon and label is half the vertical padding, so 4dp when the padding
            // is 8dp.
            cell.setCompoundDrawablePadding(padding / 2);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cell.setTextColor(Color.parseColor("#757575"));
        } else {
            cell = (TextView) convertView;
        }
        ChatSetting setting = settings.get(position);
        // The icon goes in the top slot of left, top, right, bottom, which stacks it above the
        // text; the zeros clear the other slots, so a recycled cell keeps no stale drawable.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, setting.icon, 0, 0);
        cell.setText(setting.name);
        return cell;
    }
}
