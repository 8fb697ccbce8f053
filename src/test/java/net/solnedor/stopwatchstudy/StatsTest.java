/*
 * Drives the three statistics screens from the launcher after seeding titles and records through
 * AppDriver, and checks their totals, start and end labels and row counts. Each screen's title
 * filter and its All reset are checked through filterThenAll. The tests also check that today's
 * table is saved as a JPEG and offered through a share chooser. Other checks cover the one-day
 * picker's preset and extras, and the period picker's refusal of an end before the start.
 */
package net.solnedor.stopwatchstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Today's, one day's and a period's totals, reached from StopwatchList. */
public class StatsTest extends AppDriver {

	/** Picks a title in the screen's title dialog and checks its total and rows, then All's. */
	static void filterThenAll(Activity screen, int item, String titleSum, int titleRows, String allSum, int allRows) {
		// The asserts require All to be enabled only while a title filter is applied, and disabled
		// again once it is pressed.
		View btnAll = screen.findViewById(R.id.btnAll);
		ListView listView = (ListView) screen.findViewById(R.id.listView);
		screen.findViewById(R.id.btnTitle).performClick();
		// item is an index into the screen's title dialog in whatever order that dialog lists
		// titles.
		pick(item);
		assertEquals(titleSum, text(screen, R.id.textSum));
		assertEquals(titleRows, listView.getCount());
		assertTrue(btnAll.isEnabled());
		btnAll.performClick();
		assertEquals(allSum, text(screen, R.id.textSum));
		assertEquals(allRows, listView.getCount());
		assertFalse(btnAll.isEnabled());
	}

	@Test
	public void todayTotalsCarryAndShareTheTableAsAJpeg() throws Exception {
		// Fresh database, so Math gets _id 1 and Ann's _id 2.
		titles("Math", "Ann's");
		Calendar yesterday = today();
		yesterday.add(Calendar.DATE, -1);
		// Yesterday's 5-hour row must be left out: today's rows give 59:30 + 0:40 + 0:50 = 61:00,
		// shown as 1h 1min 0s.
		record("Math", yesterday, 5, 0, 0, 1000, 80000);
		record("Math", today(), 0, 59, 30, 30600, 45000);
		record("Ann's", today(), 0, 0, 40, 32400, 33000);
		record("Math", today(), 0, 0, 50, 40000, 41000);
		list.btnToday.performClick();
		StopwatchShare share = next(list, StopwatchShare.class).get();
		assertEquals("1h 1min 0s", text(share, R.id.textSum));
		// Start is the earliest startCount of today, 30600 s = 8h 30min, and End is the latest
		// endCount, 45000 s = 12h 30min.
		assertEquals("Start : 08h 30min", text(share, R.id.textStart));
		assertEquals("End : 12h 30min", text(share, R.id.textEnd));
		assertEquals(3, share.listView.getCount());

		// Item 0 here yields the single 40-second Ann's row.
		filterThenAll(share, 0, "0h 0min 40s", 1, "1h 1min 0s", 3);

		// Writes one file under StopwatchStudy on external storage; its first two bytes 0xFF 0xD8
		// are the JPEG start-of-image marker.
		share.btnShare.performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "StopwatchStudy").listFiles();
		assertEquals(1, saved.length);
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + saved[0].getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void startAndEndWithOneRecordOrNone() {
		// With no records, the sum and both labels fall back to zero.
		list.btnToday.performClick();
		StopwatchShare share = next(list, StopwatchShare.class).get();
		assertEquals("0h 0min 0s", text(share, R.id.textSum));
		assertEquals("Start : 00h 00min", text(share, R.id.textStart));
		assertEquals("End : 00h 00min", text(share, R.id.textEnd));

		// 36000 s gives a start of 10h 00min, and 40000 s gives 11h 6min 40s, shown as 11h 06min.
		record("Math", today(), 0, 10, 0, 36000, 40000);
		// A new screen is needed because the first one was built before this row existed.
		list.btnToday.performClick();
		share = next(list, StopwatchShare.class).get();
		assertEquals("Start : 10h 00min", text(share, R.id.textStart));
		assertEquals("End : 11h 06min", text(share, R.id.textEnd));
	}

