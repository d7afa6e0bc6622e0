package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cities with weather (ids and names from the resources) and the default city, kept in the
 * preferences; the first city until one is picked.
 */
public final class CityManager {
	private String[] ids, names;
	private SharedPreferences sp;

	private CityManager(Context context) {
		ids = context.getResources().getStringArray(R.array.array_city_id);
		names = context.getResources().getStringArray(R.array.array_city_name);
		sp = context.getApplicationContext().getSharedPreferences("city", Context.MODE_PRIVATE);
	}

	/** A view over the preferences of the context's app (cheap: made at each call). */
	public static CityManager getInstance(Context context) {
		return new CityManager(context);
	}

	public String[] getCityIds() {
		return ids;
	}

	/** The city's name, or null for an unknown id. */
	public String getCityName(String id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals(id)) return names[i];
		}
		return null;
	}

	public String getDefaultCity() {
		return sp.getString("default_city", ids[0]);
	}

	public void setDefaultCity(String id) {
		sp.edit().putString("default_city", id).commit();
	}
}
