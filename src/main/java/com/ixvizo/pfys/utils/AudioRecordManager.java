/*
 * A process-wide singleton that plays voice clips and shows a recording volume meter. PlayRecord
 * drives one static MediaPlayer and runs a frame animation on the ImageView of the clip that is
 * playing, resetting the previous view first. The recording side starts a SoundMeter and polls its
 * amplitude every 300 ms on a Handler, turning the value into one of seven volume images. start
 * must come before stop, since stop uses the view that start stores.
 */
package com.ixvizo.pfys.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.record.SoundMeter;

public class AudioRecordManager {
	private static final int POLL_INTERVAL = 300;
	/**
	 * Static and shared by every caller; Release sets it to null and PlayRecord creates a new one
	 * when needed.
	 */
	public static MediaPlayer mMediaPlayer;
	private static Context mContext;
	public static AudioRecordManager instance;
	/**
	 * Only the most recently started animation is kept, so StopAnim stops that one whichever view
	 * it is given.
	 */
	AnimationDrawable animationDrawable;
	ImageView last_iv;

	private AudioRecordManager(Context context) {
		mContext = context.getApplicationContext();
		mMediaPlayer = new MediaPlayer();
	}

	/**
	 * 单例工具类 AudioRecordManager初始化
	 */
	public static AudioRecordManager getIntance(Context context) {
		if (instance == null) {
			instance = new AudioRecordManager(context);
		}
		return instance;
	}

	/**
	 * 播放 path 处的语音，并在 iv 上显示播放动画
	 */
	public void PlayRecord(String path, ImageView iv,
			MediaPlayer.OnCompletionListener listener) {
		try {
			// Stopping the current clip and resetting the last icon means only one clip plays and
			// only one icon animates at a time.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			if (last_iv != null) {
				StopAnim(last_iv);
			}
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			// reset returns the player to the idle state that setDataSource requires, including
			// after stop or completion.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			// prepare blocks the calling thread until the source is ready; any failure up to here
			// is caught and printed, and nothing plays.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			last_iv = iv;
			StartAnim(iv);
			mMediaPlayer.setOnCompletionListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void StartAnim(ImageView iv) {
		iv.setVisibility(View.VISIBLE);
		iv.setBackgroundResource(R.anim.play_voice_anim);
		// The animation list is set as the background and read back from it so it can be started.
		animationDrawable = (AnimationDrawable) iv.getBackground();
		animationDrawable.start();
	}

	public void StopAnim(ImageView iv) {
		iv.setBackgroundResource(R.drawable.voice03);
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	public void StopPlaying() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			if (last_iv != null) {
				StopAnim(last_iv);
			}
		}
	}

	public void Paulse() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * 释放MediaPlayer
	 */
	public void Release() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	SoundMeter mSensor = new SoundMeter();
	ImageView volume;
	private Handler handler = new Handler();
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * The task re-posts itself after each run, so polling goes on until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			handler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	public void start(String fileName, String filePath, ImageView imageview) {
		volume = imageview;
		mSensor.start(fileName, filePath);
		handler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	public void stop() {
		// Both callbacks are removed before the meter stops, so no queued poll reads the amplitude
		// after recording has ended.
		handler.removeCallbacks(mSleepTask);
		handler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated, then each pair of integers maps to one image: 4.7 becomes 4
		// and shows amp3, and 12 or more falls to amp7.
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

}
