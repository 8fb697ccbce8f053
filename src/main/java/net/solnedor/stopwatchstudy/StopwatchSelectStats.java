/*
 * Shows the stopwatch records whose day key falls in a range passed in by the launching screen,
 * with their total time in hours, minutes and seconds, optionally narrowed to one title. onCreate
 * reads the range, loads the title array and computes the overall total. getDbSum and
 * loadUserTitle each set the shared query field and sum durations, then call getDbList, which
 * reuses that query to fill the list. Each database method opens and closes the database itself.
 */
package net.solnedor.stopwatchstudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

public class StopwatchSelectStats extends Activity {
	ListView listView;
	SimpleCursorAdapter adapter;
	
	Button btnAll;
	Button btnTitle;
	TextView textStartDate;
	TextView textEndDate;
	TextView textSum;
	
	String startDateAlpha;
	String endDateAlpha;
	
	int startYear;
	int startMonth;
	int startDay;
	
	int endYear;
	int endMonth;
	int endDay;
	
	/**
	 * Day keys built as year*400 + month*31 + day and compared with the currentDate column, e.g.
	 * 2020, 3, 15 gives 808000 + 93 + 15 = 808108. Keys sort in date order as long as month*31 +
	 * day stays under 400.
	 */
	int startDate;
	int endDate;

	/**
	 * Written by getDbSum and loadUserTitle and read by getDbList, so a title filter stays in
	 * force when the list is rebuilt in onResume.
	 */
	String query;
	
