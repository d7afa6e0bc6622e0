package com.fm1039.assistant.zb;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bramelia.MmsPlayerActivity;

import org.json.JSONObject;

/**
 * Sends a message to the current program's chat; params are username, password and content. On
 * success the box clears and the chat loads the new message.
 */
public class TaskSendChat extends AsyncTask<String, Void, String> {
	private MmsPlayerActivity main;
	private String program;

	public TaskSendChat(Context context) {
		main = (MmsPlayerActivity) context;
	}

	@Override
	protected void onPreExecute() {
		program = TaskLoadChat.currentProgram(main);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			JSONObject object = new JSONObject(Api.sendChat(program, params[0], params[1], params[2]));
			//发送成功返回null，否则返回失败原因
			return object.getBoolean("result") ? null : object.optString("msg", "发言失败");
		} catch (Exception e) {
			return main.getString(R.string.string_chat_send_failure);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			Toast.makeText(main, result, Toast.LENGTH_SHORT).show();
			return;
		}
		main.editChatContent.setText("");
		if (!TaskLoadChat.getRunning()) {
			new TaskLoadChat(main).execute(false);
		}
		main.tickOfChatAuto = 0;
	}
}
