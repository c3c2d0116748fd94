/*
 * Builds message-centre rows in code instead of from a layout: an icon on the left, with title and
 * send time stacked to its right. A ViewHolder creates the views once and is kept as the row's
 * tag, so recycled rows only rebind the icon, title and time. The icon comes from DicUtils by
 * message type, and the dp helper turns the fixed sizes into pixels for the current screen.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.entity.MesUserUnread;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.DisplayUtil;

import java.util.List;

/**
 * 消息中心列表：类型图标、标题和发送时间（行视图在代码中构建）
 */
public class InformationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Messages with String payloads, in display order; a null list shows as empty.
     */
    private List<MesUserUnread<String>> infoList;

    public InformationAdapter(Context context, List<MesUserUnread<String>> infoList) {
        this.context = context;
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built by its holder, which also fills the holder's view fields before they
        // are read below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MesUserUnread<String> info = infoList.get(position);
        // Unknown or missing types show the default (news) icon.
        holder.img_ic.setImageResource(DicUtils.getInformationImg(info.mesType == null ? 1 : info.mesType));
        // The title is set single-line in build, so a long title is cut at the row width.
        holder.tv_title.setText(info.mesTitle);
        // sendTime is shown exactly as stored, with no formatting.
        holder.tv_time.setText(info.sendTime);
        return convertView;
    }

    /**
     * Converts dp to pixels with the context's resources, so 12dp is 36px at density 3.
     */
    private int dp(int value) {
        return DisplayUtil.dpToPx(value, context.getResources());
    }

    /**
     * An inner class, not static, so build can use the adapter's context and dp.
     */
    class ViewHolder {
        ImageView img_ic;
        TextView tv_title;
        TextView tv_time;

        /**
         * Must run before img_ic, tv_title or tv_time are used, since it is what assigns them.
         */
        View build() {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));

            img_ic = new ImageView(context);
            // The icon has a fixed 40dp square, whatever the size of its image.
            row.addView(img_ic, new LinearLayout.LayoutParams(dp(40), dp(40)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // Only left padding, which keeps the text 12dp clear of the icon.
            texts.setPadding(dp(12), 0, 0, 0);
            tv_title = new TextView(context);
            tv_title.setTextColor(Color.parseColor("#333333"));
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_title.setSingleLine(true);
            texts.addView(tv_title);
            tv_time = new TextView(context);
            tv_time.setTextColor(Color.parseColor("#757575"));
            tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(tv_time);
            // Width 0 with weight 1 gives the text column all the width left after the icon and
            // padding.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return row;
        }
    }
}
