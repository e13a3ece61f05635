/*
 * Puts a single marker on a Baidu map: the constructor wraps the point in one OverlayItem, and
 * populate then has the overlay fetch it through createItem, with size() fixing the count at one.
 */
package com.zalrolio.view;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

/** A map overlay that marks one point with the marker. */
public class MOverlayItem extends ItemizedOverlay<OverlayItem> {
	private final OverlayItem item;

	public MOverlayItem(Drawable marker, GeoPoint point) {
		super(marker);
		item = new OverlayItem(point, "", "");
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return item;
	}

	@Override
	public int size() {
		return 1;
	}
}
