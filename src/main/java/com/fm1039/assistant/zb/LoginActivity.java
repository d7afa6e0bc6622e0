/*
 * Offers two ways to log in, both ending in TaskLogin with MmsPlayerActivity.LAST_ID as the third
 * argument. The typed name and password are sent directly. Otherwise WebLoginActivity returns a
 * name and password from the server's page, and those are sent. The two paths pass different
 * second arguments, 1 and 2, to TaskLogin.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;

/**
 * 登录: name and password (TaskLogin with a LoadingDialog), or the server's web login page through
 * WebLoginActivity. Success closes it with RESULT_OK.
 */
public class LoginActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private static final int REQUEST_WEB_LOGIN = 1;
	private EditText editUsername, editPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		editUsername = (EditText) findViewById(R.id.edit_login_username);
		editPassword = (EditText) findViewById(R.id.edit_login_password);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_back).setOnTouchListener(this);
		findViewById(R.id.button_login_submit).setOnClickListener(this);
		findViewById(R.id.button_login_web).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_login_submit:
			// The name is trimmed but the password is sent exactly as typed, so spaces in it are
			// kept; empty fields are not checked here.
			new TaskLogin(this, 1).execute(editUsername.getText().toString().trim(), editPassword.getText().toString(),
					String.valueOf(MmsPlayerActivity.LAST_ID));
			break;
		case R.id.button_login_web:
			Intent intent = new Intent(this, WebLoginActivity.class);
			// Api.url builds the page address from the path.
			intent.putExtra("URL", Api.url("/user/weblogin"));
			startActivityForResult(intent, REQUEST_WEB_LOGIN);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the web login starts a login; any missing "Username" or "Password"
		// extra reaches TaskLogin as null.
		if (requestCode == REQUEST_WEB_LOGIN && resultCode == RESULT_OK) {
			new TaskLogin(this, 2).execute(data.getStringExtra("Username"), data.getStringExtra("Password"),
					String.valueOf(MmsPlayerActivity.LAST_ID));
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
