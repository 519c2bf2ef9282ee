/*
 * A Field holding a date as text in the default locale's date format, edited through a date dialog
 * instead of the keyboard. showDatePicker seeds a calendar from the current text, and the dialog's
 * date changes write into that calendar. Only onConfirm formats the calendar back into the field's
 * value, so closing the dialog any other way leaves the value unchanged.
 */
package com.fenvaza.mallcomm.prelogin.fields;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import com.fenvaza.mallcomm.dialogs.DateDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateField extends Field
{
    /**
     * The same format parses and prints, so a confirmed date is parsed back on the next opening
     * and the picker starts at that date.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance();

    DateField(String name, String label, FieldValidator validator, String current)
    {
        super(FieldType.Date, name, label, validator, current);
    }

    void showDatePicker(View view)
    {
        String dateText = getText();
        Date initial = null;
        if (dateText.length() > 0) {
            try {
                initial = dateFormat.parse(dateText);
            }
            catch (Exception ignore) {}
        }
        // Empty or unparseable text falls back to the current date and time.
        if (initial == null) {
            initial = Calendar.getInstance().getTime();
        }

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(initial);

        DateDialog.show(view.getContext(), new DateDialog.Listener()
        {
            @Override
            public Calendar getCalendar()
            {
                return calendar;
            }

            @Override
            public void onConfirm(DialogInterface dialog)
            {
                // Formats the calendar as last adjusted by onDateChanged; the time of day kept
                // from the initial date is dropped by the date-only format.
                setValue(new SelectionOption(dateFormat.format(calendar.getTime())));
                dialog.dismiss();
            }

            @Override
            public CharSequence getTitle()
            {
                return getLabel();
            }

            @Override
            public void onDateChanged(final DatePicker picker, final int year, final int monthOfYear, final int dayOfMonth)
            {
                calendar.set(year, monthOfYear, dayOfMonth);
            }
        });
    }

    @Override
    public boolean hidesKeyboard()
    {
        return false;
    }
}
