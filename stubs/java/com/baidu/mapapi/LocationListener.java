/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which can't be had here: the callback that
 * MKLocationManager hands a fix to.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
