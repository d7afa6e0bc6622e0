package com.fm1039.assistant.zb;

import android.app.Application;

/**
 * The application: points Api at the app's server, keeps the shared image loader and loads the
 * native mms player library before the main screen's onCreate calls initmms.
 */
public class App extends Application {
	public final AsyncImageLoader IMAGE_LOADER = new AsyncImageLoader();

	@Override
	public void onCreate() {
		super.onCreate();
		Api.setServer(getString(R.string.server_url));
		System.loadLibrary("mmsplayer");
	}
}
