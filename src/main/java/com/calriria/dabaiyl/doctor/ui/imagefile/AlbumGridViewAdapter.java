/*
 * Grid adapter for an album's pictures. Each cell, built in code by ViewHolder, shows a
 * Glide-loaded thumbnail, a selection overlay and a checkbox. Selection state is read from the
 * shared selectedDataList on every bind, and this adapter never adds to or removes from it. Image
 * taps go to the OnToggleClickListener as onItemClick, and checkbox taps as onToggleClick along
 * with the overlay and checkbox to update.
 */
package com.calriria.dabaiyl.doctor.ui.imagefile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.utils.DisplayUtil;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.uitl.ImageItem;

/**
 * 相册图片网格：点图片预览，点右上角勾选框选择/取消（由 OnToggleClickListener 决定是否接受）
 */
public class AlbumGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ImageItem> dataList;
    /**
     * Shared with the caller and only read here, through contains, to decide each cell's checked
     * state.
     */
    private ArrayList<ImageItem> selectedDataList;
    private OnToggleClickListener listener;

    public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList,
                                ArrayList<ImageItem> selectedDataList) {
        this.context = context;
        this.dataList = dataList;
        this.selectedDataList = selectedDataList;
    }

    public void setOnToggleClickListener(OnToggleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null data list counts as an empty grid instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled cells keep their ViewHolder in the tag, so the views are built once and only
        // rebound here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = dataList.get(position);
        // The thumbnail is decoded from the file path and centre-cropped, with a placeholder shown
        // while it loads.
        Glide.with(context).load(new File(item.getImagePath())).centerCrop()
                .placeholder(R.mipmap.ic_picture).into(holder.image);

        // ImageItem equality is by path, so reloaded items keep their state.
        boolean selected = selectedDataList != null && selectedDataList.contains(item);
        // Both the overlay and the checkbox are set on every bind, because a recycled cell still
        // carries the previous item's state.
        holder.mask.setSelected(selected);
        holder.toggle.setChecked(selected);

        // Click listeners are replaced on each bind so the captured position and holder match the
        // item now shown.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
        // With no listener the click is reverted, so the box stays as it was.
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled; the listener may undo it (selection limit).
                if (listener != null)
                    listener.onToggleClick(holder.mask, position, holder.toggle.isChecked(), holder.toggle);
                else
                    holder.toggle.setChecked(!holder.toggle.isChecked());
            }
        });
        return convertView;
    }

    private int dp(int value) {
        return DisplayUtil.dpToPx(value, context.getResources());
    }

    class ViewHolder {
        ImageView image;
        TextView mask;
        CheckBox toggle;

        View build() {
            FrameLayout cell = new FrameLayout(context);
            // Fixed 100dp height; the width follows the grid column.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(100)));

            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Tinted overlay while selected; it does not take clicks.
            mask = new TextView(context);
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.parseColor("#661E88E5")));
            bg.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            // The StateListDrawable uses the first entry that matches the mask's state. The empty
            // state set matches everything, so it must stay after the selected entry.
            mask.setBackgroundDrawable(bg);
            cell.addView(mask, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Added last so it is drawn above the image and overlay and receives touches in the
            // top-right corner first.
            toggle = new CheckBox(context);
            cell.addView(toggle, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
            return cell;
        }
    }

    public interface OnToggleClickListener {
        void onToggleClick(TextView textview, int position, boolean isChecked, CompoundButton buttonView);

        void onItemClick(int position);
    }
}
