package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * The screens' background: one of the system themes (the default, blue) or the user's own picture,
 * the file custom_theme in the app's files.
 */
public final class ThemeManager {
	private static final int[] SYSTEM_THEMES = { R.drawable.image_theme_bg_blue };
	private SharedPreferences sp;

	private ThemeManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
	}

	/** A view over the preferences of the context's app (cheap: made at each call). */
	public static ThemeManager getInstance(Context context) {
		return new ThemeManager(context);
	}

	public boolean isSystem() {
		return sp.getBoolean("system", true);
	}

	public int getSystemTheme() {
		return SYSTEM_THEMES[sp.getInt("system_theme", 0)];
	}

	/** The user's picture, or null when there is none. */
	public Drawable getCustomTheme(Context context) {
		File file = new File(context.getFilesDir(), "custom_theme");
		return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
	}
}
