package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's own topic (the sixth topic button), kept in the preferences; "+" when none is set.
 */
public final class TagManager {
	private SharedPreferences sp;

	private TagManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("tag", Context.MODE_PRIVATE);
	}

	/** A view over the preferences of the context's app (cheap: made at each call). */
	public static TagManager getInstance(Context context) {
		return new TagManager(context);
	}

	public String load() {
		return sp.getString("tag", "+");
	}
}
