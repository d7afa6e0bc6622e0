/*
 * Shows the name of the account that AccountManager keeps for auto-login and lets the user forget
 * it. After a clear, the screen reads the preferences again, so the name and the clear button's
 * state follow what is stored. The back button finishes the screen and swaps its background while
 * touched.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

/** 账号: the saved default account (auto-login at start), which can be forgotten. */
public class AccountActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private TextView textName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		textName = (TextView) findViewById(R.id.text_account_name);
		findViewById(R.id.button_back).setOnClickListener(this);
		// Only the back button gets the touch listener; the clear button keeps its own look when
		// pressed.
		findViewById(R.id.button_back).setOnTouchListener(this);
		findViewById(R.id.button_account_clear).setOnClickListener(this);
		showAccount();
	}

	private void showAccount() {
		// Index 0 is the name. An empty name means nothing is saved, so the placeholder shows and
		// the clear button is disabled, and a disabled button delivers no further clear clicks.
		String name = AccountManager.getInstance(this).getDefaultAccount()[0];
		textName.setText(name.length() == 0 ? "没有保存的账号" : name);
		findViewById(R.id.button_account_clear).setEnabled(name.length() > 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_account_clear:
			AccountManager.getInstance(this).clearDefaultAccount();
			// Reading the account again, instead of setting the text directly, keeps the view in
			// step with the cleared preferences.
			showAccount();
			Toast.makeText(this, "已清除账号，启动时不再自动登录", Toast.LENGTH_SHORT).show();
			break;
		}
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
