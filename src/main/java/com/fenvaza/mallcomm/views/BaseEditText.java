package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The edit text that the app's form fields are built on. */
public class BaseEditText extends AppCompatEditText {
    /**
     * Behaves as AppCompatEditText; only the type differs.
     */
    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
