/*
 * Stores cars in the "car" preferences file under the key "cars" as a JSON array of two-string
 * arrays, [plate, engine]. Each add or remove reads the whole list, changes it and writes it all
 * back, so nothing is cached between calls.
 */
package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's cars (plate number and engine number), kept in the preferences as a JSON array.
 */
public final class CarManager {
	private SharedPreferences sp;

	public static class CarItem {
		public final String plate, engine;

		public CarItem(String plate, String engine) {
			this.plate = plate;
			this.engine = engine;
		}
	}

	private CarManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("car", Context.MODE_PRIVATE);
	}

	/** A view over the preferences of the context's app (cheap: made at each call). */
	public static CarManager getInstance(Context context) {
		return new CarManager(context);
	}

	public ArrayList<CarItem> getCarItemList() {
		ArrayList<CarItem> list = new ArrayList<CarItem>();
		try {
			JSONArray array = new JSONArray(sp.getString("cars", "[]"));
			for (int i = 0; i < array.length(); i++) {
				// Each entry must be an inner array with the plate at 0 and the engine at 1. A
				// malformed entry throws JSONException, which stops the loop and returns the cars
				// read before it.
				list.add(new CarItem(array.getJSONArray(i).getString(0), array.getJSONArray(i).getString(1)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void add(String plate, String engine) {
		ArrayList<CarItem> list = getCarItemList();
		list.add(new CarItem(plate, engine));
		save(list);
	}

	public void remove(int index) {
		ArrayList<CarItem> list = getCarItemList();
		// index is a list position; a value outside 0 to size-1 throws IndexOutOfBoundsException
		// before anything is saved.
		list.remove(index);
		save(list);
	}

	private void save(ArrayList<CarItem> list) {
		JSONArray array = new JSONArray();
		for (CarItem car : list) {
			array.put(new JSONArray().put(car.plate).put(car.engine));
		}
		// commit writes synchronously, so a getCarItemList call right after sees the change.
		sp.edit().putString("cars", array.toString()).commit();
	}
}
