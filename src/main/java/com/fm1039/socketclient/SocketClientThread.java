package com.fm1039.socketclient;

/**
 * The app's socket client thread: getInstance() is the one made last until it stops, null when
 * none runs. Nothing in the app starts one now; exiting stops the one that runs, if any.
 */
public class SocketClientThread extends Thread {
	private static SocketClientThread INSTANCE = null;

	public SocketClientThread() {
		INSTANCE = this;
	}

	public static SocketClientThread getInstance() {
		return INSTANCE;
	}

	public void stopSelf() {
		interrupt();
		INSTANCE = null;
	}
}
