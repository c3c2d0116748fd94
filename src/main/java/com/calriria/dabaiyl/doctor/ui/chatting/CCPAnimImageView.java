/*
 * Voice-message icon that switches between a still image and a frame animation. Every constructor
 * starts it on the still image. startVoiceAnimation swaps in the animated drawable and starts it,
 * and stopVoiceAnimation stops it and restores the still image. setVoiceFrom mirrors the icon for
 * sent messages.
 */
package com.calriria.dabaiyl.doctor.ui.chatting;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calriria.dabaiyl.doctor.R;

/**
 * 聊天语音条的图标：播放时显示声波动画，收到的与发出的方向相反
 */
public class CCPAnimImageView extends ImageView {

    public CCPAnimImageView(Context context) {
        super(context);
        restBackground();
    }

    public CCPAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        restBackground();
    }

    public CCPAnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        restBackground();
    }

    /**
     * isComMsg: true for a received message (icon as drawn), false for a sent one (mirrored)
     */
    public void setVoiceFrom(boolean isComMsg) {
        // A negative scaleX flips the view around its pivot, which is the centre by default, so
        // one drawable serves both directions.
        setScaleX(isComMsg ? 1f : -1f);
    }

    /** 静止状态的图标 */
    public void restBackground() {
        setImageResource(R.mipmap.ic_voice_playing);
    }

    public void startVoiceAnimation() {
        setImageResource(R.drawable.animation_sound);
        Drawable drawable = getDrawable();
        // The instanceof check avoids a ClassCastException if the resource is not an animation.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    public void stopVoiceAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        restBackground();
    }
}
