/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): an overlay of marked points, each drawn with the marker.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private int count;

	public ItemizedOverlay(Drawable marker) {
		this.marker = marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Only records size(); the SDK's populate builds and caches the items, while this draw
	 * recreates them on each pass.
	 */
	protected void populate() {
		count = size();
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (int i = 0; i < count; i++) {
			Point p = mapView.toPixels(createItem(i).getPoint());
			int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 16;
			int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 16;
			marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
			marker.draw(canvas);
		}
	}

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}
}
