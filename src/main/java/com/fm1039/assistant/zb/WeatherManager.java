package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last weather and driving restriction answers (JSON) and their date, shown when the server
 * can't be reached.
 */
public final class WeatherManager {
	private SharedPreferences sp;

	private WeatherManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("weather", Context.MODE_PRIVATE);
	}

	/** A view over the preferences of the context's app (cheap: made at each call). */
	public static WeatherManager getInstance(Context context) {
		return new WeatherManager(context);
	}

	public void save(String content, String xx, String date) {
		sp.edit().putString("content", content).putString("xx", xx).putString("date", date).commit();
	}

	public String getContent() {
		return sp.getString("content", "");
	}

	public String getXX() {
		return sp.getString("xx", "");
	}

	public String getDate() {
		return sp.getString("date", "");
	}
}
