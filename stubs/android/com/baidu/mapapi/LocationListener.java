/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): the map's own location listener.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
