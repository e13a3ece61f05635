/*
 * Robolectric tests for the home screen: the newest, cheapest and nearby tabs, the first-use
 * overlay, the back key, location updates and the side menu. The static helpers waitForRows,
 * rowText and footer are shared with BookingTest. waitForRows counts only the wrapped adapter's
 * rows, while rowText and footer use positions in the full adapter, header and footer included.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.AppTest;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.layout.ScrollLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class HomeTest extends AppTest {

	private MainActivity home(boolean isFirst) {
		Intent intent = new Intent(app, MainActivity.class).putExtra("isFirst", isFirst);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * The list's adapter must be a HeaderViewListAdapter, or the cast fails. Header and footer
	 * views are left out of the count, and a null adapter counts as not ready yet.
	 */
	static void waitForRows(final ListView list, final int rows) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows;
			}
		});
	}

	/**
	 * Builds a fresh row view with no recycled view, so each call reflects the adapter's data
	 * alone.
	 */
	static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The last position of the full adapter is the footer; clicking it loads the next page.
	 */
	static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void tabsListNewestInPagesCheapestSortedNearbyWithinReachAndARowOpensTheDetail() throws Exception {
		MainActivity home = home(false);
		ListView list = (ListView) home.findViewById(R.id.latest_preferential_listview);
		waitForRows(list, 10);
		assertEquals("VIP包厢情侣迷你包", rowText(list, 0, R.id.main_list_item_product_name));
		footer(list).performClick();
		// A footer click adds the next page of 10 rows, so the count goes from 10 to 20.
		waitForRows(list, 20);

		home.findViewById(R.id.btn_price).performClick();
		waitForRows(list, 10);
		double last = 0;
		for (int i = 0; i < 10; i++) {
			String price = rowText(list, i, R.id.main_list_item_nowPrice);
			// Drops one leading and one trailing character to get the number; each price must be
			// at least the previous one, so the cheapest tab is in ascending order.
			double value = Double.parseDouble(price.substring(1, price.length() - 1));
			assertTrue(value >= last);
			last = value;
		}

		locate(29.543, 106.458);
		home.findViewById(R.id.btn_nearby).performClick();
		waitForRows(list, 8);
		for (int i = 0; i < 8; i++) {
			String distance = rowText(list, i, R.id.main_list_distance);
			// Every nearby distance must be in metres ("m" but not "km"), so the eight rows are
			// all within reach.
			assertTrue(distance, distance.endsWith("m") && !distance.endsWith("km"));
		}

		String base = ConstData.BASE_URL;
		// The "offline/" path makes the detail request fail; BASE_URL is restored before the
		// second click.
		ConstData.BASE_URL = base + "offline/";
		ShadowToast.reset();
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(home.getString(R.string.read_internet_data_error), ShadowToast.getTextOfLatestToast());
		// After the failure the list must be enabled again, or a second tap would do nothing.
		assertTrue(list.isEnabled());
		ConstData.BASE_URL = base;

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = started(home);
		assertEquals(PreferentialActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the server's raw reply, whose "kd" object has id 1 for the
		// first row.
		JSONObject kd = new JSONObject(detail.getStringExtra("result")).getJSONObject("kd");
		assertEquals(1, kd.getInt("id"));
	}

	@Test
	public void firstUseOverlayKeepsControlsOffUntilKnowAndBackAsksBeforeQuittingAndLocatingStopsWithTheScreen()
			throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("isFirst", true)).setup();
		MainActivity home = controller.get();
		View know = home.findViewById(R.id.imgBtn_know);
		// With isFirst set, the overlay's button is visible and the tab buttons stay disabled
		// until it is clicked.
		assertEquals(View.VISIBLE, know.getVisibility());
		assertFalse(home.findViewById(R.id.btn_price).isEnabled());
		know.performClick();
		assertEquals(View.GONE, know.getVisibility());
		assertTrue(home.findViewById(R.id.btn_price).isEnabled());

		ScrollLayout scroll = (ScrollLayout) home.findViewById(R.id.scroll);
		assertEquals(1, scroll.getCurScreen());
		// The first back key only scrolls from screen 1 to screen 0; the next down/up pair asks to
		// quit instead of finishing.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, scroll.getCurScreen());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals("确定退出吗？", message.getText().toString());
		assertFalse(home.isFinishing());

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Location listeners are registered while the screen lives and must all be removed on
		// destroy.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void menuRowsOpenTheirScreensAndTheFirstShowsTheLoggedInName() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		ListView menu = (ListView) home.findViewById(R.id.left_main_listview);
		// Row 1 has no screen: its click starts nothing and leaves the scroll layout on screen 1.
		Class<?>[] screens = { AccountMgrActivity.class, null, KtvPreordainActivity.class, HuodongActivity.class,
				MoneyActivity.class, SettingActivity.class };
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(null, i, i);
			// Runs posted click work before checking which activity, if any, was started.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent next = shadowOf(home).getNextStartedActivity();
			if (screens[i] == null) {
				assertEquals(null, next);
				assertEquals(1, ((ScrollLayout) home.findViewById(R.id.scroll)).getCurScreen());
			} else {
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			}
		}
		assertEquals("账号管理", rowText(menu, 0, R.id.simple_text));
		ConstData.USER_NAME = "13812345678";
		// Pause then resume makes row 0 read ConstData.USER_NAME again and greet that name.
		controller.pause().resume();
		assertEquals("13812345678 , 欢迎您！", rowText(menu, 0, R.id.simple_text));
	}
}