	private static final String TABLE2 = "title_info"; //table name
	/**
	 * Newest titles first, by descending _id.
	 */
	private final String TITLE_GET_LIST = "SELECT * FROM " + TABLE2 + " ORDER BY _id DESC";
	/**
	 * Rebuilt by getDbTitle on create, on resume and after a title is added; used as the items of
	 * the title dialog.
	 */
	String [] titleList;
	String selectTitle = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stopwatch_select_stats);
  
        btnAll = (Button) findViewById(R.id.btnAll);
        btnTitle = (Button) findViewById(R.id.btnTitle);
        textStartDate = (TextView) findViewById(R.id.textStartDate);
        textEndDate = (TextView) findViewById(R.id.textEndDate);
        textSum = (TextView) findViewById(R.id.textSum);

		// start
        startYear = getIntent().getIntExtra("startYear", 0);
		startMonth = getIntent().getIntExtra("startMonth", 0);
		startDay = getIntent().getIntExtra("startDay", 0);
		startDateAlpha = getIntent().getExtras().getString("startDateAlpha");
		// Start and end keys are inclusive bounds in both queries.
		startDate = startYear*400 + startMonth*31 + startDay;
		
		//End
		endYear = getIntent().getIntExtra("endYear", 0);
		endMonth = getIntent().getIntExtra("endMonth", 0);
		endDay = getIntent().getIntExtra("endDay", 0);
		endDateAlpha = getIntent().getExtras().getString("endDateAlpha");
		endDate = endYear*400 + endMonth*31 + endDay;

		//textview set
		textStartDate.setText(startDateAlpha + " ~");
		textEndDate.setText(endDateAlpha);
		
		// Disabled while the unfiltered total is shown; picking a title enables it so it can reset
		// back to all titles.
		btnAll.setEnabled(false);
		
		//dbselect
		getDbTitle();
        getDbSum();
        
        btnAll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				getDbSum();
				btnAll.setEnabled(false);
			}
		});
        
        btnTitle.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String string_title_select = getResources().getString(R.string.string_title_select);
		        String string_create = getResources().getString(R.string.string_create);
		        String string_delete = getResources().getString(R.string.string_delete);
			           
		        AlertDialog.Builder bld = new AlertDialog.Builder(StopwatchSelectStats.this);
		        bld.setTitle(string_title_select);
		        bld.setItems(titleList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes titleList as it was when this dialog was built.
						selectTitle = titleList[which]; // 선택값 인식
						loadUserTitle();
						btnAll.setEnabled(true);
						
					}
		        });
		        
		        bld.setNegativeButton(string_create, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {
		            	 String string_title_create = getResources().getString(R.string.string_title_create);
		            	 String string_save = getResources().getString(R.string.string_save);
		            	 String string_cancel = getResources().getString(R.string.string_cancel);
		            	 
		                  final LinearLayout linear = (LinearLayout) View.inflate(StopwatchSelectStats.this, R.layout.custom_title_add, null);
		                  new AlertDialog.Builder(StopwatchSelectStats.this)
		                  		.setTitle(string_title_create)
		                        .setView(linear)
		                        .setNegativeButton(string_save, new DialogInterface.OnClickListener() {
		                              
		                            public void onClick(DialogInterface dialog, int whichButton) {
		                            		EditText editTitle = (EditText)linear.findViewById(R.id.editTitle);
		                            		// Only a fully empty entry is rejected; text is not
		                            		// trimmed, so spaces alone are saved.
		                            		if(editTitle.getText().toString().equals("")){
		                            			Toast.makeText(StopwatchSelectStats.this, R.string.toast_title, Toast.LENGTH_SHORT).show();
		                            		}else{
		                            			SQLiteDatabase db = null;  
		                            			if(db == null)
		                            				db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		                            			String title = editTitle.getText().toString();
		                            			ContentValues values = new ContentValues();
		    		                        	values.put("title", title);
		    		                        	// insert returns -1 on failure; the error is only
		    		                        	// logged and the dialog still closes.
		    		                        	long result = db.insert(TABLE2, null, values);  
		    		                        	if(result == -1)
		    		                               Log.e(getLocalClassName(), "db insert - error occurred");
		    		                        	if(db != null) db.close();
		    		                        	// Reloads titleList so the next title dialog
		    		                        	// includes the new title.
		    		                        	getDbTitle();
		                            		}
		                            		
		                                    
		                            }
		                        })
		                        .setPositiveButton(string_cancel, new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int whichButton) {
                  		
		                            	dialog.cancel();
		                            	
		                            }
		                    })
		                    .show();
		             }
		         });
		        
		        bld.setPositiveButton(string_delete, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {
		            	 // After the delete screen closes, onResume reloads titleList.
		            	 Intent intent = new Intent(StopwatchSelectStats.this, TitleDelete.class);
		            	 startActivity(intent);
		             }
		         });
		        
		        bld.show();
		        
			}
		});
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Rebuilds the list from the current query, so a chosen title filter is kept, then
    	// refreshes the titles.
    	getDbList();
    	getDbTitle();
    	
    }
    /**
     * Sums every record in the date range regardless of title, shows the total, then refreshes the
     * list from the same query.
     */
    private void getDbSum(){		
		String string_hour = getResources().getString(R.string.string_hour);
		String string_min = getResources().getString(R.string.string_min);
		String string_sec = getResources().getString(R.string.string_sec);
    	
		SQLiteDatabase db = null;  
		if(db == null)
    		db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		// The date keys are ints, so they are concatenated without quoting.
		query = "SELECT * FROM stopwatch_info WHERE currentDate>=" + startDate + " AND currentDate<=" + endDate +  " ORDER BY date_time DESC";
		
		Cursor c = db.rawQuery(query, null);
		int recordCount = c.getCount(); 
		
		int sumHour = 0;
		int sumMin = 0;
		int sumSec = 0;
		
		// The count comes from getCount and each moveToNext steps from before the first row, so
		// the loop visits each row once.
		for(int i = 0; i < recordCount; i++){
			c.moveToNext();
			int stopwatchHour_idx = c.getColumnIndex("stopwatchHour");
			int stopwatchHour = c.getInt(stopwatchHour_idx);
			int stopwatchMin_idx = c.getColumnIndex("stopwatchMin");
			int stopwatchMin = c.getInt(stopwatchMin_idx);
			int stopwatchSec_idx = c.getColumnIndex("stopwatchSec");
			int stopwatchSec = c.getInt(stopwatchSec_idx);
			
			sumHour += stopwatchHour;
			sumMin += stopwatchMin;
			sumSec += stopwatchSec;
		}
		c.close();
		
		// Seconds are carried before minutes so their carry can roll on into hours: 1h 59m 75s
		// becomes 1h 60m 15s, then 2h 0m 15s.
		if(sumSec >= 60){
			sumMin += sumSec / 60;
			sumSec = sumSec % 60;
		}
		if(sumMin >= 60){
			sumHour += sumMin / 60;
			sumMin = sumMin % 60;
		}
		
		textSum.setText(sumHour + string_hour + " " + sumMin + string_min + " " + sumSec + string_sec);
		
		if(db != null) db.close();
		
		// Must follow the query assignment above, since getDbList reads query rather than building
		// its own.
		getDbList();
		
	}
    /**
     * Runs query again and binds the cursor to the list; the cursor is handed to the activity to
     * manage instead of being closed here, because the adapter keeps reading it.
     */
    private void getDbList(){
    	
    	SQLiteDatabase db = null;  
		if(db == null)
    		db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		Cursor c = db.rawQuery(query, null);
		startManagingCursor(c);
		
		listView = (ListView)findViewById(R.id.listView);
		// Each row shows title_stopwatch on the first line and date_start_end on the second.
		adapter = new SimpleCursorAdapter
		(
			this, 
			android.R.layout.simple_list_item_2, 
			c,
			new String[]{"title_stopwatch", "date_start_end"},
			new int[]{android.R.id.text1, android.R.id.text2}
		);
		
		listView.setAdapter(adapter);

		listView.setDivider(new ColorDrawable(Color.rgb(149, 145, 145)));
		listView.setDividerHeight(2);
		listView.setSelector(R.layout.selector);
		
		if(db != null) db.close();

    }
    /**
     * Same summing and carrying as getDbSum, but limited to rows whose title equals selectTitle.
     */
    private void loadUserTitle(){
		
    	String string_hour = getResources().getString(R.string.string_hour);
		String string_min = getResources().getString(R.string.string_min);
		String string_sec = getResources().getString(R.string.string_sec);
    	
		SQLiteDatabase db = null;  
		if(db == null)
    		db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

		// The selected title is escaped as a quoted SQL literal and matched with "=", so % and _
		// are plain characters and case counts.
		query = "SELECT * FROM stopwatch_info WHERE currentDate>=" + startDate + " AND  currentDate<= " + endDate  +  " AND  title = " + DatabaseUtils.sqlEscapeString(String.valueOf(selectTitle)) + " ORDER BY title ASC";
		
		// All rows here share one title, so ORDER BY title leaves their order to the database.
		Cursor c = db.rawQuery(query, null);
		int recordCount = c.getCount();
		
		int sumHour = 0;
		int sumMin = 0;
		int sumSec = 0;
		
		// Loop and carry steps match getDbSum: e.g. 0h 45m 30s plus 0h 20m 40s sums to 65m 70s,
		// which becomes 66m 10s and then 1h 6m 10s.
		for(int i = 0; i < recordCount; i++){
			c.moveToNext();
			int stopwatchHour_idx = c.getColumnIndex("stopwatchHour");
			int stopwatchHour = c.getInt(stopwatchHour_idx);
			int stopwatchMin_idx = c.getColumnIndex("stopwatchMin");
			int stopwatchMin = c.getInt(stopwatchMin_idx);
			int stopwatchSec_idx = c.getColumnIndex("stopwatchSec");
			int stopwatchSec = c.getInt(stopwatchSec_idx);
			
			sumHour += stopwatchHour;
			sumMin += stopwatchMin;
			sumSec += stopwatchSec;
		}
		c.close();
		
		if(sumSec >= 60){
			sumMin += sumSec / 60;
			sumSec = sumSec % 60;
		}
		if(sumMin >= 60){
			sumHour += sumMin / 60;
			sumMin = sumMin % 60;
		}
		
		textSum.setText(sumHour + string_hour + " " + sumMin + string_min + " " + sumSec + string_sec);
		
		if(db != null)db.close();
		
		getDbList();
    }
    /**
     * Reads every title row into titleList, replacing the previous array.
     */
    private void getDbTitle(){
		SQLiteDatabase db = null;  
		if(db == null)
			db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		Cursor c = db.rawQuery(TITLE_GET_LIST , null);
		startManagingCursor(c);
		ArrayList<String> list = new ArrayList<String>();
		while(c.moveToNext()){
			// Takes the title from column 1 of SELECT *, so it depends on title being the second
			// column of title_info.
			String title = c.getString(1);//row 가져옴
	    	list.add(title);
		}//array list에 값 넣기
		
		// Copied into a String[] because the dialog's setItems takes an array.
		titleList = new String[list.size()]; //arraylist to string[] 으로 형변환
		for(int i = 0; i < list.size(); i++){
			titleList[i] = list.get(i);
		}
		
		if(db != null) db.close();
	}
    
}
