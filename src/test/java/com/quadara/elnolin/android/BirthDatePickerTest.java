/*
 * Tests CustomBirthDateDatePicker.showDialog: the date picked in the dialog reaches the callback
 * as day/month/year, unless it is too recent, when a toast shows instead and the callback is not
 * called.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.widget.CustomBirthDateDatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The birth-date picker. */
@RunWith(RobolectricTestRunner.class)
public class BirthDatePickerTest extends SdkTest {
    /**
     * Each entry reads day/month/year as the callback received it.
     */
    private final List<String> picked = new ArrayList<String>();

    /**
     * Takes day, month, year, while DatePickerDialog.updateDate takes year, month, day.
     */
    private DatePickerDialog show(int day, int month, int year) {
        return CustomBirthDateDatePicker.showDialog(activity, day, month, year, new CustomBirthDateDatePicker.Callback() {
            @Override
            public void onDateSelected(int d, int m, int y) {
                picked.add(d + "/" + m + "/" + y);
            }
        });
    }

    private void choose(DatePickerDialog dialog, int year, int month, int day) {
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The selection only reaches the callback once the main looper runs.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAdultBirthDateIsTaken() {
        DatePickerDialog dialog = show(15, 5, 1990);
        assertTrue(dialog.isShowing());
        choose(dialog, 1991, 2, 9);
        // Months are zero-based as in Calendar: month 2 is March and is passed on as 2.
        assertEquals("[9/2/1991]", picked.toString());
    }

    @Test
    public void aPlayerUnderTheYoungestAgeIsTurnedAway() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = show(1, 0, 2000);
        // Exactly five years back from today is under the youngest allowed age, so nothing is
        // picked and the limit toast shows.
        choose(dialog, now.get(Calendar.YEAR) - 5, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        assertTrue(picked.isEmpty());
        assertEquals(activity.getString(R.string.birth_date_limit), ShadowToast.getTextOfLatestToast());
    }
}
