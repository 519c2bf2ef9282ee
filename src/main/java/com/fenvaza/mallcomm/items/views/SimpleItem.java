/*
 * Labelled item with an id, adding nothing to its parent.
 */
package com.fenvaza.mallcomm.items.views;

public class SimpleItem extends LabeledItem {
    public SimpleItem(int id, String label) {
        super(id, label);
    }
}
