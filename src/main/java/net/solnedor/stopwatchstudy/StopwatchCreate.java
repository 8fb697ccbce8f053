package net.solnedor.stopwatchstudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class StopwatchCreate extends Activity {
	Button btnCancel, btnSave, btnStart, btnPause, btnTitle; //선언한 버튼들 변수화
	LinearLayout linearSeekbar, linearRadio; //버튼을 포함하고 있는 Layout 변수화
	RadioGroup radioGroup;
	NotificationManager notiManager; //NotificationManger 변화
	final static int NOTI = 1; //NOTI의 ID Number
	AudioManager audioManager; //AudioManage 선언 및 변수화
	int ringerMode; // the ringer mode from before this screen, given back in onDestroy
	private static final String TABLE = "stopwatch_info"; //DB
	private static final String TABLE2 = "title_info";
	private final String TITLE_ALL_SELECT = "SELECT * FROM " + TABLE2 +" ORDER BY _id DESC"; //새로 생성한 title list 내림차순
	SeekBar seekBar; //SeekBar 선언
	TextView textDate, textStopwatch; //텍스트 변수화
	String selectTitle = null; //선택된 title
	String[] titleList; //ListView에 들어갈 것들을 넣어둘 data
	String date, time, dateAlpha, dayOfWeek; //시작일자, 시작시간, 날짜, 요일변수
	int stopwatchHour = 00, stopwatchMin = 00, stopwatchSec = 00, currentYear, currentMonth, currentDay, //각종 현재날짜 관련정보 및 실행시간 등의 변수
		currentHour, currentMin, currentSec, startHour, startMin, startSec, endHour, endMin, endSec;
	long startTime, endTime, mBaseTime = 0, mPauseTime = 0; //초기의 시간에 필요한 변수들
	boolean firstStart = true, notStarted = true, sel4 = true, selBack; //선택시 필요한 변수만 선언 즉, 이 변수0는 true, false가 계속 바뀌는 변수들
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopwatch_create); //view에 사용되는 Layout 정의
		getDbTitle(); //데이터베이스에서 title 목록을 미리 불러옴
		
		/** 항상 화면을 켜놓도록 설정 **/
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		/** 핸드폰 화면의 상태바에 기록하기 위해서 사용되는 Notification **/
		notiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// The ringer is set to silent as soon as the screen opens. The radio group lets the user
		// pick another mode, and onDestroy gives back the mode from before.
		ringerMode = audioManager.getRingerMode();
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT); //무음모드로 데이터가 실행될 수 있도록 처리하기 위한 함수입니다.
		
		//view에 사용할 변수들을 정의해줍니다.
		seekBar = (SeekBar) findViewById(R.id.seekbarBright);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		linearSeekbar = (LinearLayout) findViewById(R.id.linearSeekbar);
		linearRadio = (LinearLayout) findViewById(R.id.linearRadio);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnPause = (Button) findViewById(R.id.btnPasue);
		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnPause.setEnabled(false); //버튼을 처음에 누르지도 못하므로 비활성화시킵니다.
		btnSave.setEnabled(false);
		btnStart.setEnabled(false);
		
		textDate = (TextView) findViewById(R.id.textDate);
		textStopwatch = (TextView) findViewById(R.id.textStopwatch);
		
		// 오늘 날짜를 가져오고 자료값은 Default로 set합니다.
		Calendar cal = new GregorianCalendar();
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH);
		currentDay = cal.get(Calendar.DAY_OF_MONTH);
		String string_mon = getResources().getString(R.string.string_mon); //R에서 xml에 들어있는 것들 쓸 수 있도록 처리해줍니다.
		String string_tue = getResources().getString(R.string.string_tue);
		String string_wed = getResources().getString(R.string.string_wed);
		String string_thu = getResources().getString(R.string.string_thu);
		String string_fri = getResources().getString(R.string.string_fri);
		String string_sat = getResources().getString(R.string.string_sat);
		String string_sun = getResources().getString(R.string.string_sun);
		
		int mWeek = cal.get(Calendar.DAY_OF_WEEK);
		if(mWeek==Calendar.SUNDAY){
			dayOfWeek = "(" + string_sun + ")";
		}else if(mWeek==Calendar.MONDAY){
			dayOfWeek = "(" + string_mon + ")";
		}else if(mWeek==Calendar.TUESDAY){
			dayOfWeek = "(" + string_tue + ")";
		}else if(mWeek==Calendar.WEDNESDAY){
			dayOfWeek = "(" + string_wed + ")";
		}else if(mWeek==Calendar.THURSDAY){
			dayOfWeek = "(" + string_thu + ")";
		}else if(mWeek==Calendar.FRIDAY){
			dayOfWeek = "(" + string_fri + ")";
		}else if(mWeek==Calendar.SATURDAY){
			dayOfWeek = "(" + string_sat + ")";
		}
		date = String.format("%d.%02d.%02d", currentYear,currentMonth+1,currentDay);
		dateAlpha = String.format("%d.%02d.%02d %s ", currentYear,currentMonth+1,currentDay, dayOfWeek);
		textDate.setText(dateAlpha);
		
		currentHour = cal.get(Calendar.HOUR_OF_DAY);
		currentMin = cal.get(Calendar.MINUTE);
		currentSec = cal.get(Calendar.SECOND);
		time = String.format("%02d:%02d:%02d", currentHour,currentMin,currentSec);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { //SeekBar의 값을 변경했을 때 작동할 수 있는 listener
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setBrightness(progress); //seekBar의 변경된 값으로만 해당 value값 parmeter에 가져오며 setBrightness함수로 연결시켜줍니다.
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { //라디오버튼을 선택하는 경우 작동되는 함수, AudioManager로 설정을 처리해줍니다.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
				default:
					break;
				}
			}
		});
		
		//버튼1 스톱워치 시작
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				notStarted = false; //시작된 상태로 바꾸어 취소 시 확인을 묻도록 처리합니다.
				btnSave.setEnabled(true);
				btnStart.setEnabled(false);
				btnPause.setEnabled(true);
				// The title is locked while the stopwatch runs and unlocked on pause, so a record
				// keeps the title it ran under.
				btnTitle.setEnabled(false);
				linearRadio.setVisibility(View.INVISIBLE);
				linearSeekbar.setVisibility(View.INVISIBLE);
				// Later starts resume, so the start wall-clock time saved with the record is the
				// first one.
				if(firstStart){ //처음 시작하는 경우
					Calendar calStart = new GregorianCalendar();
					startHour = calStart.get(Calendar.HOUR_OF_DAY);
					startMin = calStart.get(Calendar.MINUTE);
					startSec = calStart.get(Calendar.SECOND);
					// The counter uses elapsedRealtime rather than wall-clock time, so a change to
					// the device clock does not move the displayed duration.
					mBaseTime = SystemClock.elapsedRealtime();
					stopwatch.sendEmptyMessage(0);
					firstStart = false;
				}else{
					long now = SystemClock.elapsedRealtime();
					// Resuming shifts the base forward by the paused span, so getElapse() leaves
					// out the time spent paused. Example: started at 10000 ms, paused at 70000 and
					// resumed at 100000, the base becomes 40000 and the display carries on from
					// 00:01:00.
					mBaseTime += (now - mPauseTime);
					stopwatch.sendEmptyMessage(0);
				}
		          // Posting with no delay runs the notification code after this click handler
		          // returns. The flags on the intent bring back the existing screen from the
		          // status bar instead of stacking a new copy.
		          v.postDelayed(new Runnable() { //실행시 아이콘 생성(다른 화면으로 이동해도 상태바에서 확인이 가능합니다.)
		              public void run() {
		          		  String string_stopwatch = getResources().getString(R.string.string_stopwatch);
		          		  String string_ongoing = getResources().getString(R.string.string_ongoing);
				          Notification notification = new Notification(R.drawable.stopwatch, null, System.currentTimeMillis());
		        		  // An ongoing notification is not cleared by the user, so it is removed
		        		  // explicitly on pause, save, cancel and back.
		        		  notification.flags |= Notification.FLAG_ONGOING_EVENT; //기존의 상태바와는 달리 아이콘 클릭시 제거되지 않도록 설정
				          Intent intent = new Intent(StopwatchCreate.this, StopwatchCreate.class);
				          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP); //기존 화면을 다시 사용하도록 설정
				          PendingIntent pIntent = PendingIntent.getActivity(StopwatchCreate.this, 0, intent, 0);// pendingintent 작성
				          notification.setLatestEventInfo(StopwatchCreate.this, string_stopwatch, string_ongoing, pIntent); // 상태바 드래그시 보여질 정보 작성
				          notiManager.notify(NOTI,notification); // NotificationManager에 Notification을 던짐.
		              }
		          }, 0);
			}
		});

		//버튼2 스톱워치 일시정지
		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnStart.setEnabled(true);
				btnPause.setEnabled(false);
				btnTitle.setEnabled(true);
				linearRadio.setVisibility(View.VISIBLE);
				linearSeekbar.setVisibility(View.VISIBLE);
				// Removing message 0 stops the self-rescheduling loop in the handler. The pause
				// time is taken after that and used on resume to shift mBaseTime.
				stopwatch.removeMessages(0);
				mPauseTime = SystemClock.elapsedRealtime();
				notiManager.cancel(NOTI);
			}
		});

		//버튼3 종료 및 저장
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String string_start = getResources().getString(R.string.string_start);
				String string_end = getResources().getString(R.string.string_end);
				Calendar calEnd = new GregorianCalendar(); //종료 시간
				endHour = calEnd.get(Calendar.HOUR_OF_DAY); //종료시간대
				endMin = calEnd.get(Calendar.MINUTE); //종료시간 분
				endSec = calEnd.get(Calendar.SECOND); //종료시간 초
				SQLiteDatabase db = null;
				if (db == null) {
					 db = openOrCreateDatabase("sqlite_stopwatch.db", MODE_PRIVATE, null);
				}
				String title = selectTitle; //selectTitle 값을 가져옵니다.
				// The stored duration is whatever getElapse() last computed, which can be up to
				// half a second old or frozen at the last pause.
				String title_stopwatch = String.format("%s (%02d:%02d:%02d)", title, stopwatchHour, stopwatchMin, stopwatchSec); //리스트뷰에 들어가기 위한 값을 적어줍니다.
				String date_start_end = String.format("%s | " + string_start+ "(%02d:%02d) ~ " + string_end+ "(%02d:%02d)", dateAlpha, startHour, startMin, endHour, endMin); //리스트뷰에 들어가기위한 값을 적어줍니다.
				// date and time are taken once in onCreate, so they record when the screen opened,
				// not when the stopwatch started.
				String date_time = date + " " + time; //날짜와 시간을 붙인 값
				// The key grows with the date because a month step (31) is larger than any day
				// number and a year step (400) is larger than any month total (11*31+31=372). For
				// example 2012.03.05 gives 2012*400+2*31+5 = 804867. Month is zero-based here.
				int currentDate = currentYear*400 + currentMonth*31 + currentDay; //int형으로 날짜순 정렬
				// Seconds since midnight. 13:05:09 gives 47109. If the session crosses midnight,
				// endCount is smaller than startCount.
				int startCount = startHour*3600 + startMin*60 + startSec; //시작 시간을 초 단위로 환산
				int endCount = endHour*3600 + endMin*60 + endSec; //종료 시간을 초 단위로 환산
				
				ContentValues values = new ContentValues();
				values.put("title", title);
				values.put("dateAlpha", dateAlpha);
				values.put("currentYear", currentYear);
				values.put("currentMonth", currentMonth);
				values.put("currentDay", currentDay);
				values.put("currentDate", currentDate);
				values.put("startHour", startHour);
				values.put("startMin", startMin);
				values.put("startSec", startSec);
				values.put("startCount", startCount);
				values.put("endHour", endHour);
				values.put("endMin", endMin);
				values.put("endSec", endSec);
				values.put("endCount", endCount);
				values.put("stopwatchHour", stopwatchHour);
				values.put("stopwatchMin", stopwatchMin);
				values.put("stopwatchSec", stopwatchSec);
				values.put("title_stopwatch", title_stopwatch);
				values.put("date_start_end", date_start_end);
				values.put("date_time", date_time);
				
				
				if (db.insert(TABLE, null, values) == -1) {
					Log.e(getLocalClassName(), "db insert - error occurred");
				}
				if (db != null) {
					db.close();
				}
				notiManager.cancel(NOTI);
				finish();
			}
		});

		//버튼4 종료하기
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first start there is nothing to lose, so the screen closes without
				// asking.
				if(notStarted){//시작 전이면 바로 종료
					finish();
				}else{
					String string_cancel_question = getResources().getString(R.string.string_cancel_question);
					String string_yes = getResources().getString(R.string.string_yes);
					String string_no = getResources().getString(R.string.string_no);
					AlertDialog.Builder builder = new AlertDialog.Builder(StopwatchCreate.this); //ALERT 작성
					builder.setMessage(string_cancel_question);
					// The positive button is labelled "no" and only closes the dialog. The
					// negative button, labelled "yes", closes the screen.
					builder.setPositiveButton(string_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.setNegativeButton(string_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							notiManager.cancel(NOTI);
							finish();
						}
					});
					builder.show();
				}
			}
		});

		//버튼5 타이틀 생성
		btnTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String string_title_select = getResources().getString(R.string.string_title_select);
				String string_create = getResources().getString(R.string.string_create);
				String string_delete = getResources().getString(R.string.string_delete);
				AlertDialog.Builder bld = new AlertDialog.Builder(StopwatchCreate.this); //다이얼로그 생성
				bld.setTitle(string_title_select);
				bld.setItems(titleList, new dialogListener()); //선택한 title 에 대한 값을 받아오기 위한 listener
				bld.setNegativeButton(string_create, new DialogInterface.OnClickListener() { //다이얼로그의 create 버튼 클릭시 타이틀을 생성 함수로 연결됨.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String string_title_create = getResources().getString(R.string.string_title_create);
						String string_save = getResources().getString(R.string.string_save);
						String string_cancel = getResources().getString(R.string.string_cancel);
						final LinearLayout linear = (LinearLayout)View.inflate(StopwatchCreate.this, R.layout.custom_title_add, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(StopwatchCreate.this);
						builder.setTitle(string_title_create);
						builder.setView(linear);
						builder.setNegativeButton(string_save, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditText editTitle = (EditText)linear.findViewById(R.id.editTitle);
								// An empty title is refused. Only after a title is chosen or
								// created can the stopwatch be started, which ensures selectTitle
								// is set before saving.
								if(editTitle.getText().toString().equals("")){
									Toast.makeText(StopwatchCreate.this, R.string.toast_title, Toast.LENGTH_SHORT).show(); //title을 미기입시 토스트 출력
								}else{
									SQLiteDatabase db = null;
									if (db == null) {
										 db = openOrCreateDatabase("sqlite_stopwatch.db", MODE_PRIVATE, null);
									}
									String title = editTitle.getText().toString();
									selectTitle = title;
									btnTitle.setText(selectTitle);
									btnStart.setEnabled(true);
									ContentValues values = new ContentValues();
									values.put("title", title);
									
									if (db.insert(TABLE2, null, values) == -1) {
										Log.e(getLocalClassName(), "db insert - error occurred");
									}
									if (db != null) {
										db.close();
									}
									getDbTitle(); //title 생성이 완료될 경우 db을 다시 읽어오도록 합니다. ListView에 새로운 title이 포함되도록
								}
							}
						});
						builder.setPositiveButton(string_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					}
				});
				bld.setPositiveButton(string_delete, new DialogInterface.OnClickListener() { //지우기를 누를 Activity로 연결됩니다.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(StopwatchCreate.this, TitleDelete.class);
						startActivity(intent);
					}
				});
				bld.show();
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		getDbTitle();
	}
	
	/**
	 * Each message redraws the counter and queues the next one 500 ms later, so the loop runs
	 * until removeMessages(0) is called. Polling twice a second keeps the shown second from
	 * lagging by almost a full second.
	 */
	Handler stopwatch = new Handler(){ //Stopwatch의 실행시간이 출력될 Handler, 500ms에 한번씩 Sending 됩니다.
		@Override
		public void handleMessage(Message msg){
			textStopwatch.setText(getElapse());
			stopwatch.sendEmptyMessageDelayed(0, 500);
		}
	};
	
	public void onDestroy(){
		stopwatch.removeMessages(0);
		notiManager.cancel(NOTI);
		audioManager.setRingerMode(ringerMode);
		super.onDestroy();
	}
	
	/**
	 * Rebuilds titleList from title_info, newest _id first, and reads column 1 as the title. It
	 * runs again on resume so that titles removed in TitleDelete drop out of the picker.
	 */
	private void getDbTitle(){
		SQLiteDatabase db = null;
		if (db == null) {
			db = openOrCreateDatabase("sqlite_stopwatch.db", 	MODE_PRIVATE, null);
		}
		Cursor c = db.rawQuery(TITLE_ALL_SELECT, null);
		startManagingCursor(c);
		
		ArrayList<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			String title = c.getString(1);
			list.add(title);
		}
		titleList = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			titleList[i] = list.get(i);
		}
		// Handed back before closing, so a restart does not requery a closed cursor.
		stopManagingCursor(c);
		c.close();
		if (db != null) {
			db.close();
		}
	}
	
	/**
	 * Splits the milliseconds since mBaseTime into hours, minutes and seconds. For example 3725000
	 * ms gives 01:02:05. It also stores the parts in the fields that the save button writes.
	 */
	String getElapse(){ //실행시간을 구해주는 함수
		long now = SystemClock.elapsedRealtime();
		long ell = now - mBaseTime;
		stopwatchHour =(int) (ell/1000/3600);
		stopwatchMin =(int) ((ell/1000%3600)/60);
		stopwatchSec =(int) ((ell/1000)%60);
		return String.format("%02d:%02d:%02d", stopwatchHour, stopwatchMin, stopwatchSec);
	}

	/**
	 * Limits the value to 10..100 and maps it to 0.1..1.0 window brightness. The floor of 10 keeps
	 * the screen from going fully dark.
	 */
	private void setBrightness(int value){ //밝기값 설정해주는 함수
		if(value<10){
			value=10;
		}else if(value>100){
			value=100;
		}
		//WindowManager.LayoutParms 의 상태값 및 상태옵션을 얻어 온다.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = value / 100.0f;
		getWindow().setAttributes(params);
	}
	
	@Override
	public void onBackPressed() {
		//시작 전이면 바로 종료하고, 실행 중이면 2초 안에 두 번 눌러야 종료한다.
		if(notStarted){
			notiManager.cancel(NOTI);
			finish();
		}else{
			// startTime holds the time of the previous back press. A second press within 2000 ms
			// finishes the screen; a later one shows the toast again and restarts the window.
			endTime = System.currentTimeMillis();
			if((endTime - startTime) > 2000){
				selBack = false;
			}
			if(!selBack){
				selBack = true;
				startTime = System.currentTimeMillis();
				Toast.makeText(this, R.string.toast_cancel, Toast.LENGTH_SHORT).show();
			}else if(selBack){
				notiManager.cancel(NOTI);
				finish();
			}
		}
	}

	class dialogListener implements DialogInterface.OnClickListener{ //다이얼로그 리스너
		public void onClick(DialogInterface dialog, int which){ //dialog 에서 선택된 which 값으로 title을 지정
			// which is an index into titleList as it was when the dialog was built. The list must
			// not be rebuilt between showing the dialog and the click.
			selectTitle = titleList[which];
			btnTitle.setText(selectTitle);
			btnStart.setEnabled(true);
		}
	}
}
