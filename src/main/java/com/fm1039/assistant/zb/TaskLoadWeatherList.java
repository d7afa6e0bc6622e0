/*
 * Takes a city as params[0], fetches its forecast and parses each day into a Weather, then gives
 * the list to a new WeatherAdapter on the activity's list view. An empty list is the result of
 * every failure.
 */
package com.fm1039.assistant.zb;

import android.os.AsyncTask;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a city's coming days into WeatherActivity's list.
 */
public class TaskLoadWeatherList extends AsyncTask<String, Void, ArrayList<Weather>> {
	private WeatherActivity activity;

	public TaskLoadWeatherList(WeatherActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList<Weather> doInBackground(String... params) {
		// Made before the try, so a failure still returns a list and never null, which
		// onPostExecute relies on when it calls size().
		ArrayList<Weather> list = new ArrayList<Weather>();
		try {
			JSONObject object = new JSONObject(Api.getWeatherList(params[0]));
			if (object.getBoolean("status")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Dates are read as midnight in UTC+8, the zone Weather.getWeekDay also uses, so
				// the weekday matches the date string.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				JSONArray array = object.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject day = array.getJSONObject(i);
					list.add(new Weather(sdf.parse(day.getString("date")), day.getString("weather"), day.getString("temp"),
							day.getInt("img1"), day.getInt("img2")));
				}
			}
		} catch (Exception e) {
			// A failure partway through keeps the days parsed before it, and those days are still
			// shown.
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<Weather> result) {
		if (result.size() == 0) {
			Toast.makeText(activity, "获取天气预报失败", Toast.LENGTH_SHORT).show();
		} else {
			activity.listWeather.setAdapter(new WeatherAdapter(activity.getLayoutInflater(), result));
		}
	}
}
