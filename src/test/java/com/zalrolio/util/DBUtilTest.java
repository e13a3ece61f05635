/*
 * Checks that DBUtil keeps working across close calls. A row inserted after close can be read
 * back, and its _id is used to update the account and the auto flag. After another close, the
 * table still holds exactly that one updated row.
 */
package com.zalrolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

	@Test
	public void rowIsWrittenAndUpdatedAfterClose() {
		DBUtil db = new DBUtil(RuntimeEnvironment.getApplication());
		db.close();
		db.insert("7", "", "false");
		db.close();
		Cursor cur = db.select();
		assertTrue(cur.moveToFirst());
		int id = cur.getInt(cur.getColumnIndex("_id"));
		cur.close();
		db.update(id, "7", "13812345678", "true");
		db.close();
		cur = db.select();
		assertTrue(cur.moveToFirst());
		assertEquals("13812345678", cur.getString(cur.getColumnIndex("_account")));
		assertEquals("true", cur.getString(cur.getColumnIndex("_auto")));
		assertEquals(1, cur.getCount());
		cur.close();
	}
}
