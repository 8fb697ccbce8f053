/*
 * Shows today's stopwatch records in one screen: a total of the recorded hours, minutes and
 * seconds, a list of the records, and the earliest start and latest end among them. It can also
 * narrow the total and list to a single title or share a picture of the screen. All of it reads
 * one SQLite database. The query methods store their SELECT in the shared `query` field, and
 * getDbList rebuilds the list from whatever that field last held, so a query method must run
 * before getDbList. Sharing draws `tableLayout` into a bitmap, writes it as a JPEG to external
 * storage and offers it to other apps through a chooser.
 */
package net.solnedor.stopwatchstudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StopwatchShare extends Activity {
	Button btnShare,btnAll,btnTitle;
	String dayOfWeek;
	String dateAlpha;
	TextView textDate, textSum,textStart,textEnd ;
	Bitmap bm;
	
	/**
	 * Replaced by getDbList on each rebuild; its cursor comes from the statement held in `query`.
	 */
	SimpleCursorAdapter adapter;
	ListView listView;
	/**
	 * Filled by getDbTitle in the row order of TITLE_ALL_SELECT. It is the item array for the
	 * title dialog, so a dialog index maps straight to a title.
	 */
	String[] titleList;
	
	TableLayout tableLayout;
	
	/**
	 * The last statement built by getDbSum, getDbStartEnd or loadUserTitle. onResume replays it
	 * through getDbList, so a title filter stays in place after the screen returns.
	 */
	String query;
	
	/**
	 * Newest titles come first because rows are sorted by `_id` in descending order.
	 */
	private final String TITLE_ALL_SELECT = "SELECT * FROM title_info ORDER BY _id DESC";
	String selectTitle = null;
	
	private static final String TABLE2 = "title_info";
	
	int currentYear = 0;
	int currentMonth = 0;
	int currentDay = 0;
	/**
	 * Built as year*400 + month*31 + day with a 0-based month. The largest month-and-day part is
	 * 11*31+31 = 372, which is below 400, so keys from different years never overlap. Each (month,
	 * day) pair gives its own sum.
	 */
	int currentDate = 0;
	int startHour = 0;
	int startMin = 0;
	int startSec = 0;
	int endHour = 0;
	int endMin = 0;
	int endSec = 0;
	
	int startCount = 0;
	int endCount = 0;
	int[] arrStart;
	int[] arrEnd;
	/**
	 * These fields hold the earliest start and latest end found by getDbStartEnd. They stay 0 when
	 * fewer than two rows exist.
	 */
	int startValue = 0;
	int endValue = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopwatch_share);

		/*=== Start : 객체 생성 ===*/
		tableLayout = (TableLayout)findViewById(R.id.tableLayout);
		btnShare = (Button)findViewById(R.id.btnShare);
		btnAll = (Button)findViewById(R.id.btnAll);
		btnTitle = (Button)findViewById(R.id.btnTitle);
		textDate = (TextView)findViewById(R.id.textDate);
		textSum = (TextView)findViewById(R.id.textSum);
		textStart = (TextView)findViewById(R.id.textStart);
		textEnd = (TextView)findViewById(R.id.textEnd);
		
		/*==== Start : 현재 날짜 ===*/
		Calendar cal = new GregorianCalendar();
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH);
		currentDay = cal.get(Calendar.DAY_OF_MONTH);
		
		// 날짜를 DB 조회용 정수 키로 변환
		currentDate = (currentYear*400)+(currentMonth*31) + currentDay;
		
		String string_mon = getResources().getString(R.string.string_mon);
		String string_tue = getResources().getString(R.string.string_tue);
		String string_wed = getResources().getString(R.string.string_wed);
		String string_thu = getResources().getString(R.string.string_thu);
		String string_fri = getResources().getString(R.string.string_fri);
		String string_sat = getResources().getString(R.string.string_sat);
		String string_sun = getResources().getString(R.string.string_sun);
		
		// Maps the Calendar weekday constant to a localized name in parentheses, used in the date
		// header.
		int mWeek = cal.get(Calendar.DAY_OF_WEEK);
		if (mWeek == Calendar.SUNDAY) {
			dayOfWeek = "("+string_sun+")";
		} else if (mWeek == Calendar.MONDAY) {
			dayOfWeek = "("+string_mon+")";
		} else if (mWeek == Calendar.TUESDAY) {
			dayOfWeek = "("+string_tue+")";
		} else if (mWeek == Calendar.WEDNESDAY) {
			dayOfWeek = "("+string_wed+")";
		} else if (mWeek == Calendar.THURSDAY) {
			dayOfWeek = "("+string_thu+")";
		} else if (mWeek == Calendar.FRIDAY) {
			dayOfWeek = "("+string_fri+")";
		} else if (mWeek == Calendar.SATURDAY) {
			dayOfWeek = "("+string_sat+")";
		}
		
		// Calendar.MONTH is 0-based, so 1 is added for display.
		dateAlpha = String.format("%d.%02d.%02d %s ",currentYear,currentMonth+1,currentDay,dayOfWeek);
		textDate.setText(dateAlpha);
		/*--- End : 현재 날짜 ---*/
		
		btnAll.setEnabled(false);
		
		/*=== Start : 제목 DB ===*/
		getDbTitle();
		/*--- End : 제목 DB ---*/
		
		/*=== Start : 전체 DB ===*/
		getDbSum();
		/*--- End : 전체 DB ---*/
		
		/*=== Start : 시작 & 끝 계산 ===*/
		getDbStartEnd();
		/*--- End : 시작 & 끝 계산 ---*/

		/*=== Start : 전체 목록 ===*/
		btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the unfiltered total and list for today. The button is disabled again
				// until another title is picked.
				getDbSum();
				btnAll.setEnabled(false);
			} 
		});
		/*--- End : 전체 목록 ---*/
		
		/*=== Start : 제목 목록 ===*/
		btnTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String string_title_select = getResources().getString(R.string.string_title_select);
				AlertDialog.Builder bld=new AlertDialog.Builder(StopwatchShare.this);
				bld.setTitle(string_title_select);
				// The dialog lists `titleList` as it was when getDbTitle last ran, which happens
				// in onCreate and onResume.
				bld.setItems(titleList, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// `which` is the tapped index into the same array the dialog shows.
						selectTitle = titleList[which];
						
						loadUserTitle();
						
						// Enabling this button is the only way back from a title filter to the
						// full list.
						btnAll.setEnabled(true);
						
					}
				});
				bld.show();
			} 
		});
		/*--- End : 제목 목록 ---*/

		/*=== Start : 공유 ===*/
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				
				String string_stopwatch_path = getResources().getString(R.string.string_stopwatch_path);
				String string_stopwatch = getResources().getString(R.string.string_stopwatch);
				
				tableLayout.buildDrawingCache(); 
		        // The drawing cache holds the layout's current rendering, so the image shows
		        // whatever the total, start and end views display at that moment.
		        bm = tableLayout.getDrawingCache(); 
				
				long time = System.currentTimeMillis(); 
		        // Colons are replaced by dots so the timestamp can be used in a file name. Two
		        // shares within the same second get the same path.
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		        Date dd = new Date(time); 
		        String strTime = sdf.format(dd); // strTime : 현재시간
		        
		        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		        File cfile = new File(sdcard + "/" + string_stopwatch_path); 
		        // Creates the folder and any missing parents before the stream opens.
		        cfile.mkdirs();
		        String path = sdcard + "/" + string_stopwatch_path + "/" + strTime + ".jpg"; 
		        
		        FileOutputStream fos = null;
		        try { 
		            fos = new FileOutputStream(path); 
		            // Quality 100 is the highest JPEG setting.
		            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos); 
		            fos.flush(); 
		            fos.close(); 
		        } catch (Exception e) { e.printStackTrace(); 
		            // The image was not written, so the stream is closed and nothing is shared.
		            try { if (fos != null) fos.close(); } catch (Exception e2) { }
		            return;
		        }
		        
		        // The scan broadcast makes the new image visible to gallery and share targets.
		        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
		        // The same file URI is used for the scan request and as the share stream.
		        Uri uri = Uri.parse("file://"+path); 
		        intent.setData(uri); 
		        sendBroadcast(intent); 
		        
		        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, string_stopwatch);
		        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		        shareIntent.setType("image/*");
		        // The chooser lets the user pick the target app, and the subject is the localized
		        // stopwatch name.
		        startActivity(Intent.createChooser(shareIntent, string_stopwatch));
			}
		});	
		/*--- End : 공유 ---*/
	}
	
	/*========  Start : 리스트뷰 갱신  ========*/
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list from the saved `query` and reloads the titles, so changes made in
		// other screens show up here.
		getDbList();
		getDbTitle();
	}
	/*--------  End : 리스트뷰 갱신  --------*/
	
	/*=== Start : 전체 DB ===*/
	private void getDbSum() {
		
		String string_hour = getResources().getString(R.string.string_hour);
		String string_min = getResources().getString(R.string.string_min);
		String string_sec = getResources().getString(R.string.string_sec);

		SQLiteDatabase db = null;
		
		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		
		query = "SELECT * FROM stopwatch_info WHERE currentDate="
				+ currentDate + " ORDER BY date_time DESC";

		// Matches every row for today, newest `date_time` first.
		Cursor c = db.rawQuery(query, null);
		int recordCount = c.getCount();

		int sumHour = 0;
		int sumMin = 0;
		int sumSec = 0;

		for (int i = 0; i < recordCount; i++) {

			c.moveToNext();

			int stopwatchHour_idx = c.getColumnIndex("stopwatchHour");
			int stopwatchHour1 = c.getInt(stopwatchHour_idx);

			int stopwatchMin_idx = c.getColumnIndex("stopwatchMin");
			int stopwatchMin1 = c.getInt(stopwatchMin_idx);

			int stopwatchSec_idx = c.getColumnIndex("stopwatchSec");
			int stopwatchSec1 = c.getInt(stopwatchSec_idx);

			sumHour = sumHour + stopwatchHour1;
			sumMin = sumMin + stopwatchMin1;
			sumSec = sumSec + stopwatchSec1;
		}
		c.close();

		// Carries overflow upward. For example, 2 h 70 min 130 s becomes 2 h 72 min 10 s, and then
		// 3 h 12 min 10 s. Minutes are normalized after seconds so the carried seconds are
		// counted.
		if (sumSec >= 60) {
			sumMin = sumMin + sumSec / 60;
			sumSec = sumSec % 60;
		}
		// Min 보정
		if (sumMin >= 60) {
			sumHour = sumHour + sumMin / 60;
			sumMin = sumMin % 60;
		}
	
		textSum.setText(sumHour + string_hour + " " + sumMin + string_min + " " + sumSec + string_sec);

		// Must run after `query` is set above, because getDbList reads that field.
		getDbList();
		
		if (db != null) {
			db.close();
		}
	}
	/*--- End : 전체 DB ---*/
	
	/*========  Start : 리스트뷰 출력 ========*/
	private void getDbList()
	{
		SQLiteDatabase db = null;
		
		if (db == null)
		{
			db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		
 		// Runs the statement held in `query`, so the list matches the total from whichever method
 		// last set the field.
 		Cursor c = db.rawQuery(query, null);

 		
 		// The activity requeries this cursor on restart and closes it when it is destroyed.
 		startManagingCursor(c);
		
 		listView = (ListView)findViewById(R.id.listView);
 		
	    // Only the `title_stopwatch` column is shown, one row per record.
	    adapter = new SimpleCursorAdapter(this,R.layout.custom_title_view, c, new String[] {"title_stopwatch"}, new int[] {R.id.textTitle});
		
	    listView.setAdapter(adapter);
	    
	    listView.setDivider(new ColorDrawable(0xff959191));
		listView.setDividerHeight(2);
		
		listView.setSelector(R.layout.selector);

		if(db!=null) 
	        db.close();
	}
	/*--------  End : 리스트뷰 출력 --------*/

	/*=== Start : 제목 DB  ===*/
	private void loadUserTitle() {
		
		String string_hour = getResources().getString(R.string.string_hour);
		String string_min = getResources().getString(R.string.string_min);
		String string_sec = getResources().getString(R.string.string_sec);
				
		SQLiteDatabase db = null;
		
		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		// The title is escaped and quoted, so a selected title containing quotes cannot break the
		// statement. It is matched with =, so % and _ are plain characters and case counts.
		query = "SELECT * FROM stopwatch_info WHERE currentDate="+currentDate+" AND  title = "
				+DatabaseUtils.sqlEscapeString(String.valueOf(selectTitle))+" ORDER BY title ASC";
		
		// Uses the same total-and-carry steps as getDbSum, limited to rows whose title equals
		// `selectTitle`.
		Cursor c = db.rawQuery(query, null);
		int recordCount = c.getCount();

		int sumHour = 0;
		int sumMin = 0;
		int sumSec = 0;

		for (int i = 0; i < recordCount; i++) {
			c.moveToNext();

			int stopwatchHour_idx = c.getColumnIndex("stopwatchHour");
			int stopwatchHour1 = c.getInt(stopwatchHour_idx);

			int stopwatchMin_idx = c.getColumnIndex("stopwatchMin");
			int stopwatchMin1 = c.getInt(stopwatchMin_idx);

			int stopwatchSec_idx = c.getColumnIndex("stopwatchSec");
			int stopwatchSec1 = c.getInt(stopwatchSec_idx);

			sumHour = sumHour + stopwatchHour1;
			sumMin = sumMin + stopwatchMin1;
			sumSec = sumSec + stopwatchSec1;
		}
		c.close();

		// Sec 보정
		if (sumSec >= 60) {
			sumMin = sumMin + sumSec / 60;
			sumSec = sumSec % 60;
		}
		// Min 보정
		if (sumMin >= 60) {
			sumHour = sumHour + sumMin / 60;
			sumMin = sumMin % 60;
		}
		textSum.setText(sumHour + string_hour + " " + sumMin + string_min + " " + sumSec + string_sec);

		if (db != null) {
			db.close();
		}
		
		// Runs after `query` holds the filtered statement, so the list shows only the chosen
		// title's rows.
		getDbList();  // 리스트뷰 DB 출력			
	}
	/*--- End : 제목 DB ---*/

	/*=== Start : 제목 DB ===*/
private void getDbTitle() {
		
		SQLiteDatabase db = null;
		
		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}
		
		// Reads column index 1 of each row as the title, so the table's column order matters here.
		Cursor c = db.rawQuery(TITLE_ALL_SELECT, null);
		
		startManagingCursor(c);
		
		ArrayList<String> list = new ArrayList<String>();
		
		while (c.moveToNext()) {
			String title = c.getString(1);
			list.add(title);
		}
		
		// A plain array is needed because AlertDialog.Builder.setItems takes a CharSequence array.
		// With no rows, the dialog shows no items.
		titleList = new String[list.size()];
		
		for (int i = 0; i < list.size(); i++) {
			titleList[i] = list.get(i);
		}

		// Handed back before closing, so a restart does not requery a closed cursor.
		stopManagingCursor(c);
		c.close();
		if(db!=null) 
	        db.close();
	}
