/*
 * Reads device facts from Android system services and the Java network interfaces; every method is
 * static, keeps no state and reads fresh values on each call.
 */
package com.zalrolio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What the app reports about the device: network kind, version, device id and address.
 */
public class HardwareUtil {

	/** -1 with no connection, 1 on Wi-Fi, 2 on any other network. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; a network that is still
		// connecting also counts as none.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Mobile, Ethernet and any other non-Wi-Fi type all become 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** "versionName:versionCode" of the package. */
	public static String getVersionName(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// E.g. versionName 1.2 and versionCode 5 give "1.2:5".
			return info.versionName + ":" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package becomes an unchecked exception, so callers need no try block.
			throw new IllegalArgumentException(e);
		}
	}

	/** The device's id under "deviceId". */
	public static Map<String, String> getSystemInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, String> info = new HashMap<String, String>();
		// The telephony manager needs the phone-state permission to supply this id.
		info.put("deviceId", tm.getDeviceId());
		return info;
	}

	/** The first IPv4 address of this device that is not loopback, "" when there is none. */
	public static String getAddressIp() {
		try {
			// Interfaces and addresses are walked in the order the system lists them, so with
			// Wi-Fi and mobile both up, the result is whichever comes first; IPv6 addresses are
			// skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure to list the interfaces is printed and treated as no address.
			e.printStackTrace();
		}
		return "";
	}
}
