/*
 * Fetches the top bar's titles and writes them in place into the main screen's titles array, whose
 * length stays as it is.
 */
package com.fm1039.assistant.zb;

import android.os.AsyncTask;

import com.bramelia.MmsPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the top bar's titles, one per tab, which alternate with the tab's label.
 */
public class TaskLoadTitles extends AsyncTask<Void, Void, String> {
	@Override
	protected String doInBackground(Void... params) {
		return Api.getTitles();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject object = new JSONObject(result);
			if (object.getBoolean("status")) {
				JSONArray list = object.getJSONArray("list");
				String[] titles = MmsPlayerActivity.INSTANCE.titles;
				// Titles beyond the array's length are dropped. With fewer titles the other slots
				// keep their earlier values: for example, 2 titles over 4 tabs change only slots 0
				// and 1.
				for (int i = 0; i < list.length() && i < titles.length; i++) {
					titles[i] = list.getString(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
