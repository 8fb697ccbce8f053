/*
 * Lets the user pick a start and end date on two DatePicker widgets, shows each as a formatted
 * date with a localized weekday, and on Set launches StopwatchSelectStats with both dates as
 * intent extras. onCreate seeds both the start and end state with today's date. It then attaches
 * change listeners that rewrite either the start or the end fields and their label. The shared
 * dayOfWeek field is overwritten by whichever code ran last and is only read right after it is
 * set. The Set button compares the two derived sums and refuses a range whose end comes before its
 * start.
 */
package net.solnedor.stopwatchstudy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerSelect extends Activity {

	DatePicker datePickerStart;
	DatePicker datePickerEnd;

	TextView textStart;
	TextView textEnd;
	Button btnCancel;
	Button btnSet;

	/**
	 * Months are held 0-based, as Calendar and DatePicker give them; only the display strings add
	 * one.
	 */
	int startYear;
	int startMonth;
	int startDay;
	int endYear;
	int endMonth;
	int endDay;

	String dateAlpha;
	String dayOfWeek;
	String startDateAlpha;
	String endDateAlpha;

	int currentYear;
	int currentMonth;
	int currentDay;
	/**
	 * Ordering keys, not day counts: year*400 + month*31 + day. Month is 0 to 11 and day at most
	 * 31, so month*31+day stays below 400 and a later year always wins. For example, 2024-03-05
	 * gives 809600+62+5 = 809667, which beats 2024-02-28 at 809600+31+28 = 809659.
	 */
	int startDateSum;
	int endDateSum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datepicker_select);

		datePickerStart = (DatePicker) findViewById(R.id.datePickerStart);
		datePickerEnd = (DatePicker) findViewById(R.id.datePickerEnd);
		textStart = (TextView) findViewById(R.id.textStart);
		textEnd = (TextView) findViewById(R.id.textEnd);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSet = (Button) findViewById(R.id.btnSet);

		Calendar cal = new GregorianCalendar();
		
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH);
		// Calendar.DATE is the day of the month, matching what DatePicker reports as dayOfMonth.
		currentDay = cal.get(Calendar.DATE);
		// The weekday labels are read once into final locals so the anonymous listeners below can
		// capture them.
		final String string_mon = getResources().getString(R.string.string_mon);
		final String string_tue = getResources().getString(R.string.string_tue);
		final String string_wed = getResources().getString(R.string.string_wed);
		final String string_thu = getResources().getString(R.string.string_thu);
		final String string_fri = getResources().getString(R.string.string_fri);
		final String string_sat = getResources().getString(R.string.string_sat);
		final String string_sun = getResources().getString(R.string.string_sun);

		int mWeek = cal.get(Calendar.DAY_OF_WEEK);
		if (mWeek == Calendar.SUNDAY) {
			dayOfWeek = "(" + string_sun + ")";
		} else if (mWeek == Calendar.MONDAY) {
			dayOfWeek = "(" + string_mon + ")";
		} else if (mWeek == Calendar.TUESDAY) {
			dayOfWeek = "(" + string_tue + ")";
		} else if (mWeek == Calendar.WEDNESDAY) {
			dayOfWeek = "(" + string_wed + ")";
		} else if (mWeek == Calendar.THURSDAY) {
			dayOfWeek = "(" + string_thu + ")";
		} else if (mWeek == Calendar.FRIDAY) {
			dayOfWeek = "(" + string_fri + ")";
		} else if (mWeek == Calendar.SATURDAY) {
			dayOfWeek = "(" + string_sat + ")";
		}

		// For example, year 2024, month index 2 and day 5 give "2024.03.05 (label) ", including
		// the trailing space.
		dateAlpha = String.format("%d.%02d.%02d %s ", currentYear,
				currentMonth + 1, currentDay, dayOfWeek);
		textStart.setText(dateAlpha);
		textEnd.setText(dateAlpha);

		// Both ends start at today, so pressing Set without touching a picker sends a one-day
		// range.
		startYear = currentYear;
		startMonth = currentMonth;
		startDay = currentDay;
		startDateAlpha = dateAlpha;
		startDateSum = (startYear) * 400 + (startMonth) * 31 + (startDay);

		endYear = currentYear;
		endMonth = currentMonth;
		endDay = currentDay;
		endDateAlpha = dateAlpha;
		endDateSum = (endYear) * 400 + (endMonth) * 31 + (endDay);

		// init is given the picker's own current values, so the shown date stays put and the call
		// serves only to attach the listener. The listener fires only on a change, which is why
		// the start fields were seeded above.
		datePickerStart.init(datePickerStart.getYear(),
				datePickerStart.getMonth(), datePickerStart.getDayOfMonth(),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						startYear = year;
						startMonth = monthOfYear;
						startDay = dayOfMonth;
						startDateSum = (startYear) * 400 + (startMonth) 
								* 31 + (startDay);
						// getInstance starts from the current moment, and only year, month and day
						// are replaced. DAY_OF_WEEK is then recomputed for the picked date.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, startYear);
						cal.set(Calendar.MONTH, startMonth);
						cal.set(Calendar.DATE, startDay);

						int mWeek = cal.get(Calendar.DAY_OF_WEEK);
						if (mWeek == Calendar.SUNDAY) {
							dayOfWeek = "(" + string_sun + ")";
						} else if (mWeek == Calendar.MONDAY) {
							dayOfWeek = "(" + string_mon + ")";
						} else if (mWeek == Calendar.TUESDAY) {
							dayOfWeek = "(" + string_tue + ")";
						} else if (mWeek == Calendar.WEDNESDAY) {
							dayOfWeek = "(" + string_wed + ")";
						} else if (mWeek == Calendar.THURSDAY) {
							dayOfWeek = "(" + string_thu + ")";
						} else if (mWeek == Calendar.FRIDAY) {
							dayOfWeek = "(" + string_fri + ")";
						} else if (mWeek == Calendar.SATURDAY) {
							dayOfWeek = "(" + string_sat + ")";
						}

						startDateAlpha = String.format("%d.%02d.%02d %s ",
								startYear, startMonth + 1, startDay, dayOfWeek);
						textStart.setText(startDateAlpha);
					}
				});

		datePickerEnd.init(datePickerEnd.getYear(), datePickerEnd.getMonth(),
				datePickerEnd.getDayOfMonth(), new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						endYear = year;
						endMonth = monthOfYear;
						endDay = dayOfMonth;
						// Same key as the start date, so the two sums can be compared in onClick.
						endDateSum = (endYear) * 400 + (endMonth) * 31 +
								(endDay);
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, endYear);
						cal.set(Calendar.MONTH, endMonth);
						cal.set(Calendar.DATE, endDay);
						int mWeek = cal.get(Calendar.DAY_OF_WEEK);
						if (mWeek == Calendar.SUNDAY) {
							dayOfWeek = "(" + string_sun + ")";
						} else if (mWeek == Calendar.MONDAY) {
							dayOfWeek = "(" + string_mon + ")";
						} else if (mWeek == Calendar.TUESDAY) {
							dayOfWeek = "(" + string_tue + ")";
						} else if (mWeek == Calendar.WEDNESDAY) {
							dayOfWeek = "(" + string_wed + ")";
						} else if (mWeek == Calendar.THURSDAY) {
							dayOfWeek = "(" + string_thu + ")";
						} else if (mWeek == Calendar.FRIDAY) {
							dayOfWeek = "(" + string_fri + ")";
						} else if (mWeek == Calendar.SATURDAY) {
							dayOfWeek = "(" + string_sat + ")";
						}

						endDateAlpha = String.format("%d.%02d.%02d %s ",
								endYear, endMonth + 1, endDay, dayOfWeek);
						textEnd.setText(endDateAlpha);
					}
				});

		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Equal sums, meaning the same day, pass the check, so a single-day range is
				// allowed.
				if (endDateSum < startDateSum) {
					Toast.makeText(DatePickerSelect.this,
							R.string.toast_reselect, Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(DatePickerSelect.this,
							StopwatchSelectStats.class);
					// Months go out 0-based, while the Alpha strings carry the already formatted
					// 1-based text.
					intent.putExtra("startYear", startYear);
					intent.putExtra("startMonth", startMonth);
					intent.putExtra("startDay", startDay);
					intent.putExtra("startDateAlpha", startDateAlpha);
					intent.putExtra("endYear", endYear);
					intent.putExtra("endMonth", endMonth);
					intent.putExtra("endDay", endDay);
					intent.putExtra("endDateAlpha", endDateAlpha);
					startActivity(intent);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes this screen without launching anything or passing data back.
				finish();
			}
		});
	}
}
