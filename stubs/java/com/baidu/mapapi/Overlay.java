/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which can't be had here: something drawn over
 * the map, which may take taps.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	void draw(Canvas canvas, MapView mapView) {
	}

	boolean onTap(float x, float y, MapView mapView) {
		return false;
	}
}
