/*
 * Holds shared lookup tables for weekday names and weather icons, and a dp-to-pixel conversion
 * used to size drawn images. All members are static, and the private constructor prevents
 * instances.
 */
package com.fm1039.assistant.zb;

import android.content.Context;

public final class Constant {
	/** Day names by Calendar.DAY_OF_WEEK - 1 (Sunday first). */
	public static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** Weather icons by code + 1: entry 0 is no code (-1), entries 1 to 33 are codes 0 to 32. */
	public static final int[] WEATHER_ICONS = {
		R.drawable.image_weather_na, R.drawable.image_weather_00, R.drawable.image_weather_01, R.drawable.image_weather_02,
		R.drawable.image_weather_03, R.drawable.image_weather_04, R.drawable.image_weather_05, R.drawable.image_weather_06,
		R.drawable.image_weather_07, R.drawable.image_weather_08, R.drawable.image_weather_09, R.drawable.image_weather_10,
		R.drawable.image_weather_11, R.drawable.image_weather_12, R.drawable.image_weather_13, R.drawable.image_weather_14,
		R.drawable.image_weather_15, R.drawable.image_weather_16, R.drawable.image_weather_17, R.drawable.image_weather_18,
		R.drawable.image_weather_19, R.drawable.image_weather_20, R.drawable.image_weather_21, R.drawable.image_weather_22,
		R.drawable.image_weather_23, R.drawable.image_weather_24, R.drawable.image_weather_25, R.drawable.image_weather_26,
		R.drawable.image_weather_27, R.drawable.image_weather_28, R.drawable.image_weather_29, R.drawable.image_weather_30,
		R.drawable.image_weather_31, R.drawable.image_weather_32
	};

	private Constant() {
	}

	/** dp to pixels on this screen, rounded. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 15dp at
		// density 1.5 is 22.5, plus 0.5 gives 23.0, so the result is 23.
		return (int) (dpValue * scale + 0.5f);
	}
}
