package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An icon with two states; its drawable shows the toggled state as the selected one. */
public class ToggleImageView extends AppCompatImageView {
    public ToggleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getToggled() {
        // Stored as the view's selected flag, so setSelected from anywhere changes the toggle too.
        return isSelected();
    }

    public void setToggled(boolean toggled) {
        setSelected(toggled);
    }
}
