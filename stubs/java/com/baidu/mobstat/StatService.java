/*
 * Stand-in for Baidu's statistics SDK (com.baidu.mobstat), which can't be had here: the app only
 * reports page visits, so the stand-in keeps a count of the screens that are open.
 */
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {
	private static int resumed = 0;

	public static synchronized void onResume(Context context) {
		resumed++;
	}

	public static synchronized void onPause(Context context) {
		resumed--;
	}
}
