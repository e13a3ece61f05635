/*
 * Mutable static fields that act as process-wide globals: any code reads and writes them directly,
 * with no locking, and the defaults below hold until something overwrites them at run time.
 */
package com.zalrolio.constdata;

/**
 * Values shared by the whole app: the server address, the logged-in user, the position and the
 * chosen city.
 */
public class ConstData {
	/** Address of the server, ending with "/"; by default the server on this machine. */
	public static String BASE_URL = "http://127.0.0.1:8080/";
	/** false while the network watch sees no connection. */
	public static boolean CAN_CONNECT_NETWORK = true;
	/** true when the launch stopped for want of a network and waits for it to come back. */
	public static boolean LOADING_LOGIN_NETWORK_INTERCEPTER = false;
	/**
	 * Numeric user id, 0 until set.
	 */
	public static int USER_ID;
	/** The logged-in account, "" when logged out. */
	public static String USER_NAME = "";
	/** _id of the user's row in the local database. */
	public static int DATABASE_ID;
	public static boolean isDownloading = false;
	/** Screen width in pixels. */
	public static int common_num;
	/**
	 * Own latitude in degrees, read by StringUtil.getDistatce as the start point; 0 until set.
	 */
	public static double lat;
	/**
	 * Own longitude, paired with lat.
	 */
	public static double lng;
	/** Radius of the nearby list, in metres. */
	public static int distance = 5000;
	/**
	 * Default city until other code replaces it.
	 */
	public static String cityName = "重庆";
	/** Server line: 1 电信, 2 网通. */
	public static int current_ip = 1;
	public static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	public static String REDIRECT_URL = "YOUR_REDIRECT_URL";
	/** Folder under external storage that caches images; settings clears it. */
	public static String SAVE_IMG_PATH = "ktvdr";
	/** Discount that the VIP list opens when a login with request 300 returns. */
	public static String goVipDetailId;
}
