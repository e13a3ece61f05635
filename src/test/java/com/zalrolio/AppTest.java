/*
 * Base for the screen tests. Before each test it starts a KtvServer, points ConstData at it and
 * resets the static ConstData values; afterwards it stops that server and any extra ones made by
 * answering. The ask, newUser and registerAndLogIn helpers talk to the server through HttpUtil as
 * the app does. The waitUntil, runWhatThreadsPost, started and open helpers pump the main looper
 * and follow activity starts. prepareDevice and locate are static so that Launch, which does not
 * extend this class, can reuse them.
 */
package com.zalrolio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zalrolio.constdata.ConstData;
import com.zalrolio.server.KtvServer;
import com.zalrolio.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part for the screen tests: the backend stand-in on a free loopback port, the manifest's
 * permissions granted, a device id, a mounted external storage, and the app's shared values as a
 * fresh start has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected KtvServer server;
	protected Application app;

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new KtvServer(0);
		// Port 0 lets the server pick a free port, so the URL is read back from the server.
		ConstData.BASE_URL = server.baseUrl();
		// ConstData's fields are static, so each test resets them here instead of inheriting what
		// an earlier test left.
		ConstData.USER_ID = 0;
		ConstData.USER_NAME = "";
		ConstData.CAN_CONNECT_NETWORK = true;
		ConstData.LOADING_LOGIN_NETWORK_INTERCEPTER = false;
		ConstData.isDownloading = false;
		ConstData.lat = 0;
		ConstData.lng = 0;
		ConstData.cityName = "重庆";
		prepareDevice(app);
	}

	/** What a device gives a low-target app: its permissions, a device id and mounted storage. */
	static void prepareDevice(Application app) {
		// Granting these on the application's shadow makes the app's checks for them succeed.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	@After
	public void stopHost() {
		// A test may have replaced server, so this stops whichever one the field holds at the end.
		server.stop();
		for (HttpServer other : others) {
			other.stop(0);
		}
	}

	private final List<HttpServer> others = new ArrayList<HttpServer>();

	/** The base url of a server on a free loopback port that answers every call with the text, as another server might. */
	protected String answering(final String body) throws IOException {
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Every request gets status 200 and the same body, whatever its path or method,
				// with the exact byte length sent as the content length.
				byte[] bytes = body.getBytes("UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		other.start();
		others.add(other);
		// The trailing slash matches the shape of BASE_URL, so the same relative paths can be
		// appended.
		return "http://127.0.0.1:" + other.getAddress().getPort() + "/";
	}

	/** Asks the server as the app does, for the path under BASE_URL. */
	protected static String ask(String path) {
		return HttpUtil.queryStringForGet(ConstData.BASE_URL + path, 1);
	}

	/** A user of the server for a new device, made the app's own as a first launch makes it. */
	protected static int newUser(String device) throws Exception {
		// Reads userId from the ao object of the first-launch reply and stores it in
		// ConstData.USER_ID.
		JSONObject ao = new JSONObject(ask("phone/analyse!first.do?deviceNum=" + device + "&ordernumber=1")).getJSONObject("ao");
		ConstData.USER_ID = ao.getInt("userId");
		return ConstData.USER_ID;
	}

	/** Registers the account for the device's user at the server and logs it in, as the app's screens do. */
	protected static void registerAndLogIn(String device, String account, String password) throws Exception {
		newUser(device);
		List<NameValuePair> check = Arrays.<NameValuePair>asList(new BasicNameValuePair("account", account),
				new BasicNameValuePair("deviceNum", device));
		// The reply to the existence check is passed on unchanged as checkCode in the
		// registration.
		String code = HttpUtil.queryStringForPost(ConstData.BASE_URL + "phone/user!checkAccountIsExist.do?", check, 1);
		List<NameValuePair> register = Arrays.<NameValuePair>asList(new BasicNameValuePair("account", account),
				new BasicNameValuePair("password", password), new BasicNameValuePair("deviceNum", device),
				new BasicNameValuePair("checkCode", code));
		HttpUtil.queryStringForPost(ConstData.BASE_URL + "phone/user!register.do?", register, 1);
		// Only USER_NAME is set here; no login request is sent.
		ConstData.USER_NAME = account;
	}

	/** Puts own position at the point, as a GPS fix. */
	protected void locate(double lat, double lng) {
		locate(app, lat, lng);
	}

	static void locate(Application app, double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Runs up to 1000 rounds with a 10 ms sleep, about ten seconds plus the time spent running
		// queued work. The looper is idled before each check, so work posted by background threads
		// runs first.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not met");
	}

	/** Waits for the app's threads to post to the main looper, then runs what they posted. */
	protected static void runWhatThreadsPost() throws Exception {
		// Loops only while the main looper has nothing queued, for up to about ten seconds. If
		// nothing is ever posted, it still falls through and idles without failing.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one, and returns that Intent. */
	protected static Intent started(final Activity from) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued so the check can repeat; getNextStartedActivity
				// below then takes it off the queue.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/** Starts the screen the Intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume until it is visible; the
		// unchecked cast relies on the caller naming the right type.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
