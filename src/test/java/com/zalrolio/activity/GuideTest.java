/*
 * Tests the guide screen: a row of dots shows the current page by disabling its dot, and the start
 * button opens the home screen flagged as first use, then finishes the guide.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import com.zalrolio.AppTest;
import com.zalrolio.R;
import com.zalrolio.view.PictureScrollLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideTest extends AppTest {

	@Test
	public void pageChangeMovesTheDisabledDotAndStartOpensTheHomeForFirstUse() throws Exception {
		NewNavigationActivity guide = Robolectric.buildActivity(NewNavigationActivity.class).setup().get();
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.point_layout);
		// Page 0 is current at first, so dot 0 is the disabled one.
		assertFalse(dots.getChildAt(0).isEnabled());

		((PictureScrollLayout) guide.findViewById(R.id.new_navigation_scrollLayout)).snapToScreen(2);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(2).isEnabled());

		guide.findViewById(R.id.startBtn).performClick();
		Intent main = started(guide);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The home screen uses isFirst to show its first-use overlay.
		assertTrue(main.getBooleanExtra("isFirst", false));
		assertTrue(guide.isFinishing());
	}
}
