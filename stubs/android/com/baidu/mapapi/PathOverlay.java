/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): draws the points of a route as one line.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class PathOverlay extends Overlay {
	final List<GeoPoint> points = new ArrayList<GeoPoint>();

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(30, 90, 200));
		paint.setStrokeWidth(6);
		for (int i = 1; i < points.size(); i++) {
			Point a = mapView.toPixels(points.get(i - 1));
			Point b = mapView.toPixels(points.get(i));
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