	@Test
	public void oneDayTotalsOnlyThatDateAndCreatesATitle() {
		titles("Math", "Ann's");
		// March 7 holds 30:00 + 15:20 = 45:20 across two rows, from 36000 s = 10h 00min to 40520 s
		// = 11h 15min; the March 8 row is excluded.
		record("Math", date(2025, 2, 7), 0, 30, 0, 36000, 37800);
		record("Ann's", date(2025, 2, 7), 0, 15, 20, 39600, 40520);
		record("Math", date(2025, 2, 8), 2, 0, 0, 36000, 43200);
		list.btnStats.performClick();
		// The statistics dialog offers exactly one day and period.
		assertEquals(2, items().length);
		pick(0);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker preset = picker.getDatePicker();
		Calendar now = today();
		assertEquals(now.get(Calendar.YEAR), preset.getYear());
		assertEquals(now.get(Calendar.MONTH), preset.getMonth());
		assertEquals(now.get(Calendar.DAY_OF_MONTH), preset.getDayOfMonth());
		// Changing the date before the positive button makes onDateSet fire with 2025, 2, 7.
		picker.updateDate(2025, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Stopwatch1dayStats day = next(list, Stopwatch1dayStats.class).get();
		Intent intent = day.getIntent();
		assertEquals(2025, intent.getIntExtra("selectYear", 0));
		// The month extra stays 0-based while the date text shows 03.
		assertEquals(2, intent.getIntExtra("selectMonth", 0));
		assertEquals(7, intent.getIntExtra("selectDay", 0));
		assertEquals("2025.03.07 (Fri) ", text(day, R.id.textDate));
		assertEquals("0h 45min 20s", text(day, R.id.textSum));
		assertEquals("Start : 10h 00min", text(day, R.id.textStart));
		assertEquals("End : 11h 15min", text(day, R.id.textEnd));
		assertEquals(2, day.listView.getCount());

		filterThenAll(day, 0, "0h 15min 20s", 1, "0h 45min 20s", 2);

		// With two titles already stored, the new one gets _id 3.
		addTitle(day.btnTitle, "Physics");
		assertEquals("Physics", one("SELECT title FROM title_info WHERE _id = 3"));
		day.btnTitle.performClick();
		assertEquals("Physics", items()[0]);
	}

	@Test
	public void periodRefusesAnEndBeforeTheStartAndTotalsInsideTheRange() {
		titles("Math", "Ann's");
		// A range of March 7 to March 10 keeps 20:00 + 10:00 + 5:00 = 35:00 over three rows, so
		// both end dates count and March 6 and 11 fall outside.
		record("Math", date(2025, 2, 6), 1, 0, 0, 36000, 39600);
		record("Math", date(2025, 2, 7), 0, 20, 0, 36000, 37200);
		record("Ann's", date(2025, 2, 9), 0, 10, 0, 36000, 36600);
		record("Math", date(2025, 2, 10), 0, 5, 0, 36000, 36300);
		record("Ann's", date(2025, 2, 11), 3, 0, 0, 36000, 46800);
		list.btnStats.performClick();
		pick(1);
		DatePickerSelect select = next(list, DatePickerSelect.class).get();
		// A start after the end must give the reselect toast and start no screen.
		select.datePickerStart.updateDate(2025, 2, 10);
		select.datePickerEnd.updateDate(2025, 2, 7);
		select.btnSet.performClick();
		assertEquals(list.getString(R.string.toast_reselect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());

		select.datePickerStart.updateDate(2025, 2, 7);
		select.datePickerEnd.updateDate(2025, 2, 10);
		select.btnSet.performClick();
		StopwatchSelectStats stats = next(select, StopwatchSelectStats.class).get();
		assertEquals("2025.03.07 (Fri)  ~", text(stats, R.id.textStartDate));
		assertEquals("2025.03.10 (Mon) ", text(stats, R.id.textEndDate));
		assertEquals("0h 35min 0s", text(stats, R.id.textSum));
		assertEquals(3, stats.listView.getCount());

		// Item 1 here is Math, whose rows inside the range are 20:00 + 5:00 = 25:00.
		filterThenAll(stats, 1, "0h 25min 0s", 2, "0h 35min 0s", 3);
	}
}
