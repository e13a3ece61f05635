/*
 * On any broadcast, deletes the downloaded package file from the root of external storage if it is
 * there; the intent's contents are ignored.
 */
package com.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

public class ReplaceBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		File downloadApk=new File(Environment.getExternalStorageDirectory(),"玩转ktv.apk");
		if(downloadApk.exists()){
			downloadApk.delete();
		}
	}
}
