package com.bramelia;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** The AudioTrack of the mms path: plays the decoder's PCM chunks as they come. */
public class mmsTrack extends AudioTrack {

	public mmsTrack(int sampleRate, int channels, int bitsPerSample) {
		super(AudioManager.STREAM_MUSIC, sampleRate, channelConfig(channels), encoding(bitsPerSample),
				AudioTrack.getMinBufferSize(sampleRate, channelConfig(channels), encoding(bitsPerSample)), AudioTrack.MODE_STREAM);
	}

	private static int channelConfig(int channels) {
		return channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
	}

	private static int encoding(int bitsPerSample) {
		return bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
	}

	/** Starts playing; the chunks written after this are heard. */
	public void init() {
		play();
	}

	public void playAudioTrack(byte[] data, int offset, int length) {
		write(data, offset, length);
	}
}
