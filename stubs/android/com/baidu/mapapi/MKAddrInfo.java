/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): the answer of a reverse geocoding.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public AddressComponents addressComponents = new AddressComponents();

	public static class AddressComponents {
		public String city;
	}
}
