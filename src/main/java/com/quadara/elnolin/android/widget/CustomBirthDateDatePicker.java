/*
 * Shows a birth-date picker dialog limited by the configured minimum and maximum ages, and reports
 * the picked date through Callback. showDialog chooses the starting date, builds and shows the
 * dialog, and returns it. When a pick is younger than age_min_limit, the listener shows a toast
 * instead of calling back.
 */
package com.quadara.elnolin.android.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.TimestampUtils;
import com.quadara.elnolin.android.utils.Tools;

import java.util.Calendar;

public class CustomBirthDateDatePicker {
	
	public interface Callback {
		void onDateSelected(int day, int month, int year);
	}
	
	public static DatePickerDialog showDialog(Context mContext, final int dayOfMonth, final int monthOfYear, final int year, final Callback callback) {
		DatePickerDialog dialog;
		final Calendar mNow = Calendar.getInstance();
		// mYear is the birth year of someone who turns age_max_limit this year; a given date
		// before today's day and month in that year counts as too old.
		int mYear = mNow.get(Calendar.YEAR) - mContext.getResources().getInteger(R.integer.age_max_limit);
		int mMonth = mNow.get(Calendar.MONTH);
		int mDay = mNow.get(Calendar.DAY_OF_MONTH);
		Context context = mContext;
		if(Tools.isBrokenSamsungDevice()) {
			context = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog);
		}
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				if(callback != null) {
					// monthOfYear comes from the DatePicker, which counts months from 0, and is
					// put into the string as is.
					String birthdate = dayOfMonth + "/" + monthOfYear + "/" + year;
					if(TimestampUtils.birthdateToActualAge(birthdate) < view.getContext().getResources().getInteger(R.integer.age_min_limit)) {
						Tools.showToast(view.getContext(), R.string.birth_date_limit);
					} else {
						callback.onDateSelected(dayOfMonth, monthOfYear, year);						
					}
				}
			}
		};
		try {
			// A given date that is too old opens the picker at today's day and month,
			// age_min_limit years back; any other date opens the picker at that date.
			if (year < mYear
					|| ((year == mYear && monthOfYear < mMonth) || (year == mYear
							&& monthOfYear == mMonth && dayOfMonth < mDay))) {
				dialog = new DatePickerDialog(context, mDateSetListener,
						mNow.get(Calendar.YEAR) - context.getResources().getInteger(R.integer.age_min_limit),
						mMonth, mDay);
			} else {
				dialog = new DatePickerDialog(context, mDateSetListener, year,
						monthOfYear, dayOfMonth);
			}
		} catch (Exception e) {
			// If building the dialog throws, the picker opens 20 years before mYear instead.
			dialog = new DatePickerDialog(context, mDateSetListener,
					mYear - 20, mMonth, mDay);
		}
		dialog.getDatePicker().setMinDate(TimestampUtils.getCalendarMinDate(context));
		dialog.getDatePicker().setMaxDate(TimestampUtils.getCalendarMaxDate(context));
		dialog.show();
		return dialog;
	}
}
