/*
 * Stand-in for the Baidu map SDK (a renderer and a routing and geocoding server that cannot be had
 * here): a place search result (never searched for by this app).
 */
package com.baidu.mapapi;

public class MKPoiResult {
}
