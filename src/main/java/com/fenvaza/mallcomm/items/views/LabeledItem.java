/*
 * Pairs a fixed id, exposed through IdProvider, with a text label; both come only from the
 * constructor.
 */
package com.fenvaza.mallcomm.items.views;

import com.fenvaza.mallcomm.util.IdProvider;

public class LabeledItem implements IdProvider {
    private final int id;
    private String label;

    public LabeledItem(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int getId() {
        return id;
    }
}
