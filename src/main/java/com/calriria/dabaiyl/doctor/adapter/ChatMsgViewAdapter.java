/*
 * Binds a consultation's message history to two row layouts: left for other senders and right for
 * messages whose sendId equals the logged-in doctor's userId, read once in the constructor.
 * setData rebuilds every row, insertData adds one message, updateMsg and errorMsg find a row by
 * mesPath, and removeMsg finds one by mesId. Alongside the rows, imgs collects the mesPath of each
 * message with fileType 2, and getImageList exposes it. A row shows its time when it is first,
 * when its mesId is in mShowTimePosition, or when it comes at least three minutes after the
 * previous message. The resend action casts the Context to ZxConsultInfoActivity.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.ZxConsultMesHis;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.ui.chatting.BaseHolder;
import com.calriria.dabaiyl.doctor.ui.chatting.MediaPlayTools;
import com.calriria.dabaiyl.doctor.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * 消息类型
     */
    public static interface IMsgViewType {
        /**
         * These values double as view types, so they must stay within 0 to getViewTypeCount() - 1.
         */
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    /**
     * Must equal the number of IMsgViewType values, or recycled views could be handed to the wrong
     * layout.
     */
    private static final int ITEMCOUNT = 2;
    private List<ZxConsultMesHis> details;

    private LayoutInflater mInflater;
    private ArrayList<Integer> mShowTimePosition;
    /**
     * -1 after onPause; setVoicePosition sets any other value.
     */
    public int mVoicePosition = -1;
    private Context mContext;

    /**
     * Unboxed into an int at construction, so rows keep comparing against this id even if the
     * stored doctor changes later.
     */
    private int sendId;

    private int mVerticalPadding;
    private int mHorizontalPadding;
    /**
     * Index 0 holds white and index 1 the chatroom display-name colour.
     */
    private ColorStateList[] mChatNameColor;
    private List<String> imgs;

    public ChatMsgViewAdapter(Context context) {
        this.mContext = context;
        mShowTimePosition = new ArrayList<Integer>();
        mInflater = LayoutInflater.from(context);
        details = new ArrayList<ZxConsultMesHis>();
        imgs = new ArrayList<String>();

        sendId = GetSharedMessage.getDoctor().userId;


        mVerticalPadding = mContext.getResources().getDimensionPixelSize(
                R.dimen.SmallestPadding);
        mHorizontalPadding = mContext.getResources().getDimensionPixelSize(
                R.dimen.LittlePadding);

        mChatNameColor = new ColorStateList[2];

        mChatNameColor[0] = mContext.getResources().getColorStateList(
                R.color.white);
        mChatNameColor[1] = mContext.getResources().getColorStateList(
                R.color.chatroom_user_displayname_color);

    }


    /**
     * 重新设置数据
     */
    public void setData(List<ZxConsultMesHis> data) {

        // Replaces the rows and the image paths in order. initRowType appends type 2 message paths
        // to imgs.
        if (details == null)
            this.details = new ArrayList<ZxConsultMesHis>();
        // details and imgs are cleared together so the image list only ever mirrors the current
        // rows.
        details.clear();
        imgs.clear();
        if (data != null) {
            for (ZxConsultMesHis iMessage : data) {

                initRowType(iMessage);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public ZxConsultMesHis getItem(int position) {
        return details.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ZxConsultMesHis entity = details.get(position);

        if (entity.sendId == sendId)
            return IMsgViewType.IMVT_TO_MSG;

        return IMsgViewType.IMVT_COM_MSG;
    }

    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ZxConsultMesHis entity = details.get(position);

        // The layout choice uses the same rule as getItemViewType, so a recycled convertView
        // always has the matching left or right layout.
        final boolean isComMsg = getItemViewType(position) == IMsgViewType.IMVT_COM_MSG ? true
                : false;
        BaseHolder viewHolder;
        if (convertView == null) {
            if (isComMsg) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_left, null);

            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_right, null);
            }

            viewHolder = new BaseHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseHolder) convertView.getTag();
        }
        if (entity == null)
            return null;
        boolean showTimer = false;

        if (position == 0) {
            showTimer = true;
        }
        if (position != 0) {
            ZxConsultMesHis prevMessage = getItem(position - 1);
            // 位置的消息需要单独显示时间
            if (mShowTimePosition.contains(entity.mesId)
                    || (DateUtils.getTime(entity.sendTime) - DateUtils
                    .getTime(prevMessage.sendTime)) >= 1000 * 60 * 3) {
                showTimer = true;
            }
        }
        if (showTimer) {
            viewHolder.getChatting_time_tv().setVisibility(View.VISIBLE);

        } else {
            viewHolder.getChatting_time_tv().setVisibility(View.GONE);
        }

        viewHolder.setType(mContext, position, entity, isComMsg);
        viewHolder.setChattingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showValidationDialog(mContext, "是否重发消息?", new DialogUtils.MessageListener() {
                    @Override
                    public void onMessage(String str) {
                        // Status 1 is set and the list redrawn before sendMsg, so the row shows
                        // its new state at once; errorMsg later sets -1 on failure.
                        entity.status = 1;
                        notifyDataSetChanged();
                        ((ZxConsultInfoActivity) mContext).sendMsg(entity);
                    }
                });
            }
        });

        return convertView;
    }


    /**
     * 这个方法只会在再次填充数据的时候使用，而不会重置数据
     */
    public void insertData(ZxConsultMesHis data) {

        // An empty list inserts at 0, one row at 1, and more rows at count - 1. initRowType then
        // turns any non-zero index into details.size(), so with five rows insertData(data, 4)
        // still appends at index 5.
        if (getCount() > 0) {
            if (getCount() == 1) {
                insertData(data, getCount());
            } else {
                insertData(data, getCount() - 1);
            }
        } else
            insertData(data, 0);
    }

    // 在哪里插入数据
    private void insertData(ZxConsultMesHis data, int index) {
        if (data != null) {

            // Index 0 means insert at the front, which only happens while the list is empty.
            if (index < 0) {
                index = 0;
            }

            initRowType(data, index);

            notifyDataSetChanged();
        }
    }

    private void initRowType(ZxConsultMesHis iMessage) {
        initRowType(iMessage, details.size());
    }


    private void initRowType(ZxConsultMesHis iMessage, int index) {
        if (iMessage != null) {
            if (details == null) {
                details = new ArrayList<ZxConsultMesHis>();
            }
            // Every non-zero index becomes the end of the list, so a message is either prepended
            // at 0 or appended.
            if (index != 0) {
                index = details.size();
            }
            details.add(index, iMessage);

            // Image paths are added in call order, the same order setData walks the incoming list.
            if (iMessage.fileType == 2) {
                imgs.add(iMessage.mesPath);
            }
        }
    }

    /**
     * @param details
     * @Description 更新发送消息状态是否成功
     */
    public void updateMsg(ZxConsultMesHis details) {
        if (details != null) {
            int detailIndex = -1;
            for (int i = 0; this.details != null && i < this.details.size(); i++) {
                ZxConsultMesHis details_temp = this.details.get(i);
                // The first row with an equal mesPath wins, so each stored row needs a non-null
                // mesPath.
                if (details_temp.mesPath.equals(details.mesPath)) {
                    detailIndex = i;
                    break;
                }
            }

            if (detailIndex != -1) {
                // The incoming object replaces the stored one; imgs is left unchanged.
                this.details.set(detailIndex, details);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * @param details
     * @Description 标记消息发送失败
     */
    public void errorMsg(ZxConsultMesHis details) {
        if (details != null) {
            int detailIndex = -1;
            for (int i = 0; this.details != null && i < this.details.size(); i++) {
                ZxConsultMesHis details_temp = this.details.get(i);
                if (details_temp.mesPath.equals(details.mesPath)) {
                    detailIndex = i;
                    break;
                }
            }

            if (detailIndex != -1) {
                // The -1 status is written on the passed object, which then replaces the stored
                // row.
                details.status = -1;
                this.details.set(detailIndex, details);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * @param details
     * @Description 移除消息
     */
    public void removeMsg(ZxConsultMesHis details) {
        if (details != null) {
            int detailIndex = -1;
            for (int i = 0; this.details != null && i < this.details.size(); i++) {
                ZxConsultMesHis details_temp = this.details.get(i);
                if (details_temp.mesId.equals(details.mesId)) {
                    detailIndex = i;
                    break;
                }
            }

            if (detailIndex != -1) {
                // Removes the first equal path from imgs if present; for a non-image message
                // nothing matches and imgs stays as it was.
                imgs.remove(this.details.remove(detailIndex).mesPath);
                notifyDataSetChanged();
            }
        }
    }


    public List<String> getImageList() {
        // Returns the field itself, so callers see later changes to the image paths.
        return imgs;
    }

    public void setVoicePosition(int position) {
        mVoicePosition = position;
    }

    public void onPause() {
        mVoicePosition = -1;
        // Stops playback on the shared MediaPlayTools instance as well as clearing the voice
        // position.
        MediaPlayTools.getInstance().stop();
    }

    public void onResume() {
        notifyDataSetChanged();
    }

    /**
     * The list counts no rows until setData or insertData re-create details, but
     * mShowTimePosition stays null.
     */
    public void onDestory() {
        if (details != null) {
            details.clear();
            details = null;
        }
        if (mShowTimePosition != null) {
            mShowTimePosition.clear();
            mShowTimePosition = null;
        }
    }
}
