/*
 * Shows the images of a consultation opinion in two modes chosen by type. In "insert" mode, an
 * item whose path is "insert" becomes an add-picture tile that opens the host's image picker,
 * while other items show local files with a delete button. In any other mode, images load from OSS
 * and cannot be deleted. Tapping an image opens the full-screen viewer at its position using
 * imgList, which every bound row rebuilds, and deleting and adding call back into the host, so the
 * context must be a ConsultationActivity.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.ZxConsultOpinionImage;
import com.calriria.dabaiyl.doctor.ui.ConsultationActivity;
import com.calriria.dabaiyl.doctor.ui.ViewPagerActivity;
import com.calriria.dabaiyl.doctor.widget.OssImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 会诊结果
 */
public class OpinionImageAdapter extends BaseAdapter {

    private List<ZxConsultOpinionImage> psList;
    private Context context;
    private String type;
    /**
     * Shared by all rows and rebuilt on each bind; listeners read it at click time, so they see
     * the list from the most recent bind.
     */
    private List<String> imgList = new ArrayList<>();

    public OpinionImageAdapter(Context context, List<ZxConsultOpinionImage> psList, String type) {
        this.context = context;
        this.psList = psList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return psList.size();
    }

    @Override
    public Object getItem(int i) {
        return psList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pacasehistoryps, null);
            ItemPatientsLayout viewHolder = new ItemPatientsLayout(convertView);
            convertView.setTag(viewHolder);
        }
        ItemPatientsLayout viewHolder = (ItemPatientsLayout) convertView.getTag();
        final ZxConsultOpinionImage zxConsultOpinionImage = psList.get(i);
        // Set on every row, but the button is visible only for file images in insert mode.
        viewHolder.img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On confirm, asks the activity to remove position i; a context that is not a
                // ConsultationActivity makes the cast throw ClassCastException.
                DialogUtils.showValidationDialog(context, "确认删除？", new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String msg) {
                        ((ConsultationActivity) context).removeData(i);
                    }
                });

            }
        });
        // A null type throws NullPointerException here.
        if (type.equals("insert")) {
            // The path "insert" marks the add tile; a null path throws NullPointerException.
            if (zxConsultOpinionImage.consultOpinionImage.equals("insert")) {
                viewHolder.img_cancel.setVisibility(View.GONE);
                viewHolder.img_ps.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.img_ps.setImageResource(R.mipmap.ic_addpicture);
                viewHolder.img_ps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ConsultationActivity) context).showImagePickDialog(new BaseActivity.ImageListener() {
                            @Override
                            public void onImagePath(String[] imagePath) {
                                // Each picked path becomes a new item handed to the activity at
                                // consecutive positions starting at the tile's own; with the tile
                                // at 2 and three picks, the positions are 2, 3 and 4.
                                for (int j = 0; j < imagePath.length; j++) {
                                    ZxConsultOpinionImage ps = new ZxConsultOpinionImage();
                                    ps.consultOpinionImage = imagePath[j];
                                    ((ConsultationActivity) context).setData(ps, i+j);
                                }
                            }
                        });
                    }
                });
            } else {
                imgList.clear();
                // Stops before the last element, so when the add tile is last it is left out and
                // the viewer gets only the real images, indexed like the adapter positions.
                for (int j = 0; j < psList.size() - 1; j++) {
                    imgList.add(psList.get(j).consultOpinionImage);
                }
                viewHolder.img_cancel.setVisibility(View.VISIBLE);
                viewHolder.img_ps.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A local file path in insert mode, whereas the read-only branch below loads an
                // OSS key.
                viewHolder.img_ps.setImageFilePath(zxConsultOpinionImage.consultOpinionImage);
                viewHolder.img_ps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewPagerActivity.newInstance(context, imgList.toArray(new String[imgList.size()]), i);
                    }
                });
            }
        } else {
            imgList.clear();
            // The read-only mode has no add tile, so every image is included.
            for (int j = 0; j < psList.size(); j++) {
                imgList.add(psList.get(j).consultOpinionImage);
            }
            viewHolder.img_cancel.setVisibility(View.GONE);
            viewHolder.img_ps.setImageOSS(zxConsultOpinionImage.consultOpinionImage);
            viewHolder.img_ps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewPagerActivity.newInstance(context, imgList.toArray(new String[imgList.size()]), i);
                }
            });
        }
        return convertView;
    }


    /**
     * Holder for the row's delete button and image; because it extends LayoutInflater, it must
     * pass a context to super, here the adapter's, and implement cloneInContext, which returns
     * null.
     */
    class ItemPatientsLayout extends LayoutInflater {
        ImageView img_cancel;
        OssImageView img_ps;

        public ItemPatientsLayout(View view) {
            super(context);
            img_ps = (OssImageView) view.findViewById(R.id.img_ps);
            img_cancel = (ImageView) view.findViewById(R.id.img_cancel);
        }

        @Override
        public LayoutInflater cloneInContext(Context context) {
            return null;
        }
    }
}
