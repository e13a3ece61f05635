/*
 * Drives the navigation screen under Robolectric. The route helper builds MapNavigationActivity
 * with an optional "strPoint" extra of the form latitude:longitude:name, then idles the main
 * looper. One test starts from a fixed own position. It checks the fare line, the bus plan list
 * with its map overlay and step detail, then switches to driving and walking. The other test
 * leaves out the point and checks that the route buttons only toast.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.zalrolio.AppTest;
import com.zalrolio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class RouteTest extends AppTest {

	private MapNavigationActivity route(String point) {
		Intent intent = new Intent(app, MapNavigationActivity.class);
		if (point != null) {
			intent.putExtra("strPoint", point);
		}
		MapNavigationActivity route = Robolectric.buildActivity(MapNavigationActivity.class, intent).setup().get();
		// Runs what was posted to the main looper during setup, so results delivered that way are
		// in place before the first assertion reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return route;
	}

	private static String text(MapNavigationActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void fareFromOwnPositionBusPlanListedOnceWithMatchingDetailAndPointsThenDrivingAndWalkingRoutes() throws Exception {
		locate(29.563, 106.551);
		final MapNavigationActivity route = route("29.543:106.458:欢乐迪沙坪坝一店");
		assertEquals("9.3公里 / 打车约24元", text(route, R.id.shop_nav_fare));

		// The bus button is pressed twice and the list must still hold one plan, so a repeated
		// press may not append the same plan again.
		for (int press = 0; press < 2; press++) {
			route.findViewById(R.id.shop_nav_title_bus_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView plans = (ListView) route.findViewById(R.id.shop_nav_listview);
		assertEquals(1, plans.getAdapter().getCount());
		assertEquals("273路", HomeTest.rowText(plans, 0, R.id.shop_nav_scheme_name));
		MapView map = (MapView) route.findViewById(R.id.shop_nav_baidu_mapview);
		assertTrue(map.getOverlays().get(0) instanceof TransitOverlay);

		plans.performItemClick(null, 0, 0);
		ListView detail = (ListView) route.findViewById(R.id.shop_nav_scheme_detail_listview);
		assertEquals(5, detail.getAdapter().getCount());
		assertEquals("我的位置", HomeTest.rowText(detail, 0, R.id.scheme_detail_list_text));
		assertEquals("乘坐273路(起点附近站-终点附近站)经过7站到达终点附近站", HomeTest.rowText(detail, 2, R.id.scheme_detail_list_text));
		// Tapping the last step, at position 4, shows a tip view with the shop's name. That view
		// appears some time after the tap, hence the wait before reading it.
		detail.performItemClick(null, 4, 4);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return route.findViewById(R.id.map_nav_point_tips_text) != null;
			}
		});
		assertEquals("欢乐迪沙坪坝一店", text(route, R.id.map_nav_point_tips_text));

		route.findViewById(R.id.shop_nav_title_driving_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.getOverlays().get(0) instanceof RouteOverlay);
		// Switching to driving must empty the bus plan list, while the map's first overlay becomes
		// a route overlay.
		assertEquals(0, plans.getAdapter().getCount());
		// Clearing the overlays first makes the walking check prove that the walk button adds its
		// own overlay, rather than passing on the driving one still at index 0.
		map.getOverlays().clear();
		route.findViewById(R.id.shop_nav_title_walk_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.getOverlays().get(0) instanceof RouteOverlay);
	}

	@Test
	public void withoutTheShopsPointTheRouteButtonsOnlySaySo() throws Exception {
		locate(29.563, 106.551);
		MapNavigationActivity route = route(null);
		// No looper idle is needed here: without a point the click toasts at once and never fills
		// the list.
		route.findViewById(R.id.shop_nav_title_bus_btn).performClick();
		assertEquals("没有商家经纬度，不能导航", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) route.findViewById(R.id.shop_nav_listview)).getAdapter().getCount());
	}
}
