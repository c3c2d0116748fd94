package com.calriria.dabaiyl.doctor.utils;

import android.media.MediaRecorder;

/**
 * Records the microphone to a file as AAC in MPEG-4 (.m4a) and reports the loudness while recording.
 */
public class SoundMeter {

    // getMaxAmplitude (0..32767) divided by this gives the 0..12 volume levels the meters show
    private static final double AMPLITUDE_PER_LEVEL = 2700.0;

    private MediaRecorder mRecorder;

    /**
     * Starts recording to path; if the recorder cannot start (no microphone or permission) nothing is recorded.
     */
    public void start(String path) {
        if (mRecorder != null) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
        }
    }

    /**
     * Ends the recording and closes the file.
     */
    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // a stop right after start has no audio: the file is unusable, the caller drops it
                e.printStackTrace();
            } finally {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    /**
     * Called when the screen goes to the background: the recording ends there.
     */
    public void pause() {
        stop();
    }

    public double getAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        return mRecorder.getMaxAmplitude() / AMPLITUDE_PER_LEVEL;
    }
}
