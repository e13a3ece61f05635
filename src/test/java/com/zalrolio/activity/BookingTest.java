/*
 * Robolectric tests for the shop booking screen and the city choice screen. They click views and
 * check list row counts, row texts and the intents the screens start. Each step waits for the
 * expected row count before it reads a row, because the lists fill asynchronously. The helpers
 * share the booking activity between steps: pickDistrict opens the district menu, and chooseCity
 * runs the whole start-for-result round trip with request code 200. The tests set static ConstData
 * fields (position, city name) directly, so later steps depend on the values set earlier.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.AppTest;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.Callable;

public class BookingTest extends AppTest {

	/**
	 * Searches the view tree depth-first in child order and returns the first EditText it finds,
	 * or null when the tree holds none; the voice dialog's input is found this way without knowing
	 * its id.
	 */
	static EditText firstEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// A null from one branch only means that subtree has no EditText, so the loop goes
				// on to the next sibling.
				EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the district menu, waits for the city's four districts and picks the row. */
	private static void pickDistrict(KtvPreordainActivity booking, int row) throws Exception {
		booking.findViewById(R.id.area_layout).performClick();
		// The menu fills asynchronously, so the test waits for its four districts; a click made
		// earlier would land on an incomplete adapter.
		final ListView districts = (ListView) booking.findViewById(R.id.area_listview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return districts.getAdapter().getCount() == 4;
			}
		});
		// The view is null and the position doubles as the id, which is enough for the activity's
		// item listener.
		districts.performItemClick(null, row, row);
	}

	@Test
	public void shopsOfTheCityFilteredByKeyWholeCityNearbyAndDistrictCombinedAndVoiceAndARowOpensTheShop() throws Exception {
		KtvPreordainActivity booking = Robolectric.buildActivity(KtvPreordainActivity.class).setup().get();
		final ListView list = (ListView) booking.findViewById(R.id.preordain_listview);
		// Eight rows is the whole city's shop count before any filter.
		HomeTest.waitForRows(list, 8);

		((TextView) booking.findViewById(R.id.preordainn_AutoCompleteTextView)).setText("渝中");
		booking.findViewById(R.id.preordainn_search_btn).performClick();
		// The key "渝中" narrows the eight shops to two.
		HomeTest.waitForRows(list, 2);
		assertEquals("欢乐迪渝中一店", HomeTest.rowText(list, 1, R.id.preordain_list_item_name));
		((TextView) booking.findViewById(R.id.preordainn_AutoCompleteTextView)).setText("欢乐迪 渝中");
		booking.findViewById(R.id.preordainn_search_btn).performClick();
		// A two-word key matches nothing, and the loading dialog must still close on an empty
		// result.
		HomeTest.waitForRows(list, 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Whole city drops the key filter and brings back all eight rows.
		booking.findViewById(R.id.all_layout).performClick();
		HomeTest.waitForRows(list, 8);

		// The position is written straight into ConstData, and nearby reads it from there; a shop
		// at these exact coordinates shows "0m".
		ConstData.lat = 29.543;
		ConstData.lng = 106.458;
		booking.findViewById(R.id.nearby_layout).performClick();
		HomeTest.waitForRows(list, 2);
		assertEquals("0m", HomeTest.rowText(list, 1, R.id.preordain_list_item_distance));

		// District row 3 combined with nearby still leaves two rows, with a different first shop.
		pickDistrict(booking, 3);
		HomeTest.waitForRows(list, 2);
		assertEquals("唱响迪南岸一店", HomeTest.rowText(list, 1, R.id.preordain_list_item_name));
		// Whole city clears nearby and the district together, giving eight rows again.
		booking.findViewById(R.id.all_layout).performClick();
		HomeTest.waitForRows(list, 8);
		((TextView) booking.findViewById(R.id.preordainn_AutoCompleteTextView)).setText("江北");
		booking.findViewById(R.id.preordainn_search_btn).performClick();
		HomeTest.waitForRows(list, 2);
		assertEquals("唱响迪江北一店", HomeTest.rowText(list, 1, R.id.preordain_list_item_name));

		booking.findViewById(R.id.preordainn_xunfei_btn).performClick();
		AlertDialog voice = ShadowAlertDialog.getLatestAlertDialog();
		// The spoken text ends in "。", and the search field later holds "好乐迪" without it, so the
		// trailing full stop is stripped.
		firstEditText(voice.getWindow().getDecorView()).setText("好乐迪。");
		voice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work posted by the dialog's button before the field is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("好乐迪", ((TextView) booking.findViewById(R.id.preordainn_AutoCompleteTextView)).getText().toString());

		list.performItemClick(null, 1, 1);
		// The shop id travels as the string extra "3", not as an int.
		Intent shop = shadowOf(booking).getNextStartedActivity();
		assertEquals(BusinessIndexActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("3", shop.getStringExtra("id"));
	}

	/** Opens the city choice from the booking, picks the row and hands its result back. */
	private static ChooseCityActivity chooseCity(KtvPreordainActivity booking, int row) throws Exception {
		booking.findViewById(R.id.header_btn_right).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(booking).getNextStartedActivityForResult();
		// The booking starts the city choice with request code 200; chooseCity fails at once if
		// that code changes.
		assertEquals(200, choose.requestCode);
		// Robolectric does not launch the started activity, so it is built here from the same
		// intent.
		ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, choose.intent).setup().get();
		((ListView) cities.findViewById(R.id.choose_city_listview)).performItemClick(null, row, row);
		assertEquals(200, shadowOf(cities).getResultCode());
		// The result goes back with null data, so the booking reloads from ConstData.cityName
		// rather than from the result intent.
		shadowOf(booking).receiveResult(choose.intent, 200, null);
		return cities;
	}

	@Test
	public void cityChoiceGroupsByLetterAndPickingAnotherCityReloadsTheBookingWithoutTheDistrict() throws Exception {
		KtvPreordainActivity booking = Robolectric.buildActivity(KtvPreordainActivity.class).setup().get();
		ListView list = (ListView) booking.findViewById(R.id.preordain_listview);
		HomeTest.waitForRows(list, 8);
		// A district is picked first to show that changing city drops it: Beijing then lists one
		// shop, not a district's subset.
		pickDistrict(booking, 1);
		HomeTest.waitForRows(list, 2);

		// Row 9 of the city list is 北京 and row 24 is 重庆, as the assertions show.
		ChooseCityActivity cities = chooseCity(booking, 9);
		assertEquals("北京", ConstData.cityName);
		HomeTest.waitForRows(list, 1);
		assertEquals("欢乐迪朝阳一店", HomeTest.rowText(list, 1, R.id.preordain_list_item_name));
		ListView rows = (ListView) cities.findViewById(R.id.choose_city_listview);
		TextView header = (TextView) cities.findViewById(R.id.choose_city_position_name);
		// With no position known, the header asks for a manual choice and the position row cannot
		// be clicked.
		assertEquals("暂时无法获取您的位置， 请手动选择城市", header.getText().toString());
		assertFalse(cities.findViewById(R.id.choose_city_positon_layout).isClickable());
		// The letter hint appears only on the first city of each letter: row 1 shows "A", row 2
		// hides it, and row 5 starts "B".
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("A", ((TextView) first.findViewById(R.id.choose_item_first_char_hint)).getText().toString());
		assertEquals(View.GONE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.choose_item_first_char_hint)
				.getVisibility());
		assertEquals("B", ((TextView) rows.getAdapter().getView(5, null, rows).findViewById(R.id.choose_item_first_char_hint))
				.getText().toString());

		chooseCity(booking, 24);
		assertEquals("重庆", ConstData.cityName);
		// Going back to Chongqing restores all eight rows, with no district left over.
		HomeTest.waitForRows(list, 8);
	}

	@Test
	public void withAPositionTheCityChoiceHeaderNamesTheCityFoundAndItsLetterHintGoesWithTheScreen() throws Exception {
		// A position in Chongqing makes the header name 重庆 once the main looper has run.
		locate(29.56, 106.55);
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		ActivityController<ChooseCityActivity> controller = Robolectric.buildActivity(ChooseCityActivity.class).setup();
		ChooseCityActivity cities = controller.get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("重庆", ((TextView) cities.findViewById(R.id.choose_city_position_name)).getText().toString());
		cities.findViewById(R.id.choose_city_positon_layout).performClick();
		assertEquals(200, shadowOf(cities).getResultCode());
		// The screen adds one letter-hint window while it is alive and must remove it on destroy,
		// or the window stays attached.
		assertEquals(1, letterHints(windows));
		controller.pause().stop().destroy();
		assertEquals(0, letterHints(windows));
	}

	/** The letter hint windows: the only plain text views added to the window manager. */
	private static int letterHints(ShadowWindowManagerImpl windows) {
		// Counts every TextView the window manager holds, so any other plain text window added
		// there would also be counted.
		int hints = 0;
		for (View view : windows.getViews()) {
			hints += view instanceof TextView ? 1 : 0;
		}
		return hints;
	}
}
