/*
 * Wraps one MediaRecorder that exists only while recording. start creates and starts it, stop
 * stops and releases it, and getAmplitude polls it in between, returning 0 when none is running.
 */
package com.ixvizo.pfys.record;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音：把麦克风录成 AMR 文件，并给出当前音量
 */
public class SoundMeter {

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音，文件存为 filePath + fileName
	 */
	public void start(String fileName, String filePath) {
		// A second start while recording is ignored, so the first file keeps recording.
		if (mRecorder != null) {
			return;
		}
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The path is plain concatenation, so filePath needs a trailing separator: "dir/" plus
			// "x.amr".
			mRecorder.setOutputFile(filePath + fileName);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量，0 到约 13（最大振幅 32767 除以 2700）
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude reports the peak since its previous call, so polling gives one peak
			// per interval; a peak of 13500 gives 5.0.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
