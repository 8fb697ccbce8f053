/*
 * Shows one day's stopwatch records from a local SQLite database: the total elapsed time, the
 * earliest start, the latest end and a list of sessions. The day comes from intent extras. A title
 * picker can narrow the total and the list to one title, add a new title, or open a screen for
 * deleting titles. The query field is shared state: getDbSum, loadUserTitle and getDbStartEnd set
 * it, and getDbList reruns it, so the list follows whichever filter was applied last. Every
 * database helper opens its own handle and closes it before returning.
 */
package net.solnedor.stopwatchstudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Stopwatch1dayStats extends Activity {

	/**
	 * Table of user-defined titles; getDbTitle reads them for the picker and the create dialog
	 * inserts into its title column.
	 */
	private static final String TABLE2 = "title_info";
	/**
	 * Orders by _id descending, so titles with larger ids come first in the picker.
	 */
	private final String TITLE_ALL_SELECT = "SELECT * FROM " + TABLE2
			+ " ORDER BY _id DESC";

	Button btnAll;
	Button btnTitle;
	TextView textDate;
	TextView textSum;
	TextView textTitle;
	ListView listView;
	SimpleCursorAdapter adapter;
	TextView textStart;
	TextView textEnd;

	/**
	 * Last stopwatch_info query built; getDbList reruns it, so it must be set before getDbList is
	 * called.
	 */
	String query;
	/**
	 * Strings shown as picker items, rebuilt by getDbTitle.
	 */
	String[] titleList;
	/**
	 * Start and end counts of the day's records in date_time descending order; getDbStartEnd
	 * overwrites the entries while reducing them to a minimum and a maximum.
	 */
	int[] arrStart;
	int[] arrEnd;

	int startHour = 0;
	int startMin = 0;
	int startSec = 0;

	int endHour = 0;
	int endMin = 0;
	int endSec = 0;

	int startCount = 0;
	int endCount = 0;

	/**
	 * Earliest start and latest end found by getDbStartEnd; they stay 0 when the loops never run.
	 */
	int startValue = 0;
	int endValue = 0;

	int selectYear = 0;
	int selectMonth = 0;
	int selectDay = 0;
	/**
	 * Single integer key for the day, compared for equality against the currentDate column.
	 */
	int selectDate;
	String selectDateAlpha;

	/**
	 * Null until the user picks a title.
	 */
	String selectTitle = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopwatch_1day_stats);

		btnAll = (Button) findViewById(R.id.btnAll);
		btnTitle = (Button) findViewById(R.id.btnTitle);
		textDate = (TextView) findViewById(R.id.textDate);
		textSum = (TextView) findViewById(R.id.textSum);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textStart = (TextView) findViewById(R.id.textStart);
		textEnd = (TextView) findViewById(R.id.textEnd);

		selectDateAlpha = getIntent().getExtras().getString("selectDateAlpha");
		selectYear = getIntent().getIntExtra("selectYear", 0);
		selectMonth = getIntent().getIntExtra("selectMonth", 0);
		selectDay = getIntent().getIntExtra("selectDay", 0);

		// Example: 2014, 3, 15 gives 805600 + 93 + 15 = 805708. Stored currentDate values need the
		// same encoding for any row to match.
		selectDate = selectYear * 400 + selectMonth * 31 + selectDay;

		textDate.setText(selectDateAlpha);

		// The day-wide total is shown first, so this button starts disabled; it is enabled once a
		// title filter is applied.
		btnAll.setEnabled(false);

		// getDbTitle runs first so titleList exists before the picker can open; getDbSum sets
		// query and fills the list. getDbStartEnd runs only here, so start and end always cover
		// the whole day, even under a title filter.
		getDbTitle();
		getDbSum();
		getDbStartEnd();

		btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recomputes the unfiltered total and resets query, so the list shows every record
				// of the day again.
				getDbSum();
				btnAll.setEnabled(false);
			}
		});

		btnTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String string_title_select = getResources().getString(
						R.string.string_title_select);
				String string_create = getResources().getString(
						R.string.string_create);
				String string_delete = getResources().getString(
						R.string.string_delete);

				AlertDialog.Builder bld = new AlertDialog.Builder(
						Stopwatch1dayStats.this);
				bld.setTitle(string_title_select);
				// Items are taken from titleList as it was when the dialog was built, and which
				// indexes into that array.
				bld.setItems(titleList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectTitle = titleList[which];
						// Replaces both the total and the list with the chosen title's rows.
						loadUserTitle();
						btnAll.setEnabled(true);
					}
				});
				bld.setNegativeButton(string_create,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								String string_title_create = getResources().getString(R.string.string_title_create);
								String string_save = getResources().getString(R.string.string_save);
								String string_cancel = getResources().getString(R.string.string_cancel);

								final LinearLayout linear = (LinearLayout) View
										.inflate(
												Stopwatch1dayStats.this,
												R.layout.custom_title_add,
												null);

								AlertDialog.Builder builder = new AlertDialog.Builder(
										Stopwatch1dayStats.this);
								builder.setTitle(string_title_create);
								builder.setView(linear);
								builder.setNegativeButton(string_save,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												EditText editTitle = (EditText) linear
														.findViewById(R.id.editTitle);

												// An empty title only shows a toast; nothing is
												// inserted.
												if (editTitle.getText()
														.toString()
														.equals("")) {
													Toast.makeText(
															Stopwatch1dayStats.this,
															R.string.toast_title,
															Toast.LENGTH_SHORT)
															.show();
												} else {

													SQLiteDatabase db = null;

													if (db == null) {
														db = openOrCreateDatabase(
																"sqlite_stopwatch.db",
																SQLiteDatabase.CREATE_IF_NECESSARY,
																null);
													}

													String title = editTitle
															.getText()
															.toString();

													ContentValues values = new ContentValues();
													values.put("title", title);

													// insert returns -1 on failure; the failure is only
													// logged, and the title list is still reloaded.
													if (db.insert(TABLE2, null,
															values) == -1) {
														Log.e(getLocalClassName(),
																"db insert - error occurred");
													}

													if (db != null)
														db.close();

													// Refreshes titleList so the next picker shows the
													// new title.
													getDbTitle();

												}
											}
										});

								builder.setPositiveButton(string_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});
								builder.show();
							}
						});
				bld.setPositiveButton(string_delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Changes made on that screen appear after returning, because
								// onResume reloads titleList.
								Intent intent = new Intent(
										Stopwatch1dayStats.this,
										TitleDelete.class);
								startActivity(intent);
							}
						});
				bld.show();
			}
		});

	}

	protected void onResume() {
		super.onResume();
		// Reruns the current query, so any title filter is kept, and rereads the titles.
		getDbList();
		getDbTitle();
	}

	/**
	 * Sums the hour, minute and second columns of the day's records separately and then carries
	 * the overflow. It also sets query, which getDbList uses to list the day's records.
	 */
	private void getDbSum() {

		int sumHour;
		int sumMin;
		int sumSec;

		int stopwatchHour1;
		int stopwatchMin1;
		int stopwatchSec1;

		String string_hour = getResources().getString(R.string.string_hour);
		String string_min = getResources().getString(R.string.string_min);
		String string_sec = getResources().getString(R.string.string_sec);

		SQLiteDatabase db = null;

		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		query = "SELECT * FROM stopwatch_info WHERE currentDate=" + selectDate
				+ " ORDER BY date_time DESC";

		Cursor c = db.rawQuery(query, null);
		int recordCount = c.getCount();

		sumHour = 0;
		sumMin = 0;
		sumSec = 0;

		for (int i = 0; i < recordCount; i++) {
			c.moveToNext();

			int stopwatchHour_idx = c.getColumnIndex("stopwatchHour");
			stopwatchHour1 = c.getInt(stopwatchHour_idx);

			int stopwatchMin_idx = c.getColumnIndex("stopwatchMin");
			stopwatchMin1 = c.getInt(stopwatchMin_idx);

			int stopwatchSec_idx = c.getColumnIndex("stopwatchSec");
			stopwatchSec1 = c.getInt(stopwatchSec_idx);

			sumHour += stopwatchHour1;
			sumMin += stopwatchMin1;
			sumSec += stopwatchSec1;

		}

		c.close();

		// Example: 130 seconds adds 2 minutes and leaves 10. If that brings minutes to 75, the
		// next step adds 1 hour and leaves 15. Seconds are carried first so they can push minutes
		// past 60.
		if (sumSec >= 60) {
			sumMin += sumSec / 60;
			sumSec = sumSec % 60;
		}

		if (sumMin >= 60) {
			sumHour += sumMin / 60;
			sumMin = sumMin % 60;
		}

		textSum.setText(sumHour + string_hour + " " + sumMin + string_min
				+ " " + sumSec + string_sec);

		// Lists the day's records newest date_time first, using the query set above.
		getDbList();

		if (db != null)
			db.close();
	}

	/**
	 * Builds a fresh adapter on the last query, showing title_stopwatch and date_start_end as the
	 * two text lines of each row. The cursor is handed to the activity, which deactivates,
	 * requeries and closes it along with its own lifecycle.
	 */
	private void getDbList() {

		SQLiteDatabase db = null;

		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		Cursor c = db.rawQuery(query, null);
		startManagingCursor(c);

		String[] titles = new String[] { "title_stopwatch", "date_start_end" };
		listView = (ListView) findViewById(R.id.listView);

		adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_2, c, titles, new int[] {
						android.R.id.text1, android.R.id.text2 });

		listView.setAdapter(adapter);
		listView.setDivider(new ColorDrawable(Color.rgb(149, 145, 145)));
		listView.setDividerHeight(2);
		listView.setSelector(R.layout.selector);

		if (db != null)
			db.close();

	}

	/**
	 * Uses the same summing as getDbSum, restricted to selectTitle within the day. It leaves query
	 * filtered, so the list and any later onResume show only that title's rows.
	 */
	private void loadUserTitle() {

		int sumHour;
		int sumMin;
		int sumSec;

		int stopwatchHour1;
		int stopwatchMin1;
		int stopwatchSec1;

		String string_hour = getResources().getString(R.string.string_hour);
		String string_min = getResources().getString(R.string.string_min);
		String string_sec = getResources().getString(R.string.string_sec);

		SQLiteDatabase db = null;

		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		// quotes in the title are doubled so they stay inside the SQL literal
		String escapedTitle = selectTitle == null ? null : selectTitle
				.replace("'", "''");

		query = "SELECT * FROM stopwatch_info WHERE currentDate="
				+ selectDate + " AND  title='" + escapedTitle
				+ "' ORDER BY title ASC";

		Cursor c = db.rawQuery(query, null);
		int recordCount = c.getCount();

		sumHour = 0;
		sumMin = 0;
		sumSec = 0;

		for (int i = 0; i < recordCount; i++) {
			c.moveToNext();

			int stopwatchHour_idx = c.getColumnIndex("stopwatchHour");
			stopwatchHour1 = c.getInt(stopwatchHour_idx);

			int stopwatchMin_idx = c.getColumnIndex("stopwatchMin");
			stopwatchMin1 = c.getInt(stopwatchMin_idx);

			int stopwatchSec_idx = c.getColumnIndex("stopwatchSec");
			stopwatchSec1 = c.getInt(stopwatchSec_idx);

			sumHour += stopwatchHour1;
			sumMin += stopwatchMin1;
			sumSec += stopwatchSec1;

		}


		c.close();

		if (sumSec >= 60) {
			sumMin += sumSec / 60;
			sumSec = sumSec % 60;
		}

		if (sumMin >= 60) {
			sumHour += sumMin / 60;
			sumMin = sumMin % 60;
		}

		textSum.setText(sumHour + string_hour + " " + sumMin + string_min
				+ " " + sumSec + string_sec);

		if (db != null)
			db.close();

		getDbList();
	}

	/**
	 * Copies every title row into titleList, newest _id first. An empty table gives an empty
	 * array, so the picker shows no items.
	 */
	private void getDbTitle() {

		SQLiteDatabase db = null;

		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		Cursor c = db.rawQuery(TITLE_ALL_SELECT, null);
		startManagingCursor(c);
		
		String title;

		ArrayList<String> list = new ArrayList<String>();

		while (c.moveToNext()) {

			// Reads the second column by position. Because the query selects *, this depends on
			// the table's column order.
			title = c.getString(1);
			list.add(title);
			
		}

		titleList = new String[list.size()];

		for (int i = 0; i < list.size(); i++)
			titleList[i] = list.get(i);

		// Handed back before closing, so a restart does not requery a closed cursor.
		stopManagingCursor(c);
		c.close();

		if (db != null)
			db.close();

	}

	/**
	 * Reads startCount and endCount for each record of the day, reduces them to the earliest start
	 * and the latest end, and shows both as hours and minutes.
	 */
	private void getDbStartEnd() {
		
		SQLiteDatabase db = null;

		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		query = "SELECT * FROM stopwatch_info WHERE currentDate=" + selectDate
				+ " ORDER BY date_time DESC";

		Cursor c = db.rawQuery(query, null);
		int recordCount = c.getCount();
		
		arrStart = new int[recordCount];
		arrEnd = new int[recordCount];
		

		for (int i = 0; i < recordCount; i++) {
			
			c.moveToNext();
			
			int startCount_idx = c.getColumnIndex("startCount");
			startCount = c.getInt(startCount_idx);
			arrStart[i] = startCount;
			
			int endCount_idx = c.getColumnIndex("endCount");
			endCount = c.getInt(endCount_idx);
			arrEnd[i] = endCount;
			
		}
		
		// Carries the smaller value forward so each slot holds the minimum so far; startValue ends
		// as the overall minimum. Example: 36000, 32400, 39600 becomes 36000, 32400, 32400, so
		// startValue is 32400, shown as 09 hours 00 minutes.
		for (int i = 0; i < recordCount-1; i++) {
			
			if(arrStart[i]<arrStart[i+1]){
				arrStart[i+1]=arrStart[i];
			}else {
				arrStart[i+1]=arrStart[i+1];
			}
			
			startValue = arrStart[i+1];
			
		}
		
		// Mirrors the loop above but carries the larger value forward, so endValue ends as the
		// overall maximum.
		for (int i = 0; i < recordCount-1; i++) {
			
			if(arrEnd[i]<arrEnd[i+1]){
				arrEnd[i+1]=arrEnd[i+1];
			}else {
				arrEnd[i+1]=arrEnd[i];
			}
			
			endValue = arrEnd[i+1];
			
		}
		
		String string_start = getResources().getString(R.string.string_start);
		String string_end = getResources().getString(R.string.string_end);
		String string_hour2 = getResources().getString(R.string.string_hour2);
		String string_min = getResources().getString(R.string.string_min);
		
		// With one record the loops never run and startValue and endValue stay 0, so that record
		// is read directly. With no records, the else branch prints the zero defaults.
		if(recordCount==1){
		
			// Counts are treated as seconds: hours are value / 3600 and minutes are the remainder
			// / 60, each padded to two digits.
			textStart.setText(String.format(string_start + " : %02d"
							+ string_hour2 + " %02d" + string_min, arrStart[0] / 3600, arrStart[0] % 3600 / 60));
			textEnd.setText(String.format(string_end + " : %02d"
							+ string_hour2 + " %02d" + string_min, arrEnd[0] / 3600, arrEnd[0] % 3600 / 60));
		

		}else {

			textStart.setText(String.format(string_start + " : %02d"
							+ string_hour2 + " %02d" + string_min, startValue / 3600, startValue % 3600 / 60));
			textEnd.setText(String.format(string_end + " : %02d"
					+ string_hour2 + " %02d" + string_min, endValue / 3600, endValue % 3600 / 60));
		}
		
		c.close();

		if (db != null)
			db.close();
		
	}
	
}
