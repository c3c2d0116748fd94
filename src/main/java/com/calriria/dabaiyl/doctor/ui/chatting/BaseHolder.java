/*
 * Binds one chat message row to its views. The constructor looks the views up once. setType runs
 * on each bind: it stores the message, hides every content layout and upload indicator, and fills
 * the sender header from the hosting ZxConsultInfoActivity. It then shows the layout matching
 * fileType and sets the progress and failure icons from status. Text, voice and video content come
 * from ChatCache when cached; otherwise OssHelper downloads them while uploading_pb is visible.
 * onClick needs setType to have run first, because it reads the stored context, mesHis and pos and
 * casts context to ZxConsultInfoActivity to reach its chat adapter.
 */
package com.calriria.dabaiyl.doctor.ui.chatting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.ChatMsgViewAdapter;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.entity.ZxConsultMesHis;
import com.calriria.dabaiyl.doctor.http.ChatCache;
import com.calriria.dabaiyl.doctor.http.OssHelper;
import com.calriria.dabaiyl.doctor.ui.ViewPagerActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.OssImageView;

import java.io.File;
import java.util.List;

/**
 * 聊天布局的相同处理
 */

public class BaseHolder implements View.OnClickListener {

    OssImageView img_head_pic;
    TextView tv_head_name;
    TextView chatting_time_tv;

    LinearLayout uploading_view;
    ProgressBar uploading_pb;
    ImageView uploading_state;

    LinearLayout layout_chatting_txt;
    TextView chatting_content;

    LinearLayout layout_chatting_image;
    OssImageView chatting_image;

    LinearLayout layout_chatting_voice;
    CCPAnimImageView chatting_voice_anim;
    TextView chatting_voice_number;

    LinearLayout layout_chatting_video;
    ImageView chatting_video;
    /**
     * Player obtained from MediaPlayTools.getInstance(), so a tap on any row stops whatever is
     * already playing before starting its own voice.
     */
    MediaPlayTools instance = MediaPlayTools.getInstance();
    /**
     * Context, message, direction and adapter position are replaced on every setType call, so
     * callbacks read whatever row this holder shows at that moment.
     */
    Context context;
    ZxConsultMesHis mesHis;
    boolean isComMsg;
    int pos;
    PopupWindow popupWindow;

    /**
     * Resolves every view id from baseView.
     */
    public BaseHolder(View baseView) {
        img_head_pic = baseView.findViewById(R.id.img_head_pic);
        tv_head_name = baseView.findViewById(R.id.tv_head_name);
        chatting_time_tv = baseView.findViewById(R.id.chatting_time_tv);

        uploading_view = baseView.findViewById(R.id.uploading_view);
        uploading_pb = baseView.findViewById(R.id.uploading_pb);
        uploading_state = baseView.findViewById(R.id.uploading_state);

        layout_chatting_txt = baseView.findViewById(R.id.layout_chatting_txt);
        chatting_content = baseView.findViewById(R.id.chatting_content);

        layout_chatting_image = baseView.findViewById(R.id.layout_chatting_image);
        chatting_image = baseView.findViewById(R.id.chatting_image);

        layout_chatting_voice = baseView.findViewById(R.id.layout_chatting_voice);
        chatting_voice_anim = baseView.findViewById(R.id.chatting_voice_anim);
        chatting_voice_number = baseView.findViewById(R.id.chatting_voice_number);

        layout_chatting_video = baseView.findViewById(R.id.layout_chatting_video);
        chatting_video = baseView.findViewById(R.id.chatting_video);

    }

    public TextView getChatting_time_tv() {
        return chatting_time_tv;
    }

    /**
     * Picks the header side by comparing the sender id with fromDcId. For example, sendId "7" with
     * fromDcId "7" shows fromDcName and fromDcHeadImg, and any other sender shows the to-side
     * values. Needs mesHis set, a non-null sendId and a ZxConsultInfoActivity context.
     */
    public void setHead() {
        ZxConsultInfo axConsultInfo = ((ZxConsultInfoActivity) context).getZxConsultInfo();
        String name;
        String img;
        if (mesHis.sendId.equals(axConsultInfo.fromDcId)) {
            name = axConsultInfo.fromDcName;
            img = axConsultInfo.fromDcHeadImg;
        } else {
            name = axConsultInfo.toDcName;
            img = axConsultInfo.toDcHeadImg;
        }
        img_head_pic.setImageOSS(img, R.mipmap.ic_picture);
        tv_head_name.setText(name);
    }

