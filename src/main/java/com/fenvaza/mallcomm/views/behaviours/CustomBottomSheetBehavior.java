package com.fenvaza.mallcomm.views.behaviours;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The bottom sheet behaviour that the quick share page's sheet names in its layout.
 */
public class CustomBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public CustomBottomSheetBehavior() {
    }

    /**
     * A layout can name this behaviour only through this (Context, AttributeSet) constructor,
     * which inflation calls with the view's attributes.
     */
    public CustomBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
