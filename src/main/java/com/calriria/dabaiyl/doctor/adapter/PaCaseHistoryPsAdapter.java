/*
 * Supplies photo tiles for a case history, in two modes chosen by type. In "insert" mode, a tile
 * whose psType is "insert" acts as an add button: it opens the host PaCaseHistoryInsertActivity's
 * image picker and hands each picked path back to that activity, while the other tiles show local
 * files with a delete button. In any other mode, tiles use setImageOSS and have no delete button.
 * isCase chooses which of the activity's two photo lists, case or inspect, receives additions and
 * deletions. Tapping a photo opens ViewPagerActivity over imgList at the tapped position.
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
import com.calriria.dabaiyl.doctor.entity.PaCaseHistoryPs;
import com.calriria.dabaiyl.doctor.ui.PaCaseHistoryInsertActivity;
import com.calriria.dabaiyl.doctor.ui.ViewPagerActivity;
import com.calriria.dabaiyl.doctor.widget.OssImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历照片  adapter
 */

public class PaCaseHistoryPsAdapter extends BaseAdapter {
    private Context context;
    private List<PaCaseHistoryPs> psList;
    /**
     * Paths handed to the full-screen viewer; rebuilt from psList on every getView call and shared
     * by all rows.
     */
    private List<String> imgList = new ArrayList<>();
    private String type;
    private Boolean isCase;

    public PaCaseHistoryPsAdapter(Context context, List<PaCaseHistoryPs> psList, String type, Boolean isCase) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.psList = psList == null ? new ArrayList<PaCaseHistoryPs>() : psList;
        this.type = type;
        this.isCase = isCase;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ItemPatientsLayout viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_pacasehistoryps, null);
            viewHolder = new ItemPatientsLayout(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemPatientsLayout) view.getTag();
        }

        final PaCaseHistoryPs ps = psList.get(i);

        // After confirmation, removes position i through removeData (case list) or removeData2
        // (inspect list), depending on isCase; the context must be a PaCaseHistoryInsertActivity.
        viewHolder.img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showValidationDialog(context, "确认删除？", new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String message) {
                        if (isCase) {
                            ((PaCaseHistoryInsertActivity) context).removeData(i);
                        } else {
                            ((PaCaseHistoryInsertActivity) context).removeData2(i);
                        }
                    }
                });
            }
        });

        if (type.equals("insert")) {  // 如果是insert 需要判断是加号还是加载图片
            imgList.clear();
            // Leaves out the last entry, so the viewer's paths line up with the photo positions
            // when the add tile sits at the end. With 3 photos plus the tile, psList has 4 items
            // and imgList takes indices 0 to 2.
            for (int j = 0; j < psList.size() - 1; j++) {
                imgList.add(psList.get(j).psPath);
            }


            if (ps.psType.equals("insert")) {
                viewHolder.img_cancel.setVisibility(View.GONE);
                viewHolder.img_ps.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.img_ps.setImageResource(R.mipmap.ic_addpicture);
                viewHolder.img_ps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 选择图片 执行选择图片操作
                        ((PaCaseHistoryInsertActivity) context).showImagePickDialog(new BaseActivity.ImageListener() {
                            @Override
                            public void onImagePath(String[] imagePaths) {
                                // Picked images are handed over at consecutive positions starting
                                // at the add tile's index: with the tile at 2 and three picks,
                                // they go to positions 2, 3 and 4.
                                for (int j = 0; j < imagePaths.length; j++) {
                                    PaCaseHistoryPs newPs = new PaCaseHistoryPs();
                                    newPs.psPath = imagePaths[j];
                                    if (isCase) {
                                        newPs.psType = "case";
                                        ((PaCaseHistoryInsertActivity) context).setData(newPs, i + j);
                                    } else {
                                        newPs.psType = "inspect";
                                        ((PaCaseHistoryInsertActivity) context).setData2(newPs, i + j);
                                    }

                                }
                            }
                        });

                    }
                });
            } else {
                viewHolder.img_cancel.setVisibility(View.VISIBLE);
                viewHolder.img_ps.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // In insert mode the image is read from a local file path instead of through
                // setImageOSS.
                viewHolder.img_ps.setImageFilePath(ps.psPath);
                viewHolder.img_ps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewPagerActivity.newInstance(context, imgList.toArray(new String[imgList.size()]), i);
                    }
                });
            }
        } else { // 其他情况 直接加载OSS图片
            imgList.clear();
            for (int j = 0; j < psList.size(); j++) {
                imgList.add(psList.get(j).psPath);
            }

            viewHolder.img_cancel.setVisibility(View.GONE);

            viewHolder.img_ps.setImageOSS(ps.psPath);

            viewHolder.img_ps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewPagerActivity.newInstance(context, imgList.toArray(new String[imgList.size()]), i);
                }
            });
        }

        // Every tile, the add tile included, also gets its PaCaseHistoryPs attached.
        viewHolder.img_ps.setImageContent(ps);
        return view;
    }

    /**
     * Because it extends LayoutInflater, it has to call super(context) and override
     * cloneInContext; in this adapter it only holds the tile's views.
     */
    class ItemPatientsLayout extends LayoutInflater {
        OssImageView img_ps;
        ImageView img_cancel;
        ImageView img_video;

        public ItemPatientsLayout(View view) {
            super(context);
            img_ps = view.findViewById(R.id.img_ps);
            img_cancel = view.findViewById(R.id.img_cancel);
            img_video = view.findViewById(R.id.img_video);
        }

        @Override
        public LayoutInflater cloneInContext(Context context) {
            return null;
        }
    }
}
