package com.fenvaza.mallcomm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import java.util.List;

/**
 * A dialog that lists items by their labels under a title; a tap hands the item to the callback,
 * which closes the dialog when it is done.
 */
public class ListPickerDialog {

    public interface ItemCallback<T> {
        String getLabel(T item);

        void onItemSelected(Dialog dialog, T item);

        CharSequence getTitle();
    }

    /**
     * Labels are taken once, in list order, so the tapped index maps straight back to items. An
     * empty list shows only the title.
     */
    public static <T> Dialog show(Context context, List<T> items, ItemCallback<T> callback) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = callback.getLabel(items.get(i));
        }
        // A one-slot array, because the lambda may only capture an effectively final local. Taps
        // come after show(), so the slot is filled by then.
        AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(context)
                .setTitle(callback.getTitle())
                .setItems(labels, (d, which) -> callback.onItemSelected(dialog[0], items.get(which)))
                .show();
        return dialog[0];
    }
}
