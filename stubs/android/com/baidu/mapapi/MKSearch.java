/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): reverse geocoding names the nearest of a few known city centres; a route is computed from the start point to the end point; answers reach the listener on the main thread.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	/** Error code of a search whose start or end has no point. */
	public static final int ERROR_NO_POINT = 4;
	private static final String[] CITIES = { "重庆", "北京", "上海", "广州", "成都" };
	private static final int[][] CENTRES = { { 29563000, 106551000 }, { 39904000, 116407000 },
			{ 31230000, 121474000 }, { 23129000, 113264000 }, { 30573000, 104066000 } };

	private MKSearchListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		int best = 0;
		for (int i = 1; i < CENTRES.length; i++) {
			if (squaredDistance(point, CENTRES[i]) < squaredDistance(point, CENTRES[best])) {
				best = i;
			}
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		info.addressComponents.city = CITIES[best];
		post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, MKPlanNode end) {
		MKTransitRoutePlan plan = null;
		if (hasPoints(start, end)) {
			plan = new MKTransitRoutePlan();
			MKLine line = new MKLine();
			line.onStop = stop(start.pt, end.pt, 0.1, "起点附近站");
			line.offStop = stop(start.pt, end.pt, 0.9, "终点附近站");
			double km = kilometres(line.onStop.pt, line.offStop.pt);
			line.viaStops = Math.max(1, (int) Math.round(km));
			int number = 1 + Math.abs(start.pt.getLatitudeE6() / 1000 + end.pt.getLongitudeE6() / 1000) % 899;
			line.title = number + "路(" + line.onStop.name + "-" + line.offStop.name + ")";
			plan.lines.add(line);
			plan.route.points.add(start.pt);
			plan.route.points.add(line.onStop.pt);
			plan.route.points.add(line.offStop.pt);
			plan.route.points.add(end.pt);
		}
		final MKTransitRouteResult result = plan == null ? null : new MKTransitRouteResult(start, plan);
		final int error = plan == null ? ERROR_NO_POINT : 0;
		post(new Runnable() {
			public void run() {
				listener.onGetTransitRouteResult(result, error);
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKRoute route = null;
		if (hasPoints(start, end)) {
			route = new MKRoute();
			route.points.add(start.pt);
			route.points.add(new GeoPoint(start.pt.getLatitudeE6(), end.pt.getLongitudeE6()));
			route.points.add(end.pt);
		}
		final MKDrivingRouteResult result = route == null ? null : new MKDrivingRouteResult(start, end, route);
		final int error = route == null ? ERROR_NO_POINT : 0;
		post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(result, error);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKRoute route = null;
		if (hasPoints(start, end)) {
			route = new MKRoute();
			route.points.add(start.pt);
			route.points.add(end.pt);
		}
		final MKWalkingRouteResult result = route == null ? null : new MKWalkingRouteResult(start, end, route);
		final int error = route == null ? ERROR_NO_POINT : 0;
		post(new Runnable() {
			public void run() {
				listener.onGetWalkingRouteResult(result, error);
			}
		});
		return 0;
	}

	private void post(Runnable answer) {
		main.post(answer);
	}

	private static boolean hasPoints(MKPlanNode start, MKPlanNode end) {
		return start != null && end != null && start.pt != null && end.pt != null;
	}

	private static MKPoiInfo stop(GeoPoint from, GeoPoint to, double share, String name) {
		MKPoiInfo stop = new MKPoiInfo();
		stop.name = name;
		stop.pt = new GeoPoint(from.getLatitudeE6() + (int) ((to.getLatitudeE6() - from.getLatitudeE6()) * share),
				from.getLongitudeE6() + (int) ((to.getLongitudeE6() - from.getLongitudeE6()) * share));
		return stop;
	}

	private static double squaredDistance(GeoPoint p, int[] centre) {
		double dLat = p.getLatitudeE6() - centre[0];
		double dLng = p.getLongitudeE6() - centre[1];
		return dLat * dLat + dLng * dLng;
	}

	private static double kilometres(GeoPoint a, GeoPoint b) {
		double dLat = (a.getLatitudeE6() - b.getLatitudeE6()) / 1e6 * 111.2;
		double dLng = (a.getLongitudeE6() - b.getLongitudeE6()) / 1e6 * 111.2
				* Math.cos(Math.toRadians(a.getLatitudeE6() / 1e6));
		return Math.sqrt(dLat * dLat + dLng * dLng);
	}
}
