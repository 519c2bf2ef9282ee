/*
 * Holds one observable Drawable for a list background. The no-argument constructor loads the app's
 * item list background resource, while the int constructor wraps the given color in a
 * ColorDrawable.
 */
package com.fenvaza.mallcomm.k0.d;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.MutableLiveData;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;

public class BackgroundViewModel {
    private MutableLiveData<Drawable> background = new MutableLiveData<>();

    public BackgroundViewModel() {
        background.setValue(MallcommApplication.getDrawableResource(R.drawable.item_list_background));
    }

    public BackgroundViewModel(int color) {
        background.setValue(new ColorDrawable(color));
    }

    public MutableLiveData<Drawable> getBackground() {
        return background;
    }
}
