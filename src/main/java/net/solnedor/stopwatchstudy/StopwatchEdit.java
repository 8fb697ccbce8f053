/*
 * Edits one saved stopwatch row, chosen by the "id" extra in the launching intent. It resumes
 * timing from the row's saved duration and then writes back an end time and the new duration, or
 * deletes the row. onCreate loads the row through loadUserData and loadStartTime and wires the
 * buttons. Start sets mBaseTime and begins the Handler loop, which calls getElapse every 500 ms;
 * getElapse refreshes the stopwatch fields that Save later writes. While timing runs, an ongoing
 * notification is shown and the brightness and ringer controls are hidden. The ringer is silenced
 * on open and restored in onDestroy.
 */
package net.solnedor.stopwatchstudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class StopwatchEdit extends Activity {
	
	SeekBar seekBar;
	RadioGroup radioGroup;
	AudioManager audioManager;
	int ringerMode; // the ringer mode from before this screen, given back in onDestroy
	NotificationManager notiManager;
	
	
	LinearLayout linearSeekbar, linearRadio;
	
	Button btnSave, btnDel, btnStart, btnPause;
	TextView textTitle, textDate, textStopwatch;
	/**
	 * Set from the "id" extra by both loaders and used in the WHERE clause of every query.
	 */
	private int _id = 0; //id
	/**
	 * Hold the duration loaded from the row until the first tick, then whatever getElapse last
	 * computed; Save writes these values.
	 */
	int stopwatchHour = 0, stopwatchMin = 0, stopwatchSec = 0;	//stopwatch카운트
	/**
	 * Captured once in onCreate, so date_time records when the screen opened, not when Save was
	 * pressed.
	 */
	String date, time;
	
	
	/**
	 * Elapsed time is always now minus mBaseTime, in elapsedRealtime milliseconds; mExtendTime is
	 * the saved duration and mPauseTime the moment of the last Pause.
	 */
	long mBaseTime = 0, mPauseTime = 0, mExtendTime = 0;
	int currentHour = 0, currentMin = 0, currentSec = 0;
	int currentYear = 0, currentMonth = 0, currentDay = 0;
	/**
	 * Filled by loadStartTime; only the hour and minute reach the saved text.
	 */
	int startHour = 0, startMin = 0, startSec = 0;
	int endHour = 0, endMin = 0, endSec = 0;
	
	/**
	 * Wall-clock times for the double back-press check; selBack is true while a first press is
	 * waiting for a second.
	 */
	long startTime, endTime;
	boolean selBack;
	
	/**
	 * Only the first Start seeds mBaseTime from mExtendTime; later Starts shift it by the pause
	 * length.
	 */
	boolean firstStart = true;	//Start가 처음
	boolean notStarted = true;	//Start가 처음
	
	/**
	 * The single notification id shared by notify and every cancel.
	 */
	final static int NOTI = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stopwatch_edit);
        
        // Keeps the display awake for as long as this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        
        notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The ringer goes silent as soon as the screen opens, and the radio group later changes
        // it; onDestroy gives back the earlier mode.
        ringerMode = audioManager.getRingerMode();
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        
        
        //객체 생성
        seekBar = (SeekBar) findViewById(R.id.seekbarBright);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        
        linearSeekbar = (LinearLayout) findViewById(R.id.linearSeekbar);
        linearRadio = (LinearLayout) findViewById(R.id.linearRadio);
        
        btnSave = (Button) findViewById(R.id.btnSave);
        btnDel = (Button) findViewById(R.id.btnDel);
        btnStart = (Button) findViewById(R.id.btnStart);
        btnPause = (Button) findViewById(R.id.btnPasue);
        
        
        // Save stays disabled until Start is pressed once, so a row is only updated after timing
        // has run; Pause is only enabled while running.
        btnPause.setEnabled(false);
        btnSave.setEnabled(false);
        
        textTitle = (TextView) findViewById(R.id.textTitle);
        textDate = (TextView) findViewById(R.id.textDate);
        textStopwatch = (TextView) findViewById(R.id.textStopwatch);
        
        //id에 맞는 객체값 불러옴
        loadUserData();
        // Both loaders must run after the findViewById calls, since loadUserData writes into the
        // text views; each one parses the id and opens the database again.
        loadStartTime();
        
        //현재시간 구하기
        Calendar cal = new GregorianCalendar();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH);	// 0~11
    	currentDay = cal.get(Calendar.DAY_OF_MONTH);
    			
            
    	// Calendar.MONTH is zero-based, so month index 2 is written as "03".
    	date = String.format("%d.%02d.%02d", currentYear,currentMonth+1,currentDay);		
    	currentHour = cal.get(Calendar.HOUR_OF_DAY);		
    	currentMin = cal.get(Calendar.MINUTE);		
    	currentSec = cal.get(Calendar.SECOND);		
    	time = String.format("%02d:%02d:%02d",currentHour,currentMin,currentSec);
        
    	
        
        //밝기조절
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is passed as is; setBrightness enforces the 10 to 100 range.
				setBrightness(progress);
				
			}
		});
        
        
        //소리, 진동무음
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changes apply immediately, but the group sits in linearRadio, which is hidden
				// while timing runs.
				switch (checkedId) {
				case R.id.radioSilent:
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					break;

				case R.id.radioVibrate:
					audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					break;

				case R.id.radioSound:
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					break;
				}
			}
		});
        
        btnStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				notStarted = false;
				btnSave.setEnabled(true);
				btnStart.setEnabled(false);
				btnPause.setEnabled(true);
				
				// Brightness and ringer controls can only be changed while paused or before the
				// first Start.
				linearRadio.setVisibility(View.INVISIBLE);
				linearSeekbar.setVisibility(View.INVISIBLE);
				
				//Stopwatch
				if (firstStart){
					// Backdating the base by the saved duration resumes from it: with 90000 ms
					// saved and now at 1000000, the base is 910000, so the first tick shows
					// 00:01:30.
					mBaseTime = SystemClock.elapsedRealtime() - mExtendTime;
					stopwatch.sendEmptyMessage(0);
					firstStart = false;
				}else{
					long now = SystemClock.elapsedRealtime();
					// Moving the base forward by the pause length leaves the paused time out:
					// paused at 500000 and restarted at 530000, the base grows by 30000.
					mBaseTime += now - mPauseTime;
					stopwatch.sendEmptyMessage(0);
				}
				
				//노티피
				v.postDelayed(new Runnable() {
					public void run() {
						
						String string_stopwatch = getResources().getString(R.string.string_stopwatch);
						String string_ongoing = getResources().getString(R.string.string_ongoing);
						 
						Notification noti = new Notification(R.drawable.stopwatch, null, System.currentTimeMillis());
					  // The ongoing flag keeps the notification up until cancel; tapping it
					  // reopens this activity with CLEAR_TOP and SINGLE_TOP.
					  noti.flags |= Notification.FLAG_ONGOING_EVENT;
					  Intent intent = new Intent(StopwatchEdit.this, StopwatchEdit.class);
					  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					  PendingIntent content = PendingIntent.getActivity(StopwatchEdit.this, 0, intent, 0);
					  noti.setLatestEventInfo(StopwatchEdit.this, string_stopwatch , string_ongoing, content);
					  notiManager.notify(NOTI, noti);
					}
				}, 0);
			}
		});
        
        btnPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnStart.setEnabled(true);
				btnPause.setEnabled(false);
				
				linearRadio.setVisibility(View.VISIBLE);
				linearSeekbar.setVisibility(View.VISIBLE);
				
				// Ends the tick loop, so the display and the stopwatch fields keep the last tick's
				// value, which can be up to 500 ms behind.
				stopwatch.removeMessages(0);
				mPauseTime = SystemClock.elapsedRealtime();
				
				notiManager.cancel(NOTI);
			}
		});
        
        
        //업데이트
        btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String string_start = getResources().getString(R.string.string_start);
				String string_end = getResources().getString(R.string.string_end);
				
				
				Calendar calEnd = new GregorianCalendar();
			    
			      
				// The end time is the wall-clock time of Save, separate from the stopwatch count.
				endHour = calEnd.get(Calendar.HOUR_OF_DAY);		
			    endMin = calEnd.get(Calendar.MINUTE);		
			    endSec = calEnd.get(Calendar.SECOND);		

			    
			    SQLiteDatabase db = null;
				if(db == null){
					db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
				}
				
				/**
				 * 내용 업데이트
				 */
				// 입력값과 쿼리
				String title = textTitle.getText().toString();
				
				// The localized start and end labels are joined into the format string itself, and
				// the date part comes from the text loaded into textDate.
				String date_start_end = String.format("%s | "+string_start+"(%02d:%02d) ~ "+string_end+"(%02d:%02d)" 
						,textDate.getText().toString(),startHour,startMin,
						endHour,endMin);
					
				String title_stopwatch = String.format("%s (%02d:%02d:%02d)", title, stopwatchHour, stopwatchMin, stopwatchSec);
				String date_time = String.format("%s %s", date, time);
				// Seconds since midnight: 14:05:09 gives 14*3600 + 5*60 + 9 = 50709.
				int endCount = endHour*3600 + endMin*60 + endSec;
				// The four ? placeholders take title, date_start_end, title_stopwatch and
				// date_time, in that order; the numeric columns and the id are joined into the
				// text.
				String query = "UPDATE stopwatch_info SET title = ?,  endHour = '"+endHour+"',  endMin = '"+endMin+"',  endSec = '"+endSec+"',  endCount = '"+endCount+"',  stopwatchHour = '"+stopwatchHour+"',  stopwatchMin = '"+stopwatchMin+"',  stopwatchSec = '"+stopwatchSec+"',  date_start_end = ?,  title_stopwatch = ?,  date_time= ? WHERE _id = " + _id;			
				db.execSQL(query, new Object[] { title, date_start_end, title_stopwatch, date_time });
				
				if (db != null) {
					db.close();
				}
				
				notiManager.cancel(NOTI);
				finish();
			}
		});
        
        btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String string_delete_question = getResources().getString(R.string.string_delete_question);
				String string_cancel = getResources().getString(R.string.string_cancel);
				String string_ok = getResources().getString(R.string.string_ok);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(StopwatchEdit.this);
				builder.setMessage(string_delete_question);
				
				// The positive button carries the cancel label and only closes the dialog; the
				// negative button carries the ok label and deletes.
				builder.setPositiveButton(string_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();	// 그냥 닫아버린다
					}
				});
				
				builder.setNegativeButton(string_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						SQLiteDatabase db = null;
						if(db == null){
							db = openOrCreateDatabase("sqlite_stopwatch.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
						}
		
						/**
						 * 삭제
						 */
						String query = "DELETE FROM stopwatch_info WHERE _id= " + _id;			
						// The row is removed, then the notification is cancelled and the screen
						// finishes without saving.
						db.execSQL(query);
							
						if (db != null) {
							db.close();
						}
						
						notiManager.cancel(NOTI);
						finish();
					}
				});

				builder.show();
				
			}
		});
    }
    
    
    //데이터 로딩
	private void loadUserData() {
		// id 파라미터로 얻기
		String id = this.getIntent().getExtras().getString("id");
		// Integer.parseInt throws NumberFormatException if the extra is not a whole number.
		_id = Integer.parseInt(id);

		// 레코드 얻기
		String query = "SELECT * FROM stopwatch_info WHERE _id = " + _id;

		SQLiteDatabase db = null;
		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		Cursor c = db.rawQuery(query, null);

		// 레코딩
		String title = "";
		String dateAlpha = "";
		int stopwatchHour = 0;
		int stopwatchMin = 0;
		int stopwatchSec = 0;
		
		// Only the first matching row is read; with no row, the title stays empty and the duration
		// stays 00:00:00.
		if (c.moveToNext()) {
			// 레코드내 컬럼 인덱스로 불러오기
			int title_idx = c.getColumnIndex("title");
			title = c.getString(title_idx);
			
			int dateAlpha_idx = c.getColumnIndex("dateAlpha");
			dateAlpha = c.getString(dateAlpha_idx);
			
			int stopwatchHour_idx = c.getColumnIndex("stopwatchHour");
			stopwatchHour = c.getInt(stopwatchHour_idx);
			
			int stopwatchMin_idx = c.getColumnIndex("stopwatchMin");
			stopwatchMin = c.getInt(stopwatchMin_idx);
			
			int stopwatchSec_idx = c.getColumnIndex("stopwatchSec");
			stopwatchSec = c.getInt(stopwatchSec_idx);
		}
		c.close();

		// 객체에 입력
		textDate.setText(dateAlpha);
		textTitle.setText(title);
		textStopwatch.setText(String.format("%02d:%02d:%02d", stopwatchHour, stopwatchMin, stopwatchSec));
		
		// The locals shadow the fields of the same name, so they are copied across explicitly.
		this.stopwatchHour = stopwatchHour;
		this.stopwatchMin = stopwatchMin;
		this.stopwatchSec = stopwatchSec;
		
		// Saved duration in milliseconds: 1 h 2 min 3 s gives 3723 s, so 3723000.
		mExtendTime = (stopwatchHour * 3600 + stopwatchMin * 60 + stopwatchSec) * 1000;
		

		if (db != null) {
			db.close();
		}
	}    
    
    //카운트(Core
    Handler stopwatch = new Handler(){
    	// Each message redraws the time and queues the next one 500 ms later, so the loop runs
    	// until removeMessages(0) is called.
    	@Override public void handleMessage(Message msg){
    		textStopwatch.setText(getElapse());
    		stopwatch.sendEmptyMessageDelayed(0, 500);
    	}
    	
    };
    
    @Override
    public void onDestroy(){
    	// Stopping the loop, cancelling the notification and restoring the saved ringer mode
    	// happen on every exit path, including Save and Delete.
    	stopwatch.removeMessages(0);
    	notiManager.cancel(NOTI);
    	audioManager.setRingerMode(ringerMode);
    	super.onDestroy();
    }
    
    String getElapse(){
    	long now = SystemClock.elapsedRealtime();
    	long ell = now - mBaseTime;
    	// Example: 3723400 ms is 3723 s, giving hour 1, minute 123 / 60 = 2 and second 3, shown as
    	// 01:02:03; hours are not wrapped at 24.
    	stopwatchHour = (int) (ell/1000/3600);
    	stopwatchMin = (int) (ell/1000%3600/60 );
    	stopwatchSec = (int) (ell/1000%60);
		return String.format("%02d:%02d:%02d", stopwatchHour, stopwatchMin, stopwatchSec);
    }
    
    
    //밝기조절
    private void setBrightness(int value){
    	// Clamping to 10..100 before dividing gives a screenBrightness of 0.1 to 1.0; progress 5
    	// becomes 0.1.
    	if (value < 10)	//최소10%
    		value = 10;
		else if (value > 100)	//최대100%
			value = 100;		
    	WindowManager.LayoutParams params = getWindow().getAttributes();
    	params.screenBrightness = (value/100f);
    	getWindow().setAttributes(params);
    	
    }
    
    
    //뒤로가기 처리
    @Override
    public void onBackPressed(){
    	// Before Start is first pressed there is no timing to lose, so the back key leaves at
    	// once.
    	if(notStarted){
    		notiManager.cancel(NOTI);    	
	    	finish();
    	}
    	else{
    		// Once timing has started, leaving needs two presses within 2000 ms. The first press
    		// shows a toast and records the time; a later press more than 2000 ms after it starts
    		// over.
    		endTime = System.currentTimeMillis();
	    	
	    	if (endTime - startTime > 2000) {	//2000 == 2.0초
	    		selBack = false;
	    	}
	    	
	    	if(selBack==false){
		    	selBack = true;
		    	startTime = System.currentTimeMillis();
		    	Toast.makeText(this, R.string.toast_cancel, Toast.LENGTH_SHORT).show();
			}else{
				notiManager.cancel(NOTI);    	
		   
				finish();
		    }
    	}
    }
    
  //데이터 로딩(startTime)
  	private void loadStartTime() {
  		// id 파라미터로 얻기
  		String id = this.getIntent().getExtras().getString("id");
  		// Reads the same row again, this time only for its start hour, minute and second.
  		_id = Integer.parseInt(id);

  		// 레코드 얻기
  		String query = "SELECT * FROM stopwatch_info WHERE _id = " + _id;

  		SQLiteDatabase db = null;
  		if (db == null) {
  			db = openOrCreateDatabase("sqlite_stopwatch.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);
  		}

  		Cursor c = db.rawQuery(query, null);

  		// 레코딩
  		int startHour = 0;
  		int startMin = 0;
  		int startSec = 0;
  		// With no matching row, all three start values stay 0.
  		if (c.moveToNext()) {
  			// 레코드내 컬럼 인덱스로 불러오기
  			int startHour_idx = c.getColumnIndex("startHour");
  			startHour = c.getInt(startHour_idx);
  			
  			int startMin_idx = c.getColumnIndex("startMin");
  			startMin = c.getInt(startMin_idx);
  			
  			int startSec_idx = c.getColumnIndex("startSec");
  			startSec = c.getInt(startSec_idx);
  			


  		}
  		c.close();
  		
  		

  		// 객체에 입력
  		this.startHour = startHour;
  		this.startMin = startMin;
  		this.startSec = startSec;
  		

  		if (db != null) {
  			db.close();
  		}
  	}    
    
	
    
    
}
