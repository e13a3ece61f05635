/*
 * Exercises app parts that run off-screen: the connectivity receiver and its notification,
 * DownloadService with its install request, ReplaceBroadcastReceiver, and RightAdapter's rows.
 * Each test builds the component directly and observes it through Robolectric shadows, AppTest's
 * KtvServer and the static ConstData flags.
 */
package com.zalrolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.broadcast.ReplaceBroadcastReceiver;
import com.android.service.DownloadService;
import com.zalrolio.activity.LoadingDataActivity;
import com.zalrolio.activity.NewNavigationActivity;
import com.zalrolio.adapter.RightAdapter;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.server.KtvServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ServicesTest extends AppTest {

	@Test
	public void lostNetworkIsNotifiedAndItsReturnResumesTheWaitingLaunch() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no active network and a stopped server, the launch cannot proceed; the broadcast
		// lets the app's receiver see the loss.
		shadowOf(cm).setActiveNetworkInfo(null);
		server.stop();
		LoadingDataActivity launch = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ConstData.CAN_CONNECT_NETWORK;
			}
		});
		// The loss is expected to post notification id 100, and the same id must be gone once the
		// network returns.
		assertNotNull(shadowOf(nm).getNotification(100));

		// Reassigning the field makes AppTest's stopHost stop this new server afterwards.
		server = new KtvServer(0);
		ConstData.BASE_URL = server.baseUrl();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The LoadingDataActivity held back earlier is expected to continue on its own to
		// NewNavigationActivity.
		assertEquals(NewNavigationActivity.class.getName(), started(launch).getComponent().getClassName());
		assertTrue(ConstData.CAN_CONNECT_NETWORK);
		assertNull(shadowOf(nm).getNotification(100));
	}

	@Test
	public void updateServiceDownloadsTheApkThenAsksToInstallAndAReplacedPackageDeletesTheOldOne() throws Exception {
		// The expected download target is the app name plus .apk at the root of the external
		// storage that AppTest mounts.
		final File apk = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + ".apk");
		// The url is relative; the failing run below, made after BASE_URL changes, shows it is
		// resolved against BASE_URL.
		Intent start = new Intent(app, DownloadService.class).putExtra("url", "apk/ktv.apk");
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
		// onStartCommand is called directly with start id 1 so that its return value can be
		// checked.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(start, 0, 1));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// Compares byte for byte with the file the KtvServer serves for apk/ktv.apk, read relative
		// to the working directory.
		byte[] served = Files.readAllBytes(new File("stubs/server/com/zalrolio/server/static/apk/ktv.apk").toPath());
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

		File old = new File(Environment.getExternalStorageDirectory(), "玩转ktv.apk");
		Files.write(old.toPath(), served);
		// The receiver is called directly; the old file must be gone afterwards.
		new ReplaceBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
		assertFalse(old.exists());

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Under offline/ the download is expected to fail, and a second service with start id 2
		// reports the failure in notification 0.
		ConstData.BASE_URL = server.baseUrl() + "offline/";
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 2);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "下载失败,点击重试。".equals(String.valueOf(
						shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
			}
		});
		// The shared isDownloading flag must be cleared. The install Intent was already taken off
		// the queue earlier, so null here means nothing new was started.
		assertFalse(ConstData.isDownloading);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static ImageView logo(View group) {
		return (ImageView) group.findViewById(R.id.group_item_logo_img);
	}

	@Test
	public void shopsGroupedByBrandWithLogoOrNoneMarkedGroupsGreyAReusedRowKeepsItsLogoAndChildrenWithCityAndDistance() throws Exception {
		// The device position is set directly in ConstData, and the child row's distance is
		// measured from it.
		ConstData.lat = 29.543;
		ConstData.lng = 106.458;
		ArrayList<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>();
		// Group 1 has an empty logoImg and is expected to have its logo view GONE; the other
		// groups name images.
		for (String[] g : new String[][] { { "欢乐迪", "img/brand1.png" }, { "银乐迪", "" }, { "唱响迪", "img/brand3.png" },
				{ "好乐迪", "img/brand4.png" } }) {
			HashMap<String, String> group = new HashMap<String, String>();
			group.put("name", g[0]);
			group.put("logoImg", g[1]);
			groups.add(group);
		}
		Map<String, String> shop = new HashMap<String, String>();
		shop.put("name", "欢乐迪渝中一店");
		shop.put("cityName", "重庆");
		shop.put("lat", "29.559");
		shop.put("lng", "106.578");
		ArrayList<ArrayList<Map<String, String>>> children = new ArrayList<ArrayList<Map<String, String>>>();
		children.add(new ArrayList<Map<String, String>>(Arrays.asList(shop)));
		children.add(new ArrayList<Map<String, String>>());
		children.add(new ArrayList<Map<String, String>>());
		children.add(new ArrayList<Map<String, String>>());
		// Only group 0 has a child. With the last argument holding 1, group 0 is expected in black
		// and group 1 in name_gray.
		RightAdapter adapter = new RightAdapter(app, groups, children, new ArrayList<Integer>(Arrays.asList(1)));
		FrameLayout parent = new FrameLayout(app);

		final View first = adapter.getGroupView(0, false, null, parent);
		assertEquals(Color.BLACK, ((TextView) first.findViewById(R.id.groupname)).getCurrentTextColor());
		assertEquals(View.VISIBLE, first.findViewById(R.id.group_item_logo_img).getVisibility());
		View second = adapter.getGroupView(1, false, null, parent);
		assertEquals(app.getResources().getColor(R.color.name_gray),
				((TextView) second.findViewById(R.id.groupname)).getCurrentTextColor());
		assertEquals(View.GONE, second.findViewById(R.id.group_item_logo_img).getVisibility());

		final View shown = adapter.getGroupView(3, false, null, parent);
		// Logos load in the background, so both rows are checked only after their images have
		// arrived.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logo(first).getDrawable() != null && logo(shown).getDrawable() != null;
			}
		});
		// The view made for group 2 is handed back as convertView for group 3. runWhatThreadsPost
		// lets any load still pending for group 2 finish before the comparison.
		View reused = adapter.getGroupView(2, false, null, parent);
		adapter.getGroupView(3, false, reused, parent);
		runWhatThreadsPost();
		// assertSame requires the very same Bitmap instance in both views, not merely an equal
		// image.
		assertSame(((BitmapDrawable) logo(shown).getDrawable()).getBitmap(),
				((BitmapDrawable) logo(reused).getDrawable()).getBitmap());

		View child = adapter.getChildView(0, 0, true, null, parent);
		assertEquals("欢乐迪渝中一店", ((TextView) child.findViewById(R.id.child_item_name)).getText().toString());
		assertEquals("(重庆)", ((TextView) child.findViewById(R.id.child_item_range)).getText().toString());
		// The points differ by 0.016 degrees of latitude and 0.12 degrees of longitude, which the
		// adapter is expected to render as 11.7km.
		assertEquals("11.7km", ((TextView) child.findViewById(R.id.child_item_distance)).getText().toString());
	}
}
