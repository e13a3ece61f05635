/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): one bus or rail line ridden in a transit plan.
 */
package com.baidu.mapapi;

public class MKLine {
	String title;
	MKPoiInfo onStop;
	MKPoiInfo offStop;
	int viaStops;

	public String getTitle() {
		return title;
	}

	public MKPoiInfo getGetOnStop() {
		return onStop;
	}

	public MKPoiInfo getGetOffStop() {
		return offStop;
	}

	public int getNumViaStops() {
		return viaStops;
	}
}
