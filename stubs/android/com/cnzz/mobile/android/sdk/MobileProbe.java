/*
 * Stand-in for the CNZZ mobile analytics SDK (not served by any registry): it sends nothing and
 * only logs each call, so the screens that report to it run unchanged.
 */
package com.cnzz.mobile.android.sdk;

import android.content.Context;
import android.util.Log;

public class MobileProbe {
	private static final String TAG = "MobileProbe";

	public static void onCreate(Context context) {
		log(context, "create");
	}

	public static void onResume(Context context) {
		log(context, "resume");
	}

	public static void onPause(Context context) {
		log(context, "pause");
	}

	public static void onExit(Context context) {
		log(context, "exit");
	}

	public static void onError(Context context, String error) {
		log(context, "error " + error);
	}

	public static void onEventBegin(Context context, String event) {
		log(context, "begin " + event);
	}

	public static void onEventEnd(Context context, String event) {
		log(context, "end " + event);
	}

	private static void log(Context context, String what) {
		Log.i(TAG, context.getClass().getSimpleName() + ": " + what);
	}
}
