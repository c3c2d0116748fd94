/*
 * Plays voice clips through one MediaPlayer held by a lazily created singleton, so starting a clip
 * resets whatever was playing. A single listener, replaced on each set call, hears when a clip
 * ends normally and also when playVoice fails. Callers can therefore clear their playing state
 * either way. stop halts playback and resets the player for the next playVoice.
 */
package com.calriria.dabaiyl.doctor.ui.chatting;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 语音播放：全局唯一的 MediaPlayer，同一时间只播放一段语音
 */
public class MediaPlayTools {

    private static MediaPlayTools instance;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Bound to the main looper, so failure notifications arrive on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnVoicePlayCompletionListener listener;

    public static synchronized MediaPlayTools getInstance() {
        if (instance == null) {
            instance = new MediaPlayTools();
        }
        return instance;
    }

    private MediaPlayTools() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyCompletion();
            }
        });
    }

    public void setOnVoicePlayCompletionListener(OnVoicePlayCompletionListener listener) {
        this.listener = listener;
    }

    /**
     * 播放本地音频文件；isEarpiece 为 true 时走听筒，否则走扬声器
     */
    public void playVoice(String fileName, boolean isEarpiece) {
        try {
            // Reset comes first because setDataSource is only valid in the idle state, and a
            // player that is playing or has finished must be returned there.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(isEarpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
            // Posted so it runs after the caller has marked the row as playing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCompletion();
                }
            });
        }
    }

    public boolean isPlaying() {
        // isPlaying throws IllegalStateException when the player is in its error state; that case
        // counts as not playing.
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void stop() {
        if (isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
    }

    private void notifyCompletion() {
        if (listener != null) {
            listener.OnVoicePlayCompletion();
        }
    }

    public interface OnVoicePlayCompletionListener {
        void OnVoicePlayCompletion();
    }
}
