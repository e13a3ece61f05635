package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.AppTest;
import com.zalrolio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

public class DetailJobTest extends AppTest {

	private PreferentialActivity detail(int id) {
		Intent intent = new Intent(app, PreferentialActivity.class).putExtra("result",
				ask("phone/discount!discountDetail.do?id=" + id + "&userId=" + com.zalrolio.constdata.ConstData.USER_ID));
		return Robolectric.buildActivity(PreferentialActivity.class, intent).setup().get();
	}

	private static String text(PreferentialActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDiscountCollectsItThenUseAsksForLoginAndTheShopsTakingPartAreListedAndOpenTheShopPage() throws Exception {
		final int user = newUser("detail-device");
		final PreferentialActivity detail = detail(1);
		assertEquals("¥:68 元", text(detail, R.id.txt_nowPrice));
		assertEquals("98 元", text(detail, R.id.txt_totalPrice));
		assertEquals("请提前电话预约包房。", text(detail, R.id.txt_tips));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.txt_time).contains("天");
			}
		});

		final Button collect = (Button) detail.findViewById(R.id.btn_collect);
		collect.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(collect.getBackground()).getCreatedFromResId() == R.drawable.cell_getted;
			}
		});
		assertTrue(ask("phone/favorite!discountList.do?id=" + user + "&type=1&timeOrder=1&spage=1&pageSize=10")
				.contains("\"id\":1,"));
		detail.findViewById(R.id.btn_collect).performClick();
		ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Login_Activity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(300, login.requestCode);
		shadowOf(detail).getNextStartedActivity();

		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_businessInfo).getVisibility());
		detail.findViewById(R.id.btn_businessInfo).performClick();
		final ListView shops = (ListView) detail.findViewById(R.id.list_ktvShop);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shops.getAdapter().getCount() == 3;
			}
		});
		shops.performItemClick(null, 2, 2);
		Intent shop = started(detail);
		assertEquals(BusinessIndexActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("5", shop.getStringExtra("id"));
	}

	@Test
	public void aDiscountWithAnActivityPageOpensIt() throws Exception {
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
