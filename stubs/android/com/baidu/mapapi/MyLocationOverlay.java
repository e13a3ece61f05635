/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): the overlay of own position, drawn once a fix is known.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final BMapManager manager;
	private GeoPoint fix;

	public MyLocationOverlay(Context context, MapView mapView) {
		manager = new BMapManager(context);
		manager.start();
	}

	public boolean enableMyLocation() {
		return manager.getLocationManager().requestLocationUpdates(this);
	}

	public void disableMyLocation() {
		manager.getLocationManager().removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		fix = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (fix != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLUE);
			Point p = mapView.toPixels(fix);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
