/*
 * Base class for Robolectric tests, which starts StopwatchList through its full lifecycle before
 * every test so both tables exist. Helpers click through to other screens and drive the main
 * looper and its clock. They act on the latest dialog and read or seed the database directly. next
 * checks which screen the last click started and builds it from that same intent, so its extras
 * arrive. Seeded rows bypass the screens, so a screen shows them only once it is built afresh or
 * resumed, which is what backToList does for the launcher.
 */
package net.solnedor.stopwatchstudy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app where a user starts, at StopwatchList, and drives its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
	/**
	 * Kept so backToList can cycle the launcher's lifecycle again.
	 */
	ActivityController<StopwatchList> launcher;
	StopwatchList list;

	@Before
	public void startLauncher() {
		// setup() runs create through resume, so onCreate makes the tables and onResume loads the
		// list.
		launcher = Robolectric.buildActivity(StopwatchList.class).setup();
		list = launcher.get();
	}

	/** Builds the screen that {@code from} started last, from that very intent. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		// Takes the intent off the shadow's queue, so each started screen can be claimed once; if
		// nothing was started it is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	ActivityController<StopwatchCreate> launchCreate() {
		list.btnCreate.performClick();
		return next(list, StopwatchCreate.class);
	}

	/** Brings the launcher back to the front, as when the screen on top of it closes. */
	void backToList() {
		// The final resume calls StopwatchList.onResume, which requeries the list.
		launcher.pause().stop().restart().resume();
	}

	static void idle() {
		// Runs every task already queued on the main looper, such as work posted by dialog clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pass(long millis) {
		// Moves the looper's clock forward by millis and runs the delayed messages that fall due
		// in that time, so tests can time the stopwatch's handler.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static AlertDialog dialog() {
		// Every dialog helper acts on whichever AlertDialog was shown last.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	static void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	static CharSequence[] items() {
		return shadowOf(dialog()).getItems();
	}

	/** Title dialog, its create button, the name typed in, then save. */
	static void addTitle(Button btnTitle, String title) {
		btnTitle.performClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		((EditText) dialog().findViewById(R.id.editTitle)).setText(title);
		// dialog() now returns the name dialog opened by the first press, so this save goes to it
		// and not to the title list.
		press(AlertDialog.BUTTON_NEGATIVE);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	SQLiteDatabase db() {
		// Same file name and mode as the app, so these helpers read and write the app's own
		// database.
		return list.openOrCreateDatabase("sqlite_stopwatch.db", Activity.MODE_PRIVATE, null);
	}

	String one(String sql, String... args) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, args);
		// Only the first column of the first row; null when the query returns no rows, and
		// count(*) comes back as a string such as "0".
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	void titles(String... titles) {
		SQLiteDatabase db = db();
		for (String title : titles) {
			// On a fresh database _id is assigned 1, 2, ... in argument order, which StatsTest
			// relies on when it expects _id 3 for the next title.
			db.execSQL("INSERT INTO title_info (title) VALUES (?)", new Object[] { title });
		}
		db.close();
	}

	/** A record of the given day (month 0-based), its duration and its start and end as seconds since midnight. */
	void record(String title, Calendar day, int hour, int min, int sec, int startCount, int endCount) {
		int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
		SQLiteDatabase db = db();
		// currentDate packs the day as y*400 + m*31 + d, e.g. 2025, 2, 7 gives 810000 + 62 + 7 =
		// 810069, and startHour and startMin come from startCount, e.g. 36000 gives 10 and 0.
		// date_time pads endCount to five digits, which covers 86399, so same-day strings sort by
		// end time. Columns left out, such as startSec and date_start_end, stay null.
		db.execSQL("INSERT INTO stopwatch_info (title, dateAlpha, currentYear, currentMonth, currentDay, currentDate,"
				+ " startHour, startMin, startCount, endCount, stopwatchHour, stopwatchMin, stopwatchSec,"
				+ " title_stopwatch, date_time) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { title, String.format("%d.%02d.%02d ", y, m + 1, d), y, m, d, y * 400 + m * 31 + d,
						startCount / 3600, startCount % 3600 / 60, startCount, endCount, hour, min, sec,
						String.format("%s (%02d:%02d:%02d)", title, hour, min, sec),
						String.format("%d.%02d.%02d %05d", y, m + 1, d, endCount) });
		db.close();
	}

	static Calendar today() {
		return new GregorianCalendar();
	}

	static Calendar date(int year, int month, int day) {
		// month is 0-based, so date(2025, 2, 7) is 7 March 2025.
		return new GregorianCalendar(year, month, day);
	}
}
