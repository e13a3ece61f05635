/*
 * Robolectric tests for the launch screen. The first launch stores the user id the server returns
 * in the DBUtil table and opens the guide; once a row is stored, later launches open the home
 * screen. Unreadable or missing replies show the read error. Version numbers from the server offer
 * an optional update or a forced one. With no network, the launch shows a toast and waits.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.zalrolio.AppTest;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.DBUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LaunchTest extends AppTest {

	@Test
	public void firstLaunchStoresTheServersUserAndOpensTheGuideThenLaterLaunchesOpenTheMainScreen() throws Exception {
		LoadingDataActivity first = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		Intent guide = started(first);
		assertEquals(NewNavigationActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(first.isFinishing());
		// The stored row's "_userid" and ConstData.USER_ID both hold 1, the id the server
		// returned.
		Cursor cur = new DBUtil(app).select();
		assertTrue(cur.moveToFirst());
		assertEquals("1", cur.getString(cur.getColumnIndex("_userid")));
		cur.close();
		assertEquals(1, ConstData.USER_ID);

		// The row stored by the first launch sends a later launch straight to the home screen.
		LoadingDataActivity later = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), started(later).getComponent().getClassName());
	}

	/** Starts the launch screen and waits for the toast it shows. */
	private static String launchToast() throws Exception {
		// Resetting first keeps an earlier toast from counting; the helper then waits for any
		// toast and returns its text.
		ShadowToast.reset();
		Robolectric.buildActivity(LoadingDataActivity.class).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void unreadableOrMissingRepliesAreToldAndAReplyWithoutUpdateUrlOpensTheMainScreen() throws Exception {
		String error = app.getString(R.string.read_internet_data_error);
		// A "{}" reply gives the read error with no stored user, again after a user row is stored,
		// and again when the server cannot be reached at all.
		ConstData.BASE_URL = answering("{}");
		assertEquals(error, launchToast());
		new DBUtil(app).insert("1", "", "false");
		assertEquals(error, launchToast());
		ConstData.BASE_URL = server.baseUrl() + "offline/";
		assertEquals(error, launchToast());

		// A reply with an "aeo" whose "url" is empty offers no update and goes on to the home
		// screen.
		ConstData.BASE_URL = answering("{\"aeo\":{\"account\":\"\",\"status\":1,\"url\":\"\",\"content\":\"\"}}");
		LoadingDataActivity later = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), started(later).getComponent().getClassName());
	}

	@Test
	public void aForcedUpdateThatFailsToDownloadClosesItsDialogAndSaysSo() throws Exception {
		new DBUtil(app).insert("1", "", "false");
		// The lowest and latest versions are both 2, which forces the update dialog.
		server.lowestVersion = 2;
		server.latestVersion = 2;
		LoadingDataActivity launch = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		// The server path is switched only after the dialog is shown, so that the download itself
		// is the request that fails.
		ConstData.BASE_URL = server.baseUrl() + "offline/";
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(launch.getString(R.string.read_internet_data_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed download clears the downloading flag, closes the dialog and starts no
		// activity.
		assertFalse(ConstData.isDownloading);
		assertNull(shadowOf(launch).getNextStartedActivity());
	}

	@Test
	public void aNewerVersionAtTheServerOffersTheUpdate() throws Exception {
		new DBUtil(app).insert("1", "", "false");
		// Only the latest version is raised, so the update is offered rather than forced.
		server.latestVersion = 2;
		LoadingDataActivity launch = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		View root = ShadowDialog.getLatestDialog().findViewById(R.id.customer_dialog_layout);
		assertEquals("更新提示", ((android.widget.TextView) root.findViewById(R.id.title)).getText().toString());
		assertEquals("新版本修复了若干问题，是否更新？",
				((android.widget.TextView) root.findViewById(R.id.message)).getText().toString());

		// While a download runs, back asks whether to quit instead of finishing the screen.
		ConstData.isDownloading = true;
		launch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		launch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(launch.isFinishing());
		assertEquals("当前正在下载更新， 是否退出程序？",
				((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void withoutNetworkTheLaunchSaysSoAndWaits() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the launch show the no-network toast and set
		// LOADING_LOGIN_NETWORK_INTERCEPTER.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadingDataActivity activity = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		assertEquals(activity.getString(R.string.no_any_network_connect), ShadowToast.getTextOfLatestToast());
		assertTrue(ConstData.LOADING_LOGIN_NETWORK_INTERCEPTER);
	}
}
