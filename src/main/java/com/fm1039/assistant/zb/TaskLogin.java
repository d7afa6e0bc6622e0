package com.fm1039.assistant.zb;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bramelia.MmsPlayerActivity;
import com.fm1039.assistant.zb.engin.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in: execute(username, password, lastId). Mode 0 is the quiet auto-login of the main screen,
 * which refreshes its top bar; mode 1 (login screen) and 2 (web login) show a LoadingDialog, say a
 * refusal and on success close their screen with RESULT_OK. Success sets
 * MmsPlayerActivity.ONLINE_USER and saves the default account.
 */
public class TaskLogin extends AsyncTask<String, Void, String> {
	private final Context context;
	private final int mode;
	private String username, password;
	private LoadingDialog dialog;

	public TaskLogin(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	@Override
	protected void onPreExecute() {
		if (mode != 0) {
			dialog = new LoadingDialog(context);
			dialog.setLoadText("正在登录……");
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		username = params[0];
		password = params[1];
		return Api.login(username, password, params[2]);
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null) dialog.dismiss();
		try {
			JSONObject json = new JSONObject(result);
			if (!json.getBoolean("status")) {
				if (mode != 0) Toast.makeText(context, json.optString("message", "登录失败"), Toast.LENGTH_SHORT).show();
				return;
			}
			User user = toUser(json.getJSONObject("user"));
			user.setPassword(password);
			MmsPlayerActivity.ONLINE_USER = user;
			MmsPlayerActivity.IS_WEIBO_USER = mode == 2;
			AccountManager.getInstance(context).setDefaultAccount(username, password);
			if (mode == 0) {
				((MmsPlayerActivity) context).refreshAfterLogin();
			} else {
				((Activity) context).setResult(Activity.RESULT_OK);
				((Activity) context).finish();
			}
		} catch (JSONException e) {
			if (mode != 0) Toast.makeText(context, "网络不给力，登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** A user as the server's user answers hold it. */
	static User toUser(JSONObject u) throws JSONException {
		return new User(u.getString("username"), u.getString("uid"), u.getString("face"), u.getString("gender"),
				u.getString("city"), u.getString("topic_count"), u.getString("follow_count"), u.getString("fans_count"),
				u.getString("signature"), u.getString("level"), u.getString("credits"));
	}
}
