/*
 * Builds both tiles for the same store. The row's id is the left tile's id, so two pairs that
 * share a left tile get the same id.
 */
package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.menu.Tile;
import com.fenvaza.mallcomm.model.ConfiguredStore;
import com.fenvaza.mallcomm.util.IdProvider;

/**
 * A row of two action tiles side by side.
 */
public class StoreTilePairItem implements IdProvider {
    public final StoreTileItem left;
    public final StoreTileItem right;

    public StoreTilePairItem(ConfiguredStore store, Tile left, Tile right) {
        this.left = new StoreTileItem(store, left);
        this.right = new StoreTileItem(store, right);
    }

    @Override
    public int getId() {
        return left.getId();
    }
}
