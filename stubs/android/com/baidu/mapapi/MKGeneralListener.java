/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): the manager's general listener, told of network and key problems.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