/*--- End : 제목 DB ---*/
	
/*=== Start : 시작 & 끝 계산 ===*/
	private void getDbStartEnd() {

		SQLiteDatabase db = null;

		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		query = "SELECT * FROM stopwatch_info WHERE currentDate=" + currentDate
				+ " ORDER BY date_time DESC";

		Cursor c = db.rawQuery(query, null);
		int recordCount = c.getCount();

		// The arrays are sized to today's row count and filled in query order, newest first.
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
		
		// Carries the smaller value forward, so the last slot ends as the minimum. For example,
		// [300, 200, 500] goes to [300, 200, 200], and startValue is 200. With fewer than two rows
		// the loop does not run.
		for (int i = 0; i < recordCount-1; i++) {

			if(arrStart[i]<arrStart[i+1]) // i번째 < i+1번째
				arrStart[i+1] = arrStart[i]; // i+1번째를 i번째로 채움
			else
				arrStart[i+1] = arrStart[i+1];
			
			startValue = arrStart[i+1]; // 최종적으로 다 돌면 마지막값이 최소값
		}
		
		// Carries the larger value forward, so the last slot ends as the maximum end.
		for (int i = 0; i < recordCount-1; i++) {

			if(arrEnd[i]<arrEnd[i+1]) // i번째 < i+1번째
				arrEnd[i+1] = arrEnd[i+1];
			else
				arrEnd[i+1] = arrEnd[i]; // i+1번째를 i번째로 채움
			
			endValue = arrEnd[i+1]; // 최종적으로 다 돌면 마지막값이 최대값
		}
		
		String string_start = getResources().getString(R.string.string_start);
		String string_end = getResources().getString(R.string.string_end);
		String string_hour2 = getResources().getString(R.string.string_hour2);
		String string_min = getResources().getString(R.string.string_min);
				
		// With exactly one row the loops never assign startValue or endValue, so the lone row is
		// read directly.
		if(recordCount==1) { // 1개 존재하면 현상태로
			// Counts are treated as seconds. For example, 34500 gives 34500/3600 = 9 hours and
			// (34500%3600)/60 = 2100/60 = 35 minutes.
			textStart.setText(String.format(string_start + " : %02d" + string_hour2 + " %02d" + string_min, arrStart[0]/3600, (arrStart[0]%3600)/60));    
			textEnd.setText(String.format(string_end + " : %02d" + string_hour2 + " %02d" + string_min, arrEnd[0]/3600, (arrEnd[0]%3600)/60));
		} else { // 1개 외 에는 여기서 최소 & 최대값 적용
			// With no rows this prints the field values, which are 0 on the first call, so the
			// display reads 00 hours 00 minutes.
			textStart.setText(String.format(string_start + " : %02d" + string_hour2 + " %02d" + string_min, startValue/3600, (startValue%3600)/60));    
			textEnd.setText(String.format(string_end + " : %02d" + string_hour2 + " %02d" + string_min, endValue/3600, (endValue%3600)/60));
		}
		
		c.close();
		if(db!=null) 
	        db.close();
	}
/*--- End : 시작 & 끝 계산 ---*/
}
