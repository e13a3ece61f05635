/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): draws a transit plan.
 */
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends PathOverlay {
	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		points.clear();
		points.addAll(plan.route.points);
	}
}
