/*
 * Registers a new account. The submit button starts TaskRegist with the trimmed user name and the
 * untrimmed password; the task shows a loading dialog, calls the server off the main thread and
 * reads the JSON reply. A true status toasts, sets RESULT_OK and closes the screen. A false one
 * shows the server's message, or 注册失败 when it has none, and a reply that cannot be parsed shows
 * the network failure toast.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fm1039.assistant.zb.engin.LoadingDialog;

import org.json.JSONObject;

/** 注册: a new account on the server; success closes it with RESULT_OK (the main screen then opens the login). */
public class RegistActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private EditText editUsername, editPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		editUsername = (EditText) findViewById(R.id.edit_regist_username);
		editPassword = (EditText) findViewById(R.id.edit_regist_password);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_back).setOnTouchListener(this);
		findViewById(R.id.button_regist_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_regist_submit:
			// Only the name is trimmed, so spaces in the password are sent as typed, and neither
			// field is checked for being empty here.
			new TaskRegist().execute(editUsername.getText().toString().trim(), editPassword.getText().toString());
			break;
		}
	}

	final class TaskRegist extends AsyncTask<String, Void, String> {
		private LoadingDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(RegistActivity.this);
			dialog.setLoadText("正在注册……");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return Api.register(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so every outcome below leaves it closed.
			dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getBoolean("status")) {
					Toast.makeText(RegistActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
					// RESULT_OK is set before finish so the calling screen receives it with the
					// result.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(RegistActivity.this, json.optString("message", "注册失败"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(RegistActivity.this, "网络不给力，注册失败", Toast.LENGTH_SHORT).show();
			}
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
		// Returning false lets the click listener still receive the tap.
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
