package com.calriria.dabaiyl.doctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.utils.FileUtils;
import com.calriria.dabaiyl.doctor.utils.SoundMeter;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.io.File;

/**
 * Records audio to a file through SoundMeter while a Handler polls the amplitude every
 * POLL_INTERVAL ms and swaps the volume image. The recording ends through the end button or back
 * press, both of which call endRecord. It stops polling, discards recordings under a tenth of a
 * second by deleting the file and clearing filePath, then dismisses. startRecord must run before
 * endRecord. Separately, playRecord plays the saved file with MediaPlayer and reports the end of
 * playback through the RecordEnd set by setEnd, which must be set before playback is used.
 */
public class RecordDialog extends Dialog implements View.OnClickListener {
	/**
	 * Milliseconds between amplitude reads, and so between volume image updates.
	 */
	private static final int POLL_INTERVAL = 300;
	private Context context;
	private ImageView volume;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private SoundMeter mSensor;
	private Handler mHandler = new Handler();
	private long startVoiceT, endVoiceT;
	private int flag = 1;
	private String filePath = null;
	private RecordEnd recordEnd;

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Reposts itself after each read, so polling continues until stop() removes it from the
	 * Handler.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	public RecordDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		init();
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	private void init() {
		// Touching outside cannot close the dialog, so recording only ends through endRecord via
		// the button or back.
		setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(R.layout.voice_dialog_record, null);
		view.findViewById(R.id.btn_record_end).setOnClickListener(this);
		volume = (ImageView) view.findViewById(R.id.volume);
		setContentView(view);
		mSensor = new SoundMeter();
	}

	@Override
	public void onBackPressed() {
		endRecord();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_record_end:
				endRecord();
				break;
		}
	}

	private void endRecord() {
		stop();
		endVoiceT = System.currentTimeMillis();
		flag = 1;
		// Elapsed time in tenths of a second, e.g. 80 ms gives 0 and the file is deleted, while
		// 150 ms gives 1 and it is kept.
		int time = (int) ((endVoiceT - startVoiceT) / 100);
		if (time < 1) {
			ToastUtils.shortToast("录音时间过短,请重新录音！");
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			// A null filePath tells callers using getFilePath that no usable recording exists.
			filePath = null;
		}
		dismiss();
	}

	public void playRecord() {
		// Acts as a toggle: a call during playback stops it, otherwise the file is played;
		// filePath must be non-null.
		if (new File(filePath).exists()) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			} else {
				playMusic(filePath);
			}
		} else {
			ToastUtils.shortToast("录音不存在，请录音！");
		}
	}

	public void startRecord() {
		// A fresh path for each recording, stored so getFilePath returns it afterwards.
		filePath = FileUtils.getFilePath(3);
		startVoiceT = System.currentTimeMillis();
		start(filePath);
	}

	/**
	 * Releases the player and sets it to null, so the playback methods cannot be used after this.
	 */
	public void closeRecord() {
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	public void stopRecord() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			// The listener is told only when playback was actually running.
			recordEnd.onPlayEnd();
		}
	}
	private void playMusic(String name) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				recordEnd.onPlayEnd();
			}
			// reset returns the player to its idle state so a new data source can be set whatever
			// state the previous playback left it in; prepare loads synchronously.
			mMediaPlayer.reset();// 重置为初始状态
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();// 缓冲
			mMediaPlayer.start();// 开始

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					recordEnd.onPlayEnd();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void start(String path) {
		mSensor.start(path);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}


	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		// Resets the meter to the lowest level image.
		volume.setImageResource(R.drawable.amp1);
	}

	private void updateDisplay(double signalEMA) {
		// Truncates the amplitude and maps each pair of integers to one image, e.g. 5.7 becomes 5
		// and shows amp3; values of 12 and above fall to default and show amp7.
		switch ((int) signalEMA) {
			case 0:
			case 1:
				volume.setImageResource(R.drawable.amp1);
				break;
			case 2:
			case 3:
				volume.setImageResource(R.drawable.amp2);

				break;
			case 4:
			case 5:
				volume.setImageResource(R.drawable.amp3);
				break;
			case 6:
			case 7:
				volume.setImageResource(R.drawable.amp4);
				break;
			case 8:
			case 9:
				volume.setImageResource(R.drawable.amp5);
				break;
			case 10:
			case 11:
				volume.setImageResource(R.drawable.amp6);
				break;
			default:
				volume.setImageResource(R.drawable.amp7);
				break;
		}
	}
	public void setEnd(RecordEnd e){
		recordEnd=e;
	}
	public interface RecordEnd{
		void onPlayEnd();
	}

}
