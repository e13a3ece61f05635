/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): a driving search result.
 */
package com.baidu.mapapi;

public class MKDrivingRouteResult extends MKRouteResult {
	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end, MKRoute route) {
		super(start, end, route);
	}
}
