/*
 * Pins formatting rules of StringUtil and DateUtil with worked values: distance, fare and ride
 * time, empty-text detection, route and image names, and day counts.
 */
package com.zalrolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The text rules that screens parse or branch on. */
public class TextRulesTest {

	@Test
	public void distanceIsMetresUnderAKilometreElseKilometres() {
		// 0.005 degrees of latitude is about 556 m; 0.02 about 2.2 km.
		assertEquals("556m", StringUtil.getDistatce(29.5, 106.5, 29.505, 106.5));
		assertEquals("2.2km", StringUtil.getDistatce(29.5, 106.5, 29.52, 106.5));
		// A coordinate given as the text "null" yields an empty distance.
		assertEquals("", StringUtil.getDistatce("null", "106.5"));
	}

	@Test
	public void fareStartsAtBasePriceAndTimeGrowsWithDistance() {
		assertEquals("10元", StringUtil.computeFare(0));
		assertEquals("10元", StringUtil.computeFare(3));
		// Up to 3 km costs the base 10; 4.2 km costs 14.
		assertEquals("14元", StringUtil.computeFare(4.2f));
		assertEquals("约1分钟", StringUtil.getTimeBykm(0));
		assertEquals("约1小时30分钟", StringUtil.getTimeBykm(45));
	}

	@Test
	public void nullReplyTextCountsAsEmpty() {
		// null + "" is the text "null", which counts as empty, as does whitespace; "0" does not.
		assertTrue(StringUtil.isNull(null + ""));
		assertTrue(StringUtil.isNull("  "));
		assertFalse(StringUtil.isNull("0"));
	}

	@Test
	public void routeAndImageNames() {
		assertEquals("12路→15路", StringUtil.removeLastAndReplace("12路/15路/", "/", "→"));
		assertEquals("upload/shop/mb.png", StringUtil.getImagePrefixName("m", "upload/shop/b.png"));
	}

	@Test
	public void daysBetweenUnpaddedDates() {
		// Unpadded dates are accepted. 8 February to 5 March 2012 is 21 days to the 29th of the
		// leap February plus 5, which gives 26.
		assertEquals(26, DateUtil.countDays("2012-2-8", "2012-3-5", null));
		// An end before the start gives a negative count: with the pattern yyyy-MM-dd the end
		// counts as 1 January, one day before the start.
		assertEquals(-1, DateUtil.countDays("2013-01-02", "2013-01-01 23:00:00", "yyyy-MM-dd"));
		// A null end gives 0.
		assertEquals(0, DateUtil.countDays("2013-01-02", null, null));
	}
}
