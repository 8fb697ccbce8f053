/*
 * Times sessions on StopwatchCreate and StopwatchEdit by advancing the main looper's clock, then
 * checks the saved rows and the launcher's list. The tests require an ongoing notification only
 * while a session runs, and that paused time is left out of the total. Pausing must show
 * brightness and ringer controls, and the ringer must be set silent on the timing screens and
 * restored when they close. Other tests cover confirming a cancel, double back press, editing and
 * deleting a record, and deleting ticked titles.
 */
package net.solnedor.stopwatchstudy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Timing in StopwatchCreate and StopwatchEdit, reached from StopwatchList. */
public class TimingTest extends AppDriver {

	Notification ongoing() {
		// StopwatchCreate.NOTI is the notification id; the result is null once nothing is posted
		// under it.
		return shadowOf((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(StopwatchCreate.NOTI);
	}

	@Test
	public void createsATitleAndRefusesAnEmptyOne() {
		StopwatchCreate create = launchCreate().get();
		// Start stays disabled until a title has been chosen.
		assertFalse(create.btnStart.isEnabled());

		// An empty name must give a toast and insert nothing.
		addTitle(create.btnTitle, "");
		assertEquals(list.getString(R.string.toast_title), ShadowToast.getTextOfLatestToast());
		assertEquals("0", one("SELECT count(*) FROM title_info"));
		assertFalse(create.btnStart.isEnabled());

		addTitle(create.btnTitle, "Math");
		assertEquals("Math", create.btnTitle.getText().toString());
		assertTrue(create.btnStart.isEnabled());
		assertEquals("Math", one("SELECT title FROM title_info"));
	}

	@Test
	public void timesASessionLeavingThePauseOutAndSavesIt() {
		titles("Math");
		StopwatchCreate create = launchCreate().get();
		create.btnTitle.performClick();
		// Math is the only stored title, so item 0 selects it.
		pick(0);
		create.btnStart.performClick();
		idle();
		assertTrue((ongoing().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(View.INVISIBLE, create.linearSeekbar.getVisibility());
		assertFalse(create.btnTitle.isEnabled());
		// 50 seconds of running time.
		pass(50000);

		create.btnPause.performClick();
		assertNull(ongoing());
		assertEquals(View.VISIBLE, create.linearSeekbar.getVisibility());
		assertEquals(View.VISIBLE, create.linearRadio.getVisibility());
		// The asserts map progress 5 to brightness 0.1 and progress 55 to 0.55.
		create.seekBar.setProgress(5);
		assertEquals(0.1f, create.getWindow().getAttributes().screenBrightness, 1e-6);
		create.seekBar.setProgress(55);
		assertEquals(0.55f, create.getWindow().getAttributes().screenBrightness, 1e-6);
		AudioManager audio = (AudioManager) list.getSystemService(Context.AUDIO_SERVICE);
		// The ringer is silent at this point, and each radio button switches the mode.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		create.radioGroup.check(R.id.radioVibrate);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		create.radioGroup.check(R.id.radioSound);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// 600 seconds spent paused, which must not count toward the total.
		pass(600000);

		create.btnStart.performClick();
		// 50 s before the pause plus 40 s after it is 90 s, shown as 00:01:30, with the 600 s
		// pause excluded.
		pass(40000 + 499); // the display ticks every 500 ms
		assertEquals("00:01:30", create.textStopwatch.getText().toString());
		create.btnSave.performClick();
		assertTrue(create.isFinishing());
		assertNull(ongoing());
		assertEquals("Math (00:01:30)", one("SELECT title_stopwatch FROM stopwatch_info WHERE title = ?", "Math"));
		// The saved row splits the 90 s into 1 minute and 30 seconds.
		assertEquals("1 30", one("SELECT stopwatchMin || ' ' || stopwatchSec FROM stopwatch_info"));

		backToList();
		Cursor row = (Cursor) list.listView.getItemAtPosition(0);
		assertEquals("Math (00:01:30)", row.getString(row.getColumnIndex("title_stopwatch")));
	}

	@Test
	public void leavingARunningStopwatchIsConfirmed() {
		StopwatchCreate create = launchCreate().get();
		// Before any start, cancel closes the screen at once.
		create.btnCancel.performClick();
		assertTrue(create.isFinishing());

		create = launchCreate().get();
		addTitle(create.btnTitle, "Math");
		create.btnStart.performClick();
		idle();
		create.btnCancel.performClick();
		assertEquals(list.getString(R.string.string_cancel_question), shadowOf(dialog()).getMessage());
		// The positive button keeps timing and the negative button leaves, ending the
		// notification.
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(create.isFinishing());
		create.btnCancel.performClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(create.isFinishing());
		assertNull(ongoing());

		create = launchCreate().get();
		create.btnTitle.performClick();
		// Math was stored by addTitle earlier in this test and is still in the database.
		pick(0);
		create.btnStart.performClick();
		idle();
		// The first back press only shows a toast; a press 2.5 s later does not close the screen,
		// but one 1.5 s after that does.
		create.onBackPressed();
		assertEquals(list.getString(R.string.toast_cancel), ShadowToast.getTextOfLatestToast());
		pass(2500);
		create.onBackPressed();
		assertFalse(create.isFinishing());
		pass(1500);
		create.onBackPressed();
		assertTrue(create.isFinishing());
		assertNull(ongoing());
		// None of the three abandoned sessions saved a row.
		assertEquals("0", one("SELECT count(*) FROM stopwatch_info"));
	}

	@Test
	public void closingATimingScreenStopsItsStopwatchAndGivesBackTheRinger() {
		AudioManager audio = (AudioManager) list.getSystemService(Context.AUDIO_SERVICE);
		// A non-silent starting mode shows whether closing the screen restores it.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		titles("Math");
		ActivityController<StopwatchCreate> screen = launchCreate();
		StopwatchCreate create = screen.get();
		create.btnTitle.performClick();
		pick(0);
		create.btnStart.performClick();
		idle();
		// Destroying the screen without saving must clear the notification and the handler's tick
		// message.
		screen.pause().stop().destroy();
		assertNull(ongoing());
		assertFalse(create.stopwatch.hasMessages(0));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		record("Math", today(), 0, 1, 30, 36000, 36090);
		backToList();
		// Passes the adapter's item id, which the launcher's listener forwards as the id extra.
		list.listView.performItemClick(null, 0, list.listView.getItemIdAtPosition(0));
		ActivityController<StopwatchEdit> editScreen = next(list, StopwatchEdit.class);
		StopwatchEdit edit = editScreen.get();
		// Opening the editor also sets the ringer silent, and its destruction must restore
		// vibrate.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		edit.btnStart.performClick();
		edit.btnSave.performClick();
		editScreen.pause().stop().destroy();
		assertFalse(edit.stopwatch.hasMessages(0));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void editsARecordFromTheListAndDeletesIt() {
		record("Math", today(), 0, 1, 30, 36000, 36090);
		backToList();
		// The adapter's item id for row 0 is the record's _id.
		long id = list.listView.getItemIdAtPosition(0);
		list.listView.performItemClick(null, 0, id);
		StopwatchEdit edit = next(list, StopwatchEdit.class).get();
		assertEquals(String.valueOf(id), edit.getIntent().getStringExtra("id"));
		assertEquals("Math", edit.textTitle.getText().toString());
		assertEquals(one("SELECT dateAlpha FROM stopwatch_info"), edit.textDate.getText().toString());
		assertEquals("00:01:30", edit.textStopwatch.getText().toString());

		edit.btnStart.performClick();
		// The stored 90 s plus 30 s more gives 00:02:00.
		pass(30000 + 499);
		edit.btnSave.performClick();
		assertTrue(edit.isFinishing());
		assertEquals("Math (00:02:00)", one("SELECT title_stopwatch FROM stopwatch_info"));

		backToList();
		list.listView.performItemClick(null, 0, id);
		edit = next(list, StopwatchEdit.class).get();
		edit.btnDel.performClick();
		// The negative button confirms the delete.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(edit.isFinishing());
		assertEquals("0", one("SELECT count(*) FROM stopwatch_info"));
	}

	@Test
	public void deletesTheTickedTitles() {
		titles("Art", "Bio", "Chem");
		ActivityController<StopwatchCreate> screen = launchCreate();
		StopwatchCreate create = screen.get();
		create.btnTitle.performClick();
		// The positive button of the title dialog opens TitleDelete; the create screen is paused
		// and stopped, as it is when covered.
		press(AlertDialog.BUTTON_POSITIVE);
		screen.pause().stop();
		TitleDelete delete = next(create, TitleDelete.class).get();
		assertEquals(3, delete.listView.getCount());
		// With nothing ticked, delete does nothing and the screen stays open.
		delete.btnDel.performClick();
		assertFalse(delete.isFinishing());

		// Ticking positions 0 and 2 of the three titles leaves only Bio.
		delete.listView.performItemClick(null, 0, delete.listView.getItemIdAtPosition(0));
		delete.listView.performItemClick(null, 2, delete.listView.getItemIdAtPosition(2));
		delete.btnDel.performClick();
		assertTrue(delete.isFinishing());
		assertEquals("1", one("SELECT count(*) FROM title_info"));

		// Returning to the create screen must reload its title list without the deleted titles.
		screen.restart().resume();
		create.btnTitle.performClick();
		assertArrayEquals(new CharSequence[] { "Bio" }, items());
	}
}
