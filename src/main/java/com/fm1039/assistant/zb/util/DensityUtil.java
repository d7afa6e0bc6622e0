/*
 * Gives dp-to-pixel conversion a place in the util package by delegating to Constant.dip2px.
 */
package com.fm1039.assistant.zb.util;

import android.content.Context;

import com.fm1039.assistant.zb.Constant;

public final class DensityUtil {
	private DensityUtil() {
	}

	/** The same conversion as Constant.dip2px. */
	public static int dip2px(Context context, float dpValue) {
		return Constant.dip2px(context, dpValue);
	}
}
