/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): a walking search result.
 */
package com.baidu.mapapi;

public class MKWalkingRouteResult extends MKRouteResult {
	MKWalkingRouteResult(MKPlanNode start, MKPlanNode end, MKRoute route) {
		super(start, end, route);
	}
}
