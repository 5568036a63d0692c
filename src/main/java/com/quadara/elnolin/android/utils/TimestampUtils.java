package com.quadara.elnolin.android.utils;

import android.content.Context;

import com.quadara.elnolin.android.sdk.R;

import java.util.Calendar;

/**
 * Birth dates, written "day/month/year" with the picker's month counted from 0.
 */
public class TimestampUtils {

    /** Whole years between the birth date and today; -1 for text that is not such a date. */
    public static int birthdateToActualAge(String birthdate) {
        String[] parts = birthdate.split("/");
        try {
            int day = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int year = Integer.parseInt(parts[2]);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            if (now.get(Calendar.MONTH) < month
                    || (now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
            return age;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Today, age_max_limit years ago, in milliseconds. */
    public static long getCalendarMinDate(Context context) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -context.getResources().getInteger(R.integer.age_max_limit));
        return c.getTimeInMillis();
    }

    /** Today, age_min_limit years ago, in milliseconds. */
    public static long getCalendarMaxDate(Context context) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -context.getResources().getInteger(R.integer.age_min_limit));
        return c.getTimeInMillis();
    }
}
