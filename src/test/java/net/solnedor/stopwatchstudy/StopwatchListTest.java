/*
 * Checks the launcher on a fresh install: its tables exist and its list starts empty. Seeded rows
 * show newest first after a resume, and the create and today buttons start their screens.
 */
package net.solnedor.stopwatchstudy;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;

/** The launcher on a fresh install: its run alone is how the app is started here. */
public class StopwatchListTest extends AppDriver {

	@Test
	public void createsTablesListsNewestFirstAndOpensCreateAndToday() {
		assertEquals(0, list.listView.getCount());
		// This query succeeds only because onCreate created title_info.
		assertEquals("0", one("SELECT count(*) FROM title_info"));

		record("Older", date(2025, 2, 7), 0, 10, 0, 36000, 36600);
		record("Newer", date(2025, 2, 9), 0, 20, 0, 36000, 37200);
		// The rows were added after onResume, so the launcher must resume again to list them.
		backToList();
		assertEquals(2, list.listView.getCount());
		Cursor first = (Cursor) list.listView.getItemAtPosition(0);
		// March 9's date_time sorts above March 7's, so Newer is first.
		assertEquals("Newer (00:20:00)", first.getString(first.getColumnIndex("title_stopwatch")));

		list.btnCreate.performClick();
		next(list, StopwatchCreate.class);
		list.btnToday.performClick();
		next(list, StopwatchShare.class);
	}
}
