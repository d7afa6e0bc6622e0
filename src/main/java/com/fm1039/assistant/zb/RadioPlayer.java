package com.fm1039.assistant.zb;

import android.content.Context;

/**
 * The radio's play status: 0 loading, 1 playing, 2 stopped, 3 error. The main screen plays the
 * stream itself and reports each change to its listener method (onStatusChanged), which records
 * it here; the volume keys read it.
 */
public class RadioPlayer {
	public interface OnStatusChangedListener {
		void onStatusChanged(int status);
	}

	private int status = 2;

	public RadioPlayer(Context context, OnStatusChangedListener listener) {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void destroy() {
		status = 2;
	}
}
