/*
 * Sends feedback text. The send button trims the field and, unless it is empty, starts
 * TaskSendSuggestion with the text and the logged-in user from MmsPlayerActivity.ONLINE_USER. The
 * task disables the send button while it runs. A true status in the JSON reply thanks the user and
 * closes the screen; anything else leaves the screen open with a failure toast.
 */
package com.fm1039.assistant.zb;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bramelia.MmsPlayerActivity;

import org.json.JSONObject;

/**
 * 意见反馈: sends the text to the server; an empty one is refused.
 */
public final class SuggestionActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private EditText editContent;
	private Button buttonSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion);
		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnTouchListener(this);
		buttonBack.setOnClickListener(this);
		editContent = (EditText) findViewById(R.id.edit_suggestion_content);
		buttonSend = (Button) findViewById(R.id.button_suggestion_send);
		buttonSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_suggestion_send:
			// Trimmed so that a text of only spaces counts as empty.
			String content = editContent.getText().toString().trim();
			if (content.length() == 0) {
				Toast.makeText(this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
			} else {
				new TaskSendSuggestion().execute(content);
			}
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
		// Returning false lets the back button's click still reach onClick.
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

	private class TaskSendSuggestion extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The button stays disabled until the reply arrives, so repeated taps cannot send the
			// same text twice.
			buttonSend.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			return Api.sendSuggestion(params[0], MmsPlayerActivity.ONLINE_USER);
		}

		@Override
		protected void onPostExecute(String result) {
			buttonSend.setEnabled(true);
			try {
				// The return skips the failure toast below; a false status and a parse exception
				// both fall through to it.
				if (new JSONObject(result).getBoolean("status")) {
					Toast.makeText(SuggestionActivity.this, "感谢您的意见反馈", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			} catch (Exception e) {
			}
			Toast.makeText(SuggestionActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
}
