/*
 * Copies a record's favourite state to other view items holding the same stream item;
 * FavouriteHandler.applyFavourite posts an instance on the EventBus after persisting a change.
 */
package com.fenvaza.mallcomm.feed.actions;

import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.viewmodels.RecordModel;
import com.fenvaza.mallcomm.k0.d.ViewItem;

public class RecordFavouriteSyncHandler extends FavouriteHandler implements Listener<ViewItem> {

    public RecordFavouriteSyncHandler(RecordModel item) {
        super(item);
    }

    @Override
    public void onEvent(ViewItem viewItem) {
        RecordModel item = castTo(RecordModel.class);
        RecordModel eventItem = viewItem.getPayloadAs(RecordModel.class);
        // Records match by streamItem.id; the wrapped record itself and non-record payloads are
        // skipped.
        if (item != eventItem && item != null && eventItem != null && item.streamItem.id == eventItem.streamItem.id) {
            if (item.favouriteState.getValue() != eventItem.favouriteState.getValue()) {
                // transfer state to the other item
                eventItem.favouriteState.setValue(item.favouriteState.getValue());
            }
        }
    }
}
