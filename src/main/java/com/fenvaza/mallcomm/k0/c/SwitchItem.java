/*
 * ToggleItem subtype that forwards its id, label, initial checked state and callback to the parent
 * unchanged.
 */
package com.fenvaza.mallcomm.k0.c;

import com.fenvaza.mallcomm.items.views.CallbackItem;
import com.fenvaza.mallcomm.items.views.ToggleItem;

public class SwitchItem extends ToggleItem {
    public SwitchItem(int id, String label, boolean checked, CallbackItem.ItemCallback callback) {
        super(id, label, checked, callback);
    }
}
