/*
 * Asks the server for the radio traffic reports after a given id and writes their count on the
 * main screen's radio button. When there are none, it clears the text and switches the button to
 * the empty background. The static RUNNING flag is set before the request and cleared when the
 * reply arrives. LastVisitRadioTraffic keeps the last id, the day's data and the load day in one
 * preferences file, opened through MmsPlayerActivity.INSTANCE.
 */
package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import com.bramelia.MmsPlayerActivity;

import java.util.Date;

import org.json.JSONObject;

/**
 * Counts the radio traffic reports newer than the last one seen and shows the count on the
 * 报路况 page's radio button.
 */
public class TaskCheckNewRadioTraffic extends AsyncTask<Integer, Void, String> {
	private static boolean RUNNING = false;

	public static synchronized void setRunning(boolean value) {
		RUNNING = value;
	}

	public static synchronized boolean getRunning() {
		return RUNNING;
	}

	@Override
	protected void onPreExecute() {
		setRunning(true);
	}

	@Override
	protected String doInBackground(Integer... params) {
		//params[0]为最后查看的路况ID
		return Api.getRadioTrafficList(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// The flag is cleared first, so the early returns below cannot leave it set.
		setRunning(false);
		int count;
		try {
			JSONObject object = new JSONObject(result);
			// A false status or an unparseable reply returns without touching the button.
			if (!object.getBoolean("status")) return;
			count = object.getJSONArray("list").length();
		} catch (Exception e) {
			return;
		}
		//设置"电台路况"按钮
		if (0 == count) {
			MmsPlayerActivity.INSTANCE.buttonShowRadio.setText("");
			MmsPlayerActivity.INSTANCE.buttonShowRadio.setBackgroundResource(R.drawable.image_button_show_radio_none);
		} else {
			// Counts above 99 show 99+; for example, 150 reports give 99+, while exactly 99 shows
			// 99.
			if (count > 99) {
				MmsPlayerActivity.INSTANCE.buttonShowRadio.setText("99+");
			} else {
				MmsPlayerActivity.INSTANCE.buttonShowRadio.setText(String.valueOf(count));
			}
			MmsPlayerActivity.INSTANCE.buttonShowRadio.setBackgroundResource(R.drawable.image_button_show_radio_have);
		}
	}

	/**
	 * The last radio traffic report seen, the reports kept from the last day (a JSON array) and
	 * the day they were loaded.
	 */
	public static class LastVisitRadioTraffic {
		private static final String FILE = "last_visit_radio_traffic";

		private static SharedPreferences prefs() {
			// Needs the main screen instance to exist; each call opens the same named file.
			return MmsPlayerActivity.INSTANCE.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		}

		public static int getLastID() {
			// Gives 0 when nothing has been saved yet.
			return prefs().getInt("last_id", 0);
		}

		public static void setLastID(int id) {
			prefs().edit().putInt("last_id", id).commit();
		}

		public static String getData() {
			return prefs().getString("data", "[]");
		}

		public static void setData(String data) {
			prefs().edit().putString("data", data).commit();
		}

		/** Today, e.g. 2012-05-01. */
		public static String getDay() {
			return DateFormat.format("yyyy-MM-dd", new Date()).toString();
		}

		public static String getLastDay() {
			return prefs().getString("last_day", "");
		}

		public static void setLastDay(String day) {
			prefs().edit().putString("last_day", day).commit();
		}

		/**
		 * "[]" matches getData's default, so a cleared store reads the same as a new one.
		 */
		public static void clearData() {
			setData("[]");
		}
	}
}
