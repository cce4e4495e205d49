/*
 * Shows a date picker seeded from the argument bundle, whose latest selectable date is a fixed
 * span before the moment the dialog is built. The hosting context must implement
 * OnDateSetListener. onAttach captures it and onCreateDialog hands it to the dialog, so attachment
 * has to come first.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment  {

    /**
     * 189216000000 equals 6 × 365 days × 86,400,000 ms, so leap days are not counted and the
     * cutoff falls a day or two after six calendar years back.
     */
    public long minAgeMillis = 189216000000L; // 6 years in millis
    public DatePickerDialog.OnDateSetListener listener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (DatePickerDialog.OnDateSetListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + DatePickerDialog.OnDateSetListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Keys are the decimal strings of the Calendar field constants, so callers must store
        // values under the same String.valueOf keys; a missing key reads as 0. The month is
        // zero-based, as Calendar and DatePickerDialog both use.
        final int year = bundle.getInt(String.valueOf(Calendar.YEAR));
        final int month = bundle.getInt(String.valueOf(Calendar.MONTH));
        final int day = bundle.getInt(String.valueOf(Calendar.DAY_OF_MONTH));
        DatePickerDialog dialog = new DatePickerDialog(getContext(), listener, year, month, day);
        // The cutoff is taken from the clock each time the dialog is created, so a recreated
        // dialog moves it forward.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - minAgeMillis);
        return dialog;
    }
}
