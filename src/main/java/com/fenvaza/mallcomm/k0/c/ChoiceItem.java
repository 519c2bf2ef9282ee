/*
 * Thin CallbackItem subtype that passes its id, label and callback straight to the parent.
 */
package com.fenvaza.mallcomm.k0.c;

import com.fenvaza.mallcomm.items.views.CallbackItem;

public class ChoiceItem extends CallbackItem {

    public ChoiceItem(int id, String label, CallbackItem.ItemCallback callback) {
        super(id, label, callback);
    }
}
