/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): something drawn over the map.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
