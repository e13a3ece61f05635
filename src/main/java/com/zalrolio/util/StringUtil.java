/*
 * Stateless formatting helpers; only getDistatce(String, String) reads shared data, the own
 * position in ConstData.
 */
package com.zalrolio.util;

import com.zalrolio.constdata.ConstData;

import java.util.Locale;

/**
 * Text helpers: empty checks, distances, image names, route labels, taxi fare and travel time.
 */
public class StringUtil {
	private static final double EARTH_RADIUS_M = 6371000;

	/** null, blank, or the text "null" (which a null reply becomes when it is added to ""). */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s.trim());
	}

	/** Distance from own position (ConstData.lat/lng) to the point; "" when it has no number. */
	public static String getDistatce(String lat, String lng) {
		try {
			// NumberFormatException and NullPointerException from parsing both land in the catch,
			// so a null or "null" coordinate gives "".
			return getDistatce(ConstData.lat, ConstData.lng, Double.parseDouble(lat), Double.parseDouble(lng));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** Great-circle distance: whole metres under a kilometre ("850m"), else one decimal ("1.2km"). */
	public static String getDistatce(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine formula on a sphere; e.g. 0.01° of latitude is about 1112 m, shown as "1.1km".
		double metres = 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
		if (metres < 1000) {
			return Math.round(metres) + "m";
		}
		// Locale.US keeps a dot as the decimal mark whatever the device language.
		return String.format(Locale.US, "%.1fkm", metres / 1000);
	}

	/** Puts the prefix before the file name: ("m", "a/b.png") gives "a/mb.png". */
	public static String getImagePrefixName(String prefix, String path) {
		// With no slash, lastIndexOf gives -1 and slash becomes 0, so the prefix goes first: ("m",
		// "b.png") gives "mb.png".
		int slash = path.lastIndexOf('/') + 1;
		return path.substring(0, slash) + prefix + path.substring(slash);
	}

	/** Drops a trailing separator and joins the rest with another: "12路/15路/" gives "12路→15路". */
	public static String removeLastAndReplace(String s, String last, String with) {
		if (s.endsWith(last)) {
			s = s.substring(0, s.length() - last.length());
		}
		// With no trailing separator the text is only joined: "12路/15路" also gives "12路→15路".
		return s.replace(last, with);
	}

	/** Taxi fare: 10元 covers the first 3 km, then 2元 for each started kilometre. */
	public static String computeFare(float km) {
		int fare = 10;
		if (km > 3) {
			// E.g. 5.2 km: ceil(2.2) = 3 started kilometres, so 10 + 6 = 16元; exactly 3 km stays
			// at 10元.
			fare += (int) Math.ceil(km - 3) * 2;
		}
		return fare + "元";
	}

	/** Travel time at 30 km/h through the city, at least one minute. */
	public static String getTimeBykm(float km) {
		// Two minutes per km is 30 km/h; e.g. 0.2 km gives ceil(0.4) = 1, and 0 km is raised to 1.
		int minutes = Math.max(1, (int) Math.ceil(km * 2));
		if (minutes < 60) {
			return "约" + minutes + "分钟";
		}
		// E.g. 45 km is 90 minutes, shown as 约1小时30分钟.
		return "约" + minutes / 60 + "小时" + minutes % 60 + "分钟";
	}
}
