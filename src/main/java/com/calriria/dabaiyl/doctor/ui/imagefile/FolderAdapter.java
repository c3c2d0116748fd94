/*
 * Grid adapter for album folders. It reads the bucket list from the owning AlbumActivity on every
 * call instead of keeping a copy, so it must be created with that activity as its context. Each
 * cell, built in code, shows the folder's first image as a cover and its name with the image
 * count. Tapping a cell calls showAlbum with the folder name and position.
 */
package com.calriria.dabaiyl.doctor.ui.imagefile;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.utils.DisplayUtil;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.uitl.ImageBucket;

/**
 * 相册文件夹网格：封面、名称和张数；点击后在 AlbumActivity 中显示该文件夹的图片
 */
public class FolderAdapter extends BaseAdapter {
    private AlbumActivity activity;

    public FolderAdapter(Context context) {
        // Any other context type makes this cast throw ClassCastException.
        this.activity = (AlbumActivity) context;
    }

    private List<ImageBucket> buckets() {
        return activity.getContentList();
    }

    @Override
    public int getCount() {
        // A null list from the activity counts as an empty grid.
        return buckets() == null ? 0 : buckets().size();
    }

    @Override
    public Object getItem(int position) {
        return buckets().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageBucket bucket = buckets().get(position);
        // A null name or image list shows as an empty name or a count of 0; for example, a
        // nameless folder of 3 images reads "(3)".
        final String name = bucket.bucketName == null ? "" : bucket.bucketName;
        int count = bucket.imageList == null ? 0 : bucket.imageList.size();
        holder.tv_name.setText(name + "(" + count + ")");
        // Only a non-empty folder has a first image to use as a cover; an empty one shows the
        // placeholder icon.
        if (count > 0) {
            Glide.with(activity).load(new File(bucket.imageList.get(0).getImagePath())).centerCrop()
                    .placeholder(R.mipmap.ic_picture).into(holder.img_cover);
        } else {
            holder.img_cover.setImageResource(R.mipmap.ic_picture);
        }
        // AlbumActivity sets no item listener on its grid, so the cell handles the tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showAlbum(name, position);
            }
        });
        return convertView;
    }

    private int dp(int value) {
        return DisplayUtil.dpToPx(value, activity.getResources());
    }

    class ViewHolder {
        ImageView img_cover;
        TextView tv_name;

        View build() {
            LinearLayout cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // 4dp padding on every side spaces neighbouring cells apart.
            cell.setPadding(dp(4), dp(4), dp(4), dp(4));

            img_cover = new ImageView(activity);
            img_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(img_cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(100)));

            tv_name = new TextView(activity);
            tv_name.setGravity(Gravity.CENTER);
            tv_name.setSingleLine(true);
            tv_name.setTextColor(Color.parseColor("#333333"));
            cell.addView(tv_name, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return cell;
        }
    }
}
