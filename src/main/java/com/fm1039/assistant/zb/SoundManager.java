package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

/** Keeps the music volume across runs: saved when the app exits, set again at the next start. */
public class SoundManager {
	private static final String FILE = "sound";
	private static final String KEY_VOLUME = "music_volume";
	private AudioManager audioManager;
	private SharedPreferences shared;

	private SoundManager(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		shared = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static SoundManager getInstance(Context context) {
		return new SoundManager(context);
	}

	public void saveSoundVolume() {
		shared.edit().putInt(KEY_VOLUME, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)).commit();
	}

	/** Nothing saved yet leaves the volume as it is. */
	public void loadSoundVolume() {
		if (shared.contains(KEY_VOLUME))
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, shared.getInt(KEY_VOLUME, 0), 0);
	}
}
