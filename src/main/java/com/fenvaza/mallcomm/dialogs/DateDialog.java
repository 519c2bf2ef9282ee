/*
 * Builds a DatePicker at the listener's calendar date and shows it in an alert dialog; onConfirm
 * is called only when OK is pressed, and cancel just closes the dialog.
 */
package com.fenvaza.mallcomm.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.mallcommapp.savills.R;

import java.util.Calendar;

/** A dialog with a date picker that starts at the listener's date and tells it each change. */
public class DateDialog {
    public interface Listener extends DatePicker.OnDateChangedListener {
        Calendar getCalendar();

        void onConfirm(DialogInterface dialog);

        CharSequence getTitle();
    }

    public static void show(Context context, Listener listener) {
        Calendar calendar = listener.getCalendar();
        DatePicker picker = new DatePicker(context);
        // Calendar.MONTH is zero-based, which is what DatePicker.init expects, so the value passes
        // through unchanged.
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), listener);
        new AlertDialog.Builder(context).setTitle(listener.getTitle()).setView(picker)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.onConfirm(dialog))
                .setNegativeButton(R.string.cancel, null).show();
    }
}
