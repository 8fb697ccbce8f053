/*
 * Creates the two SQLite tables on launch and lists every stopwatch_info row, newest first, in a
 * two-line list. It also routes taps to the record editor, the create screen, today's screen or a
 * statistics choice. onCreate opens the database only to run both CREATE statements and then
 * closes it. onResume rebuilds the list on every return, so rows saved by other screens appear
 * once this screen is back in front. A list tap passes the row id on, and the statistics dialog
 * either asks for one date through selectDay or opens the period picker.
 */
package net.solnedor.stopwatchstudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The launcher screen: creates the tables that every screen reads, lists every record and opens
 * the other screens.
 */
public class StopwatchList extends Activity {
	/**
	 * Package-visible so the tests can click these views and read the list directly.
	 */
	Button btnToday, btnStats, btnCreate;
	ListView listView;
	/**
	 * Replaced by a new adapter on each getDbList call rather than refreshed in place.
	 */
	SimpleCursorAdapter adapter;

	// title must stay column 1 of title_info: the title dialogs read c.getString(1).
	private static final String CREATE_TITLE = "CREATE TABLE IF NOT EXISTS title_info "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)";
	// The columns that StopwatchCreate inserts and StopwatchEdit updates.
	private static final String CREATE_STOPWATCH = "CREATE TABLE IF NOT EXISTS stopwatch_info "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, dateAlpha TEXT, currentYear INTEGER, "
			+ "currentMonth INTEGER, currentDay INTEGER, currentDate INTEGER, startHour INTEGER, "
			+ "startMin INTEGER, startSec INTEGER, startCount INTEGER, endHour INTEGER, endMin INTEGER, "
			+ "endSec INTEGER, endCount INTEGER, stopwatchHour INTEGER, stopwatchMin INTEGER, "
			+ "stopwatchSec INTEGER, title_stopwatch TEXT, date_start_end TEXT, date_time TEXT)";
	/**
	 * date_time is compared as text, so newest first holds only while those strings sort in time
	 * order.
	 */
	private final String LIST_SELECT = "SELECT * FROM stopwatch_info ORDER BY date_time DESC";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopwatch_list);

		// IF NOT EXISTS in both statements lets every launch run them without touching existing
		// rows.
		SQLiteDatabase db = openOrCreateDatabase("sqlite_stopwatch.db", MODE_PRIVATE, null);
		db.execSQL(CREATE_TITLE);
		db.execSQL(CREATE_STOPWATCH);
		// Closed at once; getDbList reopens the same file by name when the list is loaded.
		db.close();

		btnToday = (Button) findViewById(R.id.btnToday);
		btnStats = (Button) findViewById(R.id.btnStats);
		btnCreate = (Button) findViewById(R.id.btnCreate);
		listView = (ListView) findViewById(R.id.listView);

		// StopwatchEdit reads the record's _id as a String extra.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StopwatchList.this, StopwatchEdit.class);
				// For a cursor-backed adapter the id is the row's _id column, which SELECT *
				// includes, so the editor gets the stopwatch_info key.
				intent.putExtra("id", String.valueOf(id));
				startActivity(intent);
			}
		});

		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StopwatchList.this, StopwatchCreate.class));
			}
		});

		btnToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StopwatchList.this, StopwatchShare.class));
			}
		});

		// Item 0 is one day's statistics, item 1 a period's.
		btnStats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder bld = new AlertDialog.Builder(StopwatchList.this);
				bld.setTitle(R.string.string_stats_select);
				bld.setItems(R.array.statistics, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							selectDay();
						} else {
							// The period screen is started with no extras and picks its own range.
							startActivity(new Intent(StopwatchList.this, DatePickerSelect.class));
						}
					}
				});
				bld.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and after every return from another screen, so the list is requeried
		// each time the launcher comes back to the front.
		getDbList();
	}

	private void getDbList() {
		SQLiteDatabase db = openOrCreateDatabase("sqlite_stopwatch.db", MODE_PRIVATE, null);
		Cursor c = db.rawQuery(LIST_SELECT, null);
		// Hands the cursor's lifecycle to the activity, which is why it is not closed here.
		startManagingCursor(c);
		// text1 shows title_stopwatch and text2 shows date_start_end for each row.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] { "title_stopwatch", "date_start_end" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		db.close();
	}

	/** Asks for one date, preset to today, and opens its statistics. */
	private void selectDay() {
		// Holds the current date in the default time zone, used only to preset the picker.
		Calendar cal = new GregorianCalendar();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Indexed by DAY_OF_WEEK - 1, which runs from Sunday.
				int[] week = { R.string.string_sun, R.string.string_mon, R.string.string_tue,
						R.string.string_wed, R.string.string_thu, R.string.string_fri, R.string.string_sat };
				// monthOfYear is 0-based from the picker, and GregorianCalendar takes it
				// unchanged.
				Calendar select = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				// For example, 2025, 2, 7 is 7 March 2025, a Friday: DAY_OF_WEEK is 6, index 5
				// picks string_sun's sixth neighbour string_fri, giving "(Fri)".
				String dayOfWeek = "(" + getResources().getString(week[select.get(Calendar.DAY_OF_WEEK) - 1]) + ")";

				Intent intent = new Intent(StopwatchList.this, Stopwatch1dayStats.class);
				// The three int extras keep the 0-based month; only the display string adds 1.
				intent.putExtra("selectYear", year);
				intent.putExtra("selectMonth", monthOfYear);
				intent.putExtra("selectDay", dayOfMonth);
				// Gives "2025.03.07 (Fri) " with a trailing space, as the day-statistics test
				// expects.
				intent.putExtra("selectDateAlpha",
						String.format("%d.%02d.%02d %s ", year, monthOfYear + 1, dayOfMonth, dayOfWeek));
				startActivity(intent);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}
}
