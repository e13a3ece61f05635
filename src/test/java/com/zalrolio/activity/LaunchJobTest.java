package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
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

public class LaunchJobTest extends AppTest {

	@Test
	public void firstLaunchStoresTheServersUserAndOpensTheGuideThenLaterLaunchesOpenTheMainScreen() throws Exception {
		LoadingDataActivity first = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		Intent guide = started(first);
		assertEquals(NewNavigationActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(first.isFinishing());
		Cursor cur = new DBUtil(app).select();
		assertTrue(cur.moveToFirst());
		assertEquals("1", cur.getString(cur.getColumnIndex("_userid")));
		cur.close();
		assertEquals(1, ConstData.USER_ID);

		LoadingDataActivity later = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), started(later).getComponent().getClassName());
	}

	@Test
	public void aNewerVersionAtTheServerOffersTheUpdate() throws Exception {
		new DBUtil(app).insert("1", "", "false");
		server.latestVersion = 2;
		Robolectric.buildActivity(LoadingDataActivity.class).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		View root = ShadowDialog.getLatestDialog().findViewById(R.id.customer_dialog_layout);
		assertEquals("更新提示", ((android.widget.TextView) root.findViewById(R.id.title)).getText().toString());
		assertEquals("新版本修复了若干问题，是否更新？",
				((android.widget.TextView) root.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void withoutNetworkTheLaunchSaysSoAndWaits() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadingDataActivity activity = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		assertEquals(activity.getString(R.string.no_any_network_connect), ShadowToast.getTextOfLatestToast());
		assertTrue(ConstData.LOADING_LOGIN_NETWORK_INTERCEPTER);
	}
}
