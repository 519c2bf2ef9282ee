/*
 * Item decoration that only stores a spacing amount in a protected field for subclasses; it adds
 * no offsets itself.
 */
package com.fenvaza.mallcomm.k0.d;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    protected int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }
}
