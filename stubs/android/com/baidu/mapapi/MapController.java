/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): moves and zooms the map view.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void animateTo(GeoPoint point) {
		if (point != null) {
			view.center = point;
			view.invalidate();
		}
	}

	public int setZoom(int zoom) {
		view.zoom = Math.max(3, Math.min(18, zoom));
		view.invalidate();
		return view.zoom;
	}

	/** Picks the closest zoom that still shows the given spans (microdegrees). */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		int size = Math.min(view.getWidth(), view.getHeight());
		if (size <= 0) {
			size = 320;
		}
		int zoom = 18;
		while (zoom > 3 && Math.max(latSpanE6, lngSpanE6) / 1e6 * MapView.pixelsPerDegree(zoom) > size) {
			zoom--;
		}
		setZoom(zoom);
	}
}
