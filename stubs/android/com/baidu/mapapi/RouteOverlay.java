/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): draws a driving or walking route.
 */
package com.baidu.mapapi;

import android.app.Activity;

public class RouteOverlay extends PathOverlay {
	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		points.clear();
		points.addAll(route.points);
	}
}
