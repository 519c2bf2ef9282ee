package com.fenvaza.mallcomm.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** A dialog that offers a list of items to pick one from. */
public class ChoiceDialog {
    public static class Item {
        private final int index;
        private final String text;

        public Item(int index, String text) {
            this.index = index;
            this.text = text;
        }

        public int getIndex() {
            return index;
        }
    }

    public interface Listener {
        void onItemSelected(DialogInterface dialog, Item item);

        Item[] getItems();

        CharSequence getTitle();
    }

    /** With defaultSelectable false the dialog only closes once an item is picked. */
    public static void show(Context context, Listener listener, boolean defaultSelectable) {
        // Items are read once, so the tapped position always maps to this same array.
        Item[] items = listener.getItems();
        CharSequence[] texts = new CharSequence[items.length];
        for (int i = 0; i < items.length; i++) {
            // Texts keep the item order, so `which` indexes items directly. An item's own index
            // may differ from its position.
            texts[i] = items[i].text;
        }
        // Picking an item from a setItems list closes the dialog, so the listener need not dismiss
        // it.
        new AlertDialog.Builder(context).setTitle(listener.getTitle()).setCancelable(defaultSelectable)
                .setItems(texts, (dialog, which) -> listener.onItemSelected(dialog, items[which])).show();
    }
}
