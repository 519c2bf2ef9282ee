/*
 * Labelled item that passes itself to the callback given at construction whenever dispatchClick
 * runs.
 */
package com.fenvaza.mallcomm.items.views;

public class CallbackItem extends SimpleItem {
    private final ItemCallback callback;

    public CallbackItem(int id, String label, ItemCallback callback) {
        super(id, label);
        this.callback = callback;
    }

    public void dispatchClick() {
        // Passing this lets one shared callback tell its items apart.
        callback.onItemSelected(this);
    }

    public interface ItemCallback {
        void onItemSelected(CallbackItem item);
    }
}
