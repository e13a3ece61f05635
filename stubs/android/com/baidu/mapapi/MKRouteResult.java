/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): what driving and walking results share: the start, the end and one plan.
 */
package com.baidu.mapapi;

public class MKRouteResult {
	private final MKPlanNode start;
	private final MKPlanNode end;
	private final MKRoutePlan plan;

	MKRouteResult(MKPlanNode start, MKPlanNode end, MKRoute route) {
		this.start = start;
		this.end = end;
		this.plan = new MKRoutePlan(route);
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKPlanNode getEnd() {
		return end;
	}

	public int getNumPlan() {
		return 1;
	}

	public MKRoutePlan getPlan(int i) {
		return plan;
	}
}
