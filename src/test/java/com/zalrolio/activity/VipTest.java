/*
 * Tests the list of type-four discounts: paging, pull-to-refresh and opening a detail. It also
 * supplies pullDown, a synthetic drag gesture that other tests reuse to reload a list.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.AppTest;
import com.zalrolio.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VipTest extends AppTest {

	/**
	 * Sends a down at y 10, then moves in 50-pixel steps from 60 to 410 with event times rising
	 * alongside, then an up at 410. The result is a 400-pixel downward drag, after which the lists
	 * under test reload.
	 */
	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
	}

	@Test
	public void typeFourDiscountsInPagesPullReloadsPageOneAndARowOpensTheDetail() throws Exception {
		HuodongActivity vip = Robolectric.buildActivity(HuodongActivity.class).setup().get();
		ListView list = (ListView) vip.findViewById(R.id.huodong_listview);
		// Pages hold ten rows: the footer loads two more, to 12, and then reads as all shown. The
		// pull drops the list back to the first ten.
		HomeTest.waitForRows(list, 10);
		assertEquals("VIP包厢情侣迷你包", HomeTest.rowText(list, 1, R.id.list_item_product_name));
		HomeTest.footer(list).performClick();
		HomeTest.waitForRows(list, 12);
		assertEquals("已显示全部", ((TextView) HomeTest.footer(list).findViewById(R.id.pagefooter_texeview)).getText()
				.toString());

		pullDown(list);
		HomeTest.waitForRows(list, 10);

		list.performItemClick(null, 1, 1);
		Intent detail = started(vip);
		assertEquals(PreferentialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("true", detail.getStringExtra("isVip"));
		JSONObject kd = new JSONObject(detail.getStringExtra("result")).getJSONObject("kd");
		assertEquals(4, kd.getInt("type"));
	}
}
