package com.fenvaza.mallcomm.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Builds the app's dialogs: a bottom sheet over the activity, filled with one of the dialog layouts.
 */
public class DialogFactory {

    /**
     * Every dialog in the app is a bottom sheet tied to the given activity.
     */
    public static Dialog createDialog(Activity activity) {
        return new BottomSheetDialog(activity);
    }

    /** inflateDialogLayout under the name that the ordering dialogs use. */
    public static View inflateLayout(Activity activity, Dialog dialog, int layoutId) {
        // Same result as inflateDialogLayout; both names are kept for their callers.
        return inflateDialogLayout(activity, dialog, layoutId);
    }

    /** Inflates a layout that has a binding as the dialog's content and returns the binding. */
    public static ViewDataBinding bindLayout(Activity activity, Dialog dialog, int layoutId) {
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied;
        // the dialog sizes the content.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), layoutId, null, false);
        dialog.setContentView(binding.getRoot());
        return binding;
    }

    /**
     * Same result as bindLayout.
     */
    public static ViewDataBinding bindContent(Activity activity, Dialog dialog, int layoutId) {
        return bindLayout(activity, dialog, layoutId);
    }

    /** Inflates the layout as the dialog's content and returns its root. */
    public static View inflateDialogLayout(Activity activity, Dialog dialog, int layoutId) {
        // With no parent the root keeps no layout params; setContentView supplies the dialog's
        // own.
        View view = LayoutInflater.from(activity).inflate(layoutId, null, false);
        dialog.setContentView(view);
        return view;
    }
}