    /**
     * A recycled holder may still show the previous message's layout and indicators, so every bind
     * first resets them to GONE.
     */
    public void setType(Context context, int pos, ZxConsultMesHis mesHis, boolean isComMsg) {
        this.context = context;
        this.mesHis = mesHis;
        this.isComMsg = isComMsg;
        this.pos = pos;

        uploading_pb.setVisibility(View.GONE);
        uploading_state.setVisibility(View.GONE);

        layout_chatting_txt.setVisibility(View.GONE);
        layout_chatting_image.setVisibility(View.GONE);
        layout_chatting_voice.setVisibility(View.GONE);
        layout_chatting_video.setVisibility(View.GONE);

        chatting_time_tv.setText(mesHis.sendTime);

        // The voice animation is told the message direction and reset before the position check
        // below decides whether it runs.
        chatting_voice_anim.setVoiceFrom(isComMsg);
        chatting_voice_anim.restBackground();

        setHead();

        switch (mesHis.fileType) {
            case 1:         //文字
                layout_chatting_txt.setVisibility(View.VISIBLE);
                // Long press copies the text. Returning false leaves the event unconsumed.
                chatting_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCopyDialog(v);
                        return false;
                    }
                });
                setTxt();
                break;
            case 2:         //图片
                layout_chatting_image.setVisibility(View.VISIBLE);
                chatting_image.setOnClickListener(this);
                setImage();
                break;
            case 3:         //语音
                layout_chatting_voice.setVisibility(View.VISIBLE);
                chatting_voice_anim.setOnClickListener(this);
                setVoice();
                break;
            case 4:         //视频
                layout_chatting_video.setVisibility(View.VISIBLE);
                chatting_video.setOnClickListener(this);
                setVideo();
                break;
        }

        // The adapter keeps the index of the row whose voice is playing, or -1 once playback
        // completes. With mVoicePosition 5, only the holder bound at pos 5 animates, and rebinding
        // stops it on every other row.
        int mVoicePosition = ((ZxConsultInfoActivity) context).getChattingAdapter().mVoicePosition;
        if (pos == mVoicePosition)
            chatting_voice_anim.startVoiceAnimation();
        else
            chatting_voice_anim.stopVoiceAnimation();

        // -1 shows the failure icon and 1 shows the spinner. Any other status keeps the GONE state
        // set at the start of the bind.
        switch (mesHis.status) {
            case -1:            //发送失败
                uploading_pb.setVisibility(View.GONE);
                uploading_state.setVisibility(View.VISIBLE);
                break;
            case 0:             //成功
                uploading_pb.setVisibility(View.GONE);
                uploading_state.setVisibility(View.GONE);
                break;
            case 1:             //发送中
                uploading_pb.setVisibility(View.VISIBLE);
                uploading_state.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Only the failure icon gets this listener.
     */
    public void setChattingClickListener(View.OnClickListener listener) {
        uploading_state.setOnClickListener(listener);
    }

    /**
     * The text body is not in the message; mesPath points to it. Clearing first keeps the old
     * row's text from showing while the new text loads.
     */
    public void setTxt() {
        chatting_content.setText("");
        String cacheTxt = ChatCache.getInstance().getTxt(mesHis.mesPath);
        if (cacheTxt != null)
            chatting_content.setText(cacheTxt);
        else {
            uploading_pb.setVisibility(View.VISIBLE);
            final ZxConsultMesHis requested = mesHis;
            // Download type 1 delivers the text in path. The captured message is compared by
            // reference with the current one, so a late reply for an earlier bind is ignored.
            OssHelper.get().download(mesHis.mesPath, 1, new OssHelper.OSSListener() {
                @Override
                public void onSuccess(String path) {
                    // A row rebound to another message meanwhile keeps that message's text.
                    if (requested != mesHis) return;
                    // A null result is shown as empty text.
                    if (path == null)
                        path = "";
                    chatting_content.setText(path);
                    uploading_pb.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The cached local file is used only when the cache has mesPath and mesId is null. Every other
     * case loads through setImageOSS.
     */
    public void setImage() {
        String cacheImg = ChatCache.getInstance().getFile(mesHis.mesPath);
        if (cacheImg != null && mesHis.mesId == null)
            chatting_image.setImageOSSCache(mesHis.mesPath);
        else
            chatting_image.setImageOSS(mesHis.mesPath);
    }

    public void setVoice() {
        // The length gets an apostrophe suffix, for example recordTime 12 shows 12'.
        chatting_voice_number.setText(mesHis.recordTime + "'");
    }

    public void setVideo() {

    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the spinner is visible, whether for a pending download or for a
        // message still sending.
        if (uploading_pb.getVisibility() == View.VISIBLE) return;
        switch (v.getId()) {
            case R.id.chatting_image:       //点击图片进入全屏查看
                List<String> imgList = ((ZxConsultInfoActivity) context).getChattingAdapter().getImageList();
                // The position of this image in the adapter's list becomes the start page of the
                // full-screen viewer. indexOf gives -1 when mesPath is absent.
                int mus = imgList.indexOf(mesHis.mesPath);
                String[] imgs = imgList.toArray(new String[imgList.size()]);
                ViewPagerActivity.newInstance(context, imgs, mus);
                break;
            case R.id.chatting_voice_anim:  //点击语音播放音频
                String cache = ChatCache.getInstance().getFile(mesHis.mesPath);
                if (instance.isPlaying())
                    instance.stop();
                final ChatMsgViewAdapter adapterForce = ((ZxConsultInfoActivity) context).getChattingAdapter();
                // On completion the playing index goes back to -1 and the list refreshes, so the
                // animation stops on rebind.
                instance.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {
                    @Override
                    public void OnVoicePlayCompletion() {
                        adapterForce.mVoicePosition = -1;
                        adapterForce.notifyDataSetChanged();
                    }
                });
                // A cached file plays at once. Setting the position before notifyDataSetChanged
                // lets the rebind of pos start its animation.
                if (cache != null) {
                    instance.playVoice(cache, false);
                    adapterForce.setVoicePosition(pos);
                    adapterForce.notifyDataSetChanged();
                } else {
                    uploading_pb.setVisibility(View.VISIBLE);
                    // pos is copied because the holder may be rebound before the download
                    // finishes. The animation must still target the row that was tapped.
                    final int position = pos;
                    // Download type 3 returns a local path. On null, only the spinner is cleared
                    // and nothing plays.
                    OssHelper.get().download(mesHis.mesPath, 3, new OssHelper.OSSListener() {
                        @Override
                        public void onSuccess(String path) {
                            uploading_pb.setVisibility(View.GONE);
                            if (path != null) {
                                instance.playVoice(path, false);
                                adapterForce.setVoicePosition(position);
                                adapterForce.notifyDataSetChanged();
                            }
                        }
                    });
                }
                break;
            case R.id.chatting_video:       //点击视频播放视频
                // Cached video opens through ACTION_VIEW with a file Uri and type video/mp4.
                // Otherwise it is downloaded with type 4 and opened the same way.
                String cache_video = ChatCache.getInstance().getFile(mesHis.mesPath);
                if (cache_video != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(cache_video));
                    intent.setDataAndType(uri, "video/mp4");
                    startViewer(intent);
                } else {
                    uploading_pb.setVisibility(View.VISIBLE);
                    OssHelper.get().download(mesHis.mesPath, 4, new OssHelper.OSSListener() {
                        @Override
                        public void onSuccess(String path) {
                            uploading_pb.setVisibility(View.GONE);
                            if (path != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.fromFile(new File(path));
                                intent.setDataAndType(uri, "video/mp4");
                                startViewer(intent);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Without an app to handle the intent, startActivity throws ActivityNotFoundException, which
     * becomes a toast instead of a crash.
     */
    private void startViewer(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.shortToast("没有可以播放视频的应用");
        }
    }

    /**
     * Shows the copied toast and puts the full text of v on the clipboard. v must be a TextView,
     * as chatting_content is.
     */
    public void showCopyDialog(View v) {
        ToastUtils.shortToast("已复制到剪切板");
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(((TextView) v).getText().toString());
    }
}
