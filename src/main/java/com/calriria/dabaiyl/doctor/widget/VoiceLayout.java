/*
 * A LinearLayout that inflates a record button and a play button and hands recording and playback
 * to a RecordDialog it owns. The current audio path lives in the dialog: setOssPath resolves an
 * OSS path through ChatCache or an OssHelper download and passes the local file to setFilePath,
 * and getFilePath reads it back. Tapping play swaps the play icon for an animation, and onPlayEnd,
 * the dialog's RecordEnd callback, stops it and restores the icon.
 */
package com.calriria.dabaiyl.doctor.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.dialog.RecordDialog;
import com.calriria.dabaiyl.doctor.http.ChatCache;
import com.calriria.dabaiyl.doctor.http.OssHelper;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

public class VoiceLayout extends LinearLayout implements View.OnClickListener, RecordDialog.RecordEnd {

    private Context context;
    private ImageView img_play;

    private RecordDialog dialog;

    private AnimationDrawable animationDrawable;
    private String ossPath;

    public VoiceLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public VoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public VoiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        LayoutInflater.from(context).inflate(R.layout.voice_layout_record,this);
        // In the layout editor preview no dialog is created and dialog stays null; only the
        // running app gets a dialog whose end callback points back here.
        if (!isInEditMode()) {
            dialog = new RecordDialog(context);
            dialog.setEnd(this);
        }
        img_play = (ImageView)findViewById(R.id.img_play);

        findViewById(R.id.img_record).setOnClickListener(this);
        findViewById(R.id.img_play).setOnClickListener(this);
    }

    /**
     * Shows or hides the record button together with layout_line; the play button is left as it is
     * in both cases.
     */
    public void isRecord(boolean isRecord){
        if (isRecord) {
            findViewById(R.id.img_record).setVisibility(VISIBLE);
            findViewById(R.id.layout_line).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.img_record).setVisibility(GONE);
            findViewById(R.id.layout_line).setVisibility(GONE);
        }
    }

    public void setOssPath(final String ossPath) {
        if (ossPath != null) {
            String filepath = ChatCache.getInstance().getFile(ossPath);
            if (filepath!=null) {
                // ossPath is stored only once a local file is known: at once on a cache hit, or
                // after setFilePath in the download callback.
                this.ossPath = ossPath;
                setFilePath(filepath);
            } else {
                OssHelper.get().download(ossPath, 3, new OssHelper.OSSListener() {
                    @Override
                    public void onSuccess(String path) {
                        setFilePath(path);
                        VoiceLayout.this.ossPath = ossPath;
                    }
                });
            }
        }
    }

    /**
     * A null path is ignored, so the dialog keeps whatever file it already held.
     */
    public void setFilePath(String filePath){
        if(filePath!=null)
            dialog.setFilePath(filePath);
    }

    public String getFilePath() {
        return dialog.getFilePath();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.img_record){
            // Any recording in progress is stopped first, then the dialog is shown and a new
            // recording is started.
            dialog.stopRecord();
            dialog.show();
            dialog.startRecord();
        }else if(v.getId()==R.id.img_play){
            if(getFilePath()!=null){
                img_play.setImageResource(R.drawable.animation_sound);

                animationDrawable = (AnimationDrawable) img_play.getDrawable();
                animationDrawable.start();

                dialog.playRecord();
            }else{
                ToastUtils.shortToast("当前没有录音");
            }
        }
    }

    @Override
    public void onPlayEnd() {
        // Stops the animation that the last play tap in onClick stored.
        animationDrawable.stop();
        img_play.setImageResource(R.mipmap.ic_voice_playing);
    }
}
