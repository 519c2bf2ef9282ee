package com.fenvaza.mallcomm.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Builds the app's dialogs: a bottom sheet over the activity, filled with one of the dialog layouts.
 */
public class DialogFactory {

    public static Dialog createDialog(Activity activity) {
        return new BottomSheetDialog(activity);
    }

    /** Inflates the layout as the dialog's content and returns its root. */
    public static View inflateDialogLayout(Activity activity, Dialog dialog, int layoutId) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null, false);
        dialog.setContentView(view);
        return view;
    }
}
