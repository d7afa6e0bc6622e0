/*
 * Shows the app's name and the installed version name read from the package manager, closes on the
 * back button, and gives that button a pressed look by swapping its background while it is
 * touched.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

/**
 * 关于: the app's name and version.
 */
public final class AboutActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnTouchListener(this);
		buttonBack.setOnClickListener(this);
		((TextView) findViewById(R.id.text_about_name)).setText(R.string.app_name);
		// Looking up its own package should succeed; if it fails, the version text is left unset
		// and only the stack trace is printed.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.text_about_version)).setText(String.format("版本 %s", version));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource(R.drawable.image_button_back_hd);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundResource(R.drawable.image_button_back);
			break;
		}
		// Returning false leaves the event unconsumed, so the button still receives the click that
		// calls onClick and finishes the screen.
		return false;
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
