package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image button of the app's bars: a drawable, clickable and focusable. */
public class DrawableImageView extends AppCompatImageView {
    public DrawableImageView(Context context) {
        this(context, null);
    }

    public DrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the layout attributes are read, so these values override any clickable or
        // focusable attribute in the layout.
        setClickable(true);
        setFocusable(true);
    }
}
