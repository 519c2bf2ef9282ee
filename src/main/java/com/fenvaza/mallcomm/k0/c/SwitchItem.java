package com.fenvaza.mallcomm.k0.c;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.items.views.CallbackItem;
import com.fenvaza.mallcomm.items.views.ToggleItem;

public class SwitchItem extends ToggleItem {
    public SwitchItem(int id, String label, boolean checked, CallbackItem.ItemCallback callback) {
        super(id, label, checked, callback);
        // This LiveData is created and not kept, so it has no effect.
        new MutableLiveData<>();
    }
}
