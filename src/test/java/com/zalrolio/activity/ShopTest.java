/*
 * Covers the shop page, its call and discount actions, and the photo album. BusinessIndexActivity
 * is built with the shop id in the "id" extra and the main looper is then idled. The test checks
 * the name and toggles the favourite twice, confirming each state both in the counter text and in
 * the server's shop detail for that user. It then places a call, lists the discounts and waits for
 * the map snapshot that opens the route screen. Small helpers poll a view for a text and read the
 * latest dialog's message.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.AppTest;
import com.zalrolio.R;
import com.zalrolio.view.PictureScrollLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ShopTest extends AppTest {

	private BusinessIndexActivity shop(String id) {
		Intent intent = new Intent(app, BusinessIndexActivity.class).putExtra("id", id);
		return Robolectric.buildActivity(BusinessIndexActivity.class, intent).setup().get();
	}

	/**
	 * Polls through waitUntil because the text changes some time after the click, not during it.
	 */
	private static void waitForText(final View view, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) view).getText().toString().equals(text);
			}
		});
	}

	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void shopPageFavouritesCallsListsDiscountsAndItsMapSnapshotOpensTheRoute() throws Exception {
		int user = newUser("shop-device");
		final BusinessIndexActivity shop = shop("1");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("欢乐迪沙坪坝一店", ((TextView) shop.findViewById(R.id.business_index_name1)).getText().toString());
		View favourite = shop.findViewById(R.id.business_index_fav_layout);
		favourite.performClick();
		waitForText(shop.findViewById(R.id.business_index_favorite_num), "喜欢(1人)");
		// The server must agree with the counter: this user's shop detail ends with status 1 after
		// the first click and 0 after the second. That shows the toggle is stored, not just shown.
		assertTrue(ask("phone/shop!shopDetail.do?id=1&userId=" + user).endsWith("\"status\":\"1\"}"));
		favourite.performClick();
		waitForText(shop.findViewById(R.id.business_index_favorite_num), "喜欢(0人)");
		assertTrue(ask("phone/shop!shopDetail.do?id=1&userId=" + user).endsWith("\"status\":\"0\"}"));

		shop.findViewById(R.id.preordain_btn).performClick();
		assertEquals("是否拨打电话：023-60001111", dialogMessage());
		// Confirming the dialog starts an ACTION_CALL intent whose tel: URI carries the same
		// number the dialog showed.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:023-60001111", call.getDataString());

		shop.findViewById(R.id.business_index_youhui_btn).performClick();
		ListView discounts = (ListView) shop.findViewById(R.id.business_index_youhui_listview);
		HomeTest.waitForRows(discounts, 6);
		discounts.performItemClick(null, 1, 1);
		assertEquals(PreferentialActivity.class.getName(), started(shop).getComponent().getClassName());

		// The map snapshot appears later; once it is visible the live map view is gone. Tapping
		// the snapshot opens the route screen with "strPoint" as latitude:longitude:name, the same
		// form RouteTest passes in.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shop.findViewById(R.id.business_index_catch_pic).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, shop.findViewById(R.id.business_index_mapview).getVisibility());
		shop.findViewById(R.id.business_index_catch_pic).performClick();
		Intent route = shadowOf(shop).getNextStartedActivity();
		assertEquals(MapNavigationActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("29.543:106.458:欢乐迪沙坪坝一店", route.getStringExtra("strPoint"));
	}

	@Test
	public void aShopWithoutPhoneSaysSo() throws Exception {
		// Shop 4 has no phone, so the call button shows a notice instead of a number.
		BusinessIndexActivity shop = shop("4");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shop.findViewById(R.id.preordain_btn).performClick();
		assertEquals("暂无商家电话", dialogMessage());
	}

	@Test
	public void albumShowsTheShopsPhotosAndATapOpensThatPictureLarge() throws Exception {
		Intent intent = new Intent(app, BusinessPhoto.class).putExtra("shopId", "1");
		BusinessPhoto album = Robolectric.buildActivity(BusinessPhoto.class, intent).setup().get();
		final GridView grid = (GridView) album.findViewById(R.id.business_photo_gridview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 3;
			}
		});
		// Tapping the second cell passes all three URLs to the large view. That view then opens on
		// screen 1, the tapped cell's index.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent big = shadowOf(album).getNextStartedActivity();
		ArrayList<String> urls = big.getStringArrayListExtra("imgUrlList");
		assertEquals(3, urls.size());
		assertEquals("img/photo3.png", urls.get(1));
		Big_picture picture = Robolectric.buildActivity(Big_picture.class, big).setup().get();
		assertEquals(1, ((PictureScrollLayout) picture.findViewById(R.id.big_picture_scrollLayout)).getCurScreen());
	}
}
