/*
 * Prompts the user to turn on GPS, asking through the app's CustomDialog builder, and opens the
 * system location settings if they accept.
 */
package com.zalrolio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.zalrolio.view.CustomDialog;

public class LocationUtil {

	/** When GPS is off, asks whether to open the location settings. */
	public static void checkGPSIsEnable(final Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network-based location being on does not stop the prompt.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
		new CustomDialog.Builder(context).setTitle("提示").setMessage("GPS未开启，是否打开定位设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissed before leaving, so the dialog is gone when the user comes
						// back.
						dialog.dismiss();
						// The context must be an Activity: the dialog needs a window, and the
						// intent carries no new-task flag.
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
