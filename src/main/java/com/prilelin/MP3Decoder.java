package com.prilelin;

import android.util.Log;

public class MP3Decoder {
	static {
		// Runs once when the class loads; every native method below fails with
		// UnsatisfiedLinkError if libmad.so cannot be found.
		System.loadLibrary("mad");
	}

	public MP3Decoder() {

		// initDecoder is static, so state it sets up is not tied to this instance.
		initDecoder();
		Log.i("初始化so", "kais------>>>>>>");

	}

	public void dispose() {
		closeDecoder();
	}

	public static native int initDecoder();

	public native int getAudioSamplerate();

	public native int DecoderAudio(byte[] inChunk, int dataLen, short[] outChunk, int max_out_put_size);

	public native int closeDecoder();
}
