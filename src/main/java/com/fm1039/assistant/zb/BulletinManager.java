package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's bulletins (the last list it gave) and the ids of those read; a bulletin not yet
 * read is new.
 */
public final class BulletinManager {
	private SharedPreferences sp;

	private BulletinManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("bulletin", Context.MODE_PRIVATE);
	}

	/** A view over the preferences of the context's app (cheap: made at each call). */
	public static BulletinManager getInstance(Context context) {
		return new BulletinManager(context);
	}

	/** Keeps the bulletins of a server answer; other answers change nothing. */
	public void insert(String result) {
		try {
			JSONObject object = new JSONObject(result);
			if (object.getBoolean("status")) {
				sp.edit().putString("list", object.getJSONArray("list").toString()).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONArray getList() {
		try {
			return new JSONArray(sp.getString("list", "[]"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public boolean hasNew() {
		Set<String> read = sp.getStringSet("read", new HashSet<String>());
		JSONArray list = getList();
		for (int i = 0; i < list.length(); i++) {
			if (!read.contains(list.optJSONObject(i).optString("id"))) return true;
		}
		return false;
	}

	public void setAllRead() {
		Set<String> read = new HashSet<String>(sp.getStringSet("read", new HashSet<String>()));
		JSONArray list = getList();
		for (int i = 0; i < list.length(); i++) {
			read.add(list.optJSONObject(i).optString("id"));
		}
		sp.edit().putStringSet("read", read).commit();
	}
}
