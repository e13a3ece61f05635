/*
 * Application subclass that holds one public map manager field for other code to set and read,
 * plus a listener that only logs the manager's network and key error codes as warnings.
 */
package com.zalrolio.application;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application: holds the one map manager that the map screens share.
 */
public class BMapApp extends Application {
	public static final String MAP_KEY = "YOUR_MAP_KEY";
	/**
	 * Null until something outside this class assigns it; nothing here creates it.
	 */
	public BMapManager bmgr;

	/** Logs the map manager's network and key problems. */
	public static class GeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int error) {
			Log.w("BMapApp", "map network error " + error);
		}

		@Override
		public void onGetPermissionState(int error) {
			Log.w("BMapApp", "map key refused " + error);
		}
	}
}
