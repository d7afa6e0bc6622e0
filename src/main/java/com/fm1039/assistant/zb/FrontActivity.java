package com.fm1039.assistant.zb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.mobstat.StatService;
import com.fm1039.assistant.zb.help.FirstHelpActivity;

/**
 * The splash that the main screen opens first; it closes by itself after a moment (its result
 * starts the main screen's auto-login). On the first run it opens the help pages.
 */
public class FrontActivity extends Activity {
	private static final int SHOW_TIME = 2000;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.front);
		// The camera, the microphone, the position and the phone's state need the user's grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
					Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE }, 0);
		}
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		if (sp.getBoolean("first_run", true)) {
			sp.edit().putBoolean("first_run", false).commit();
			startActivity(new Intent(this, FirstHelpActivity.class));
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, SHOW_TIME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
