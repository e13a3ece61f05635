/*
 * Shows toasts; both methods must run on a thread with a Looper, normally the UI thread, as Toast
 * requires.
 */
package com.zalrolio.util;

import android.content.Context;
import android.widget.Toast;

import com.zalrolio.R;

public class ToastUtil {

	public static void showTips(Context context, String tips) {
		Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
	}

	/** Shows that the server's data could not be read, long or short. */
	public static void getDataError(Context context, boolean isLong) {
		Toast.makeText(context, context.getString(R.string.read_internet_data_error),
				isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
