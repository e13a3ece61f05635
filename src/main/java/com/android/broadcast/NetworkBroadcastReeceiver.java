/*
 * Reacts to network-change broadcasts by asking HardwareUtil for a network type and copying the
 * result into ConstData.CAN_CONNECT_NETWORK. A return of -1 posts a notification under id 100
 * whose tap opens the system wireless settings screen. A return of 1 or 2 cancels that same id
 * and, while ConstData.LOADING_LOGIN_NETWORK_INTERCEPTER is set, tells LoadingDataActivity to
 * continue its login. The notification is built once in the constructor and reused, so repeated -1
 * broadcasts only re-post it.
 */
package com.android.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalrolio.R;
import com.zalrolio.activity.LoadingDataActivity;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HardwareUtil;

public class NetworkBroadcastReeceiver extends BroadcastReceiver {

	private Notification notification;

	private NotificationManager notificationManager;
	
	public NetworkBroadcastReeceiver(Context context) {
		super();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.defaults = Notification.DEFAULT_ALL;
		notification.icon = R.drawable.icon;
		notification.tickerText = "检测到当前无任何网络连接，请检查您的网络 ! ";
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The "/" action is overwritten below by VIEW; the explicit component alone decides which
		// screen opens.
		Intent mIntent =new Intent("/"); 
		ComponentName comp =new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"); 
		mIntent.setComponent(comp); 
		mIntent.setAction("android.intent.action.VIEW"); 
		PendingIntent appIntent =PendingIntent.getActivity(context,200,mIntent,PendingIntent.FLAG_UPDATE_CURRENT); 
		notification.setLatestEventInfo(context, "网络提示", "当前无任何网络连接，请检查 ! ", appIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int networkType = HardwareUtil.getNetworkType(context);
		if(networkType==-1){
			// Id 100 must match the cancel calls below, so that a returning connection clears this
			// alert.
			notificationManager.notify(100, notification);
			ConstData.CAN_CONNECT_NETWORK=false;
		}else if(networkType==1){
			ConstData.CAN_CONNECT_NETWORK=true;
			notificationManager.cancel(100);
			if(ConstData.LOADING_LOGIN_NETWORK_INTERCEPTER){
				LoadingDataActivity.continueHandler.sendEmptyMessage(LoadingDataActivity.CONTINUE_LOGIN);
			}
		}else if(networkType==2){
			ConstData.CAN_CONNECT_NETWORK=true;
			notificationManager.cancel(100);
			if(ConstData.LOADING_LOGIN_NETWORK_INTERCEPTER){
				LoadingDataActivity.continueHandler.sendEmptyMessage(LoadingDataActivity.CONTINUE_LOGIN);
			}
		}
	}
}
