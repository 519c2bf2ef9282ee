/*
 * Copies a store item's favourite state to other view items showing the same store;
 * FavouriteHandler.applyFavourite posts an instance of this handler on the EventBus after
 * persisting a change, wrapping the changed item.
 */
package com.fenvaza.mallcomm.feed.actions;

import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.viewmodels.FavouriteStoreItem;
import com.fenvaza.mallcomm.k0.d.ViewItem;

public class ItemFavouriteSyncHandler extends FavouriteHandler implements Listener<ViewItem> {

    public ItemFavouriteSyncHandler(FavouriteStoreItem item) {
        super(item);
    }

    @Override
    public void onEvent(ViewItem viewItem) {
        FavouriteStoreItem item = castTo(FavouriteStoreItem.class);
        FavouriteStoreItem eventItem = viewItem.getPayloadAs(FavouriteStoreItem.class);
        // Skips the wrapped item itself and payloads of other types; stores match by localId.
        if (item != eventItem && item != null && eventItem != null && item.store.localId == eventItem.store.localId) {
            if (item.favouriteState.getValue() != eventItem.favouriteState.getValue()) {
                // transfer state to the other item
                eventItem.favouriteState.setValue(item.favouriteState.getValue());
            }
        }
    }
}
