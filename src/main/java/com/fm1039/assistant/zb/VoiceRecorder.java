package com.fm1039.assistant.zb;

import android.media.MediaRecorder;

import com.fm1039.assistant.zb.engin.PublicDate;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records the voice clip of a post from the microphone into one file under
 * PublicDate.getMobileSdCardFile(); the clip stays until it is deleted or recorded again.
 */
public class VoiceRecorder {
	public static final String FILE_NAME = "voice_part.3gp";
	private static VoiceRecorder instance;

	private MediaRecorder recorder;
	private FileOutputStream out;
	private long startTime;
	private int seconds;

	public static synchronized VoiceRecorder getInstance() {
		if (instance == null) instance = new VoiceRecorder();
		return instance;
	}

	public File getFile() {
		return new File(PublicDate.getMobileSdCardFile(), FILE_NAME);
	}

	/** The length of the last clip in seconds. */
	public int getSeconds() {
		return seconds;
	}

	/** Starts a new recording over any earlier clip; false when the microphone can't be had. */
	public boolean start() {
		delete();
		try {
			out = new FileOutputStream(getFile());
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(out.getFD());
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			return true;
		} catch (Exception e) {
			delete();
			return false;
		}
	}

	/** Ends the recording; true when the clip was kept. */
	public boolean stop() {
		if (recorder == null) return false;
		try {
			recorder.stop();
			seconds = (int) Math.max(1, Math.round((System.currentTimeMillis() - startTime) / 1000.0));
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			release();
		}
	}

	/** Ends any recording and removes the clip. */
	public void delete() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
			}
		}
		release();
		getFile().delete();
		seconds = 0;
	}

	/** Whether a finished clip is kept for sending. */
	public boolean isExist() {
		return recorder == null && getFile().exists();
	}

	private void release() {
		if (recorder != null) recorder.release();
		recorder = null;
		try {
			if (out != null) out.close();
		} catch (Exception e) {
		}
		out = null;
	}
}
