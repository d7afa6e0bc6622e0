package com.fm1039.assistant.zb;

import android.os.AsyncTask;

import com.bramelia.MmsPlayerActivity;

import org.json.JSONObject;

/**
 * Loads the server's polling interval (seconds) for the new-post checks of the heartbeat.
 */
public class TaskLoadPollingTime extends AsyncTask<Void, Void, String> {
	@Override
	protected String doInBackground(Void... params) {
		return Api.getPollingTime();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject object = new JSONObject(result);
			if (object.getBoolean("status")) {
				MmsPlayerActivity.INTERVAL_WEIBO = object.getInt("interval") * 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
