/*
 * Tests the wallet of collected discounts and the scan screen that redeems one. A logged-in user
 * collects discounts 1 and 15, so the list shows two rows. The test finds discount 1's row by its
 * name rather than its position, presses its use button and builds the scanner from the intent
 * that press starts. scan types a shop code into the scanner's views and waits for the reply text.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.zalrolio.AppTest;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class WalletTest extends AppTest {

	private static String scan(CaptureActivity scanner, String code) throws Exception {
		// The scanner's views are reached by child index: the EditText at 0, the button at 1 and
		// the reply TextView at 2. A change in that layout breaks this helper.
		ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(0)).setText(code);
		final TextView answer = (TextView) root.getChildAt(2);
		// The reply is cleared first, so the wait ends only on the new answer and not on the
		// previous scan's text.
		answer.setText("");
		root.getChildAt(1).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return answer.getText().length() > 0;
			}
		});
		return answer.getText().toString();
	}

	@Test
	public void collectedDiscountsAreListedAndUseScansTheShopCodeOnce() throws Exception {
		registerAndLogIn("wallet-device", "13812345678", "secret1");
		ask("phone/favorite!collectDiscount.do?userId=" + ConstData.USER_ID + "&discountId=1");
		ask("phone/favorite!collectDiscount.do?userId=" + ConstData.USER_ID + "&discountId=15");

		MoneyActivity wallet = Robolectric.buildActivity(MoneyActivity.class).setup().get();
		ListView list = (ListView) wallet.findViewById(R.id.money_listview);
		HomeTest.waitForRows(list, 2);
		View row = null;
		for (int position = 1; position <= 2; position++) {
			if (HomeTest.rowText(list, position, R.id.money_name).equals("欢乐迪沙坪坝一店欢唱套餐")) {
				row = list.getAdapter().getView(position, null, list);
			}
		}
		// If neither row had that name, row stays null and this line throws.
		row.findViewById(R.id.money_use_btn).performClick();
		Intent intent = started(wallet);
		// The scan URL ends with "&discountId=1&", which ties the scan to the chosen discount.
		assertTrue(intent.getStringExtra("url").endsWith("&discountId=1&"));
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();

		// A wrong shop code is refused, the right one redeems once, and a second redemption is
		// refused.
		assertTrue(scan(scanner, "1014").startsWith("商家编码不正确"));
		assertEquals("使用成功：欢乐迪沙坪坝一店欢唱套餐", scan(scanner, "1007"));
		assertEquals("该优惠已经使用过了", scan(scanner, "1007"));
	}

	@Test
	public void anEntryWhoseDiscountIsGoneIsStillListed() throws Exception {
		// The reply holds one entry with only a time and no discount data; building its row must
		// not throw.
		ConstData.BASE_URL = answering("{\"list\":[{\"time\":\"2026-12-01 20:00:00\"}]}");
		MoneyActivity wallet = Robolectric.buildActivity(MoneyActivity.class).setup().get();
		ListView list = (ListView) wallet.findViewById(R.id.money_listview);
		HomeTest.waitForRows(list, 1);
		list.getAdapter().getView(1, null, list);
	}
}
