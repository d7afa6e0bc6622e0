/*
 * Stand-in for Baidu's statistics SDK (com.baidu.mobstat), which can't be had here: a plain
 * stand-in for an outside reporting service, so the screens' page-visit reports go nowhere.
 */
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
