/*
 * Robolectric tests for the discount detail screen, which reads its whole content from the intent
 * extra "result" as a JSON string. The detail(int) overload fetches that JSON from the server for
 * the current user. The detail(String) overload takes JSON the test has edited through detailJson,
 * so fields can be removed or changed before the screen parses them. The tests cover collecting,
 * the login request, the list of shops taking part, weibo sharing, missing fields, the countdown
 * and an activity page.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.AppTest;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class DetailTest extends AppTest {

	private PreferentialActivity detail(int id) {
		// The user id is part of the query, so the reply reflects what this user has already
		// collected.
		return detail(ask("phone/discount!discountDetail.do?id=" + id + "&userId=" + ConstData.USER_ID));
	}

	private PreferentialActivity detail(String result) {
		// The screen parses the extra during setup, so a malformed or edited JSON shows its effect
		// as soon as the activity is built.
		Intent intent = new Intent(app, PreferentialActivity.class).putExtra("result", result);
		return Robolectric.buildActivity(PreferentialActivity.class, intent).setup().get();
	}

	/** The discount's detail as the server gives it, with one change to its "kd". */
	private static JSONObject detailJson(int id) throws Exception {
		// Parsing into a JSONObject lets a caller edit the "kd" object and pass toString() to
		// detail(String).
		return new JSONObject(ask("phone/discount!discountDetail.do?id=" + id + "&userId=" + ConstData.USER_ID));
	}


	private static String text(PreferentialActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDiscountCollectsItThenUseAsksForLoginAndTheShopsTakingPartAreListedAndOpenTheShopPage() throws Exception {
		// The returned id is used later to read this user's favourites back from the server.
		final int user = newUser("detail-device");
		final PreferentialActivity detail = detail(1);
		// Prices are formatted differently: the current price gets the "¥:" prefix, while the
		// total has only the unit.
		assertEquals("¥:68 元", text(detail, R.id.txt_nowPrice));
		assertEquals("98 元", text(detail, R.id.txt_totalPrice));
		assertEquals("请提前电话预约包房。", text(detail, R.id.txt_tips));
		// The countdown text is written asynchronously, so the test waits until it holds a day
		// count.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.txt_time).contains("天");
			}
		});

		final Button collect = (Button) detail.findViewById(R.id.btn_collect);
		collect.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The only sign of a successful collect is the button's background switching to
				// cell_getted.
				return shadowOf(collect.getBackground()).getCreatedFromResId() == R.drawable.cell_getted;
			}
		});
		// The trailing comma in "\"id\":1," keeps ids such as 10 or 14 from matching.
		assertTrue(ask("phone/favorite!discountList.do?id=" + user + "&type=1&timeOrder=1&spage=1&pageSize=10")
				.contains("\"id\":1,"));
		// Clicking again after collecting asks for login: Login_Activity is started for result
		// with request code 300.
		detail.findViewById(R.id.btn_collect).performClick();
		ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Login_Activity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(300, login.requestCode);
		// Robolectric queues a for-result start as a plain start as well, so this drains it;
		// otherwise started(detail) below would return the login intent.
		shadowOf(detail).getNextStartedActivity();

		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_businessInfo).getVisibility());
		detail.findViewById(R.id.btn_businessInfo).performClick();
		final ListView shops = (ListView) detail.findViewById(R.id.list_ktvShop);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Three adapter entries, and entry 0 is disabled, so it cannot be clicked as a
				// shop.
				return shops.getAdapter().getCount() == 3;
			}
		});
		View withRemark = shops.getAdapter().getView(2, null, shops);
		assertEquals(View.VISIBLE, withRemark.findViewById(R.id.txt_ktvRemark).getVisibility());
		// Row 2's view, which shows a remark, is passed back as convertView for row 1; the remark
		// must be hidden again on a reused view.
		assertEquals(View.GONE, shops.getAdapter().getView(1, withRemark, shops).findViewById(R.id.txt_ktvRemark).getVisibility());
		assertFalse(shops.getAdapter().isEnabled(0));
		// Entry 2 opens the shop page with id "5" as a string extra.
		shops.performItemClick(null, 2, 2);
		Intent shop = started(detail);
		assertEquals(BusinessIndexActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("5", shop.getStringExtra("id"));
	}

	@Test
	public void weiboShareOpensTheShareScreenWhenThePictureCannotBeHad() throws Exception {
		JSONObject result = detailJson(2);
		// An image path the server cannot serve makes the picture unavailable when sharing.
		result.getJSONObject("kd").put("picture", "img/gone.png");
		PreferentialActivity detail = detail(result.toString());
		detail.findViewById(R.id.header_btn_right).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item)).performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent play = started(detail);
		assertEquals(PlayWeiboActivity.class.getName(), play.getComponent().getClassName());
		// With no picture, the share screen still opens, but without a picture uri extra.
		assertNull(play.getStringExtra("com.weibo.android.pic.uri"));
	}

	@Test
	public void aDetailMissingAFieldSaysSoAndCollectWaitsAndAShopReplyWithoutListKeepsTheRows() throws Exception {
		JSONObject result = detailJson(1);
		// Removing one field makes setup show the read error, and collect then starts nothing.
		result.getJSONObject("kd").remove("tips");
		ShadowToast.reset();
		PreferentialActivity detail = detail(result.toString());
		assertEquals(detail.getString(R.string.read_internet_data_error), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.btn_collect).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());

		// With BASE_URL pointed at answering("{}"), the shop reply has no list in it.
		ConstData.BASE_URL = answering("{}");
		detail.findViewById(R.id.btn_businessInfo).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the loading dialog to exist and to be closed, then idles the looper so
				// posted list updates have run before the count.
				return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The adapter keeps its single entry instead of being emptied or failing.
		assertEquals(1, ((ListView) detail.findViewById(R.id.list_ktvShop)).getAdapter().getCount());
	}

	@Test
	public void leavingTheDetailEndsItsCountdown() throws Exception {
		ActivityController<PreferentialActivity> controller = Robolectric.buildActivity(PreferentialActivity.class,
				new Intent(app, PreferentialActivity.class).putExtra("result", detailJson(2).toString())).setup();
		final PreferentialActivity detail = controller.get();
		// After destroy, the countdown writes its finished text, which shows it stopped rather
		// than kept ticking.
		controller.pause().stop().destroy();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.txt_time).equals("已经结束，谢谢！");
			}
		});
	}

	@Test
	public void aDiscountWithAnActivityPageOpensIt() throws Exception {
		// Discount 14 turns the collect button into "参加", which opens OursActivity with the page
		// path as the "url" extra.
		PreferentialActivity detail = detail(14);
		Button join = (Button) detail.findViewById(R.id.btn_collect);
		assertEquals("参加", join.getText().toString());
		join.performClick();
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(OursActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("activity/1.html", page.getStringExtra("url"));
		assertTrue(open(page) instanceof OursActivity);
	}
}
