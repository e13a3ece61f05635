/*
 * Follows sharing a discount to Weibo. The detail screen is built from the server's discount JSON,
 * and the share menu item plus the confirm button start PlayWeiboActivity. The edit screen then
 * counts characters against 140, disables sending when over, refuses empty text and sends a valid
 * one.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.AppTest;
import com.zalrolio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class WeiboTest extends AppTest {

	@Test
	public void sharingADiscountAuthorizesThenCountsAgainst140AndSends() throws Exception {
		Intent intent = new Intent(app, PreferentialActivity.class).putExtra("result",
				ask("phone/discount!discountDetail.do?id=1&userId=0"));
		PreferentialActivity detail = Robolectric.buildActivity(PreferentialActivity.class, intent).setup().get();
		detail.findViewById(R.id.header_btn_right).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item)).performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent share = started(detail);
		assertEquals(PlayWeiboActivity.class.getName(), share.getComponent().getClassName());

		final PlayWeiboActivity weibo = Robolectric.buildActivity(PlayWeiboActivity.class, share).setup().get();
		EditText text = (EditText) weibo.findViewById(R.id.etEdit);
		TextView left = (TextView) weibo.findViewById(R.id.tv_text_limit);
		assertEquals("68元欢唱2小时，含果盘一份。", text.getText().toString());
		// The prefilled text has 15 characters, so 125 remain.
		assertEquals(String.valueOf(140 - 15), left.getText().toString());
		StringBuilder tooLong = new StringBuilder();
		// 141 characters is one over the limit. The counter then shows 1, the overflow rather than
		// a negative number, turns red, and the send button is disabled.
		for (int i = 0; i < 141; i++) {
			tooLong.append('唱');
		}
		text.setText(tooLong);
		assertEquals("1", left.getText().toString());
		assertEquals(Color.RED, left.getCurrentTextColor());
		assertFalse(weibo.findViewById(R.id.header_btn_right).isEnabled());

		// Sending empty text is refused with a toast.
		text.setText("");
		weibo.findViewById(R.id.header_btn_right).performClick();
		assertEquals("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());

		text.setText("今晚一起唱K");
		assertTrue(weibo.findViewById(R.id.header_btn_right).isEnabled());
		weibo.findViewById(R.id.header_btn_right).performClick();
		// Sending completes later; on success the screen finishes, and the latest toast then
		// reports it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return weibo.isFinishing();
			}
		});
		assertEquals("\u5206\u4eab\u6210\u529f", ShadowToast.getTextOfLatestToast());
	}
}
