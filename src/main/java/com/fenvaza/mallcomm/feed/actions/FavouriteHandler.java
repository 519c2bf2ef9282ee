package com.fenvaza.mallcomm.feed.actions;

import com.fenvaza.mallcomm.DataBaseWithORM.DBFavourite;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.viewmodels.FavouriteStoreItem;
import com.fenvaza.mallcomm.viewmodels.RecordModel;
import com.fenvaza.mallcomm.k0.d.ViewItem;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for broadcast events that copy a favourite state to other views of the same item.
 */
public abstract class FavouriteHandler extends ModelWrapper implements Listener<ViewItem> {

    public FavouriteHandler(IdProvider item) {
        super(item);
    }

    /**
     * Applies the favourite state to interested items.
     *
     * @param model    The model associated with this event.
     * @param favState The persisted favourite record.
     * @param value    The new favourite state.
     */
    public static void applyFavourite(IdProvider model, DBFavourite favState, Boolean value) {
        // A null value is treated as not favourite.
        boolean isFav = value != null && value;
        // Nothing is persisted or posted when the stored state already matches, avoiding redundant
        // broadcasts.
        if (favState.isFavourite() != isFav) {
            if (model instanceof RecordModel) {
                // update persisted state and broadcast the change
                RecordModel item = (RecordModel) model;
                // Persists using the category id, then posts the wrapped model so listeners can
                // sync their copies.
                favState.setFavourite(item.category.getId(), isFav);
                EventBus.getDefault().post(new RecordFavouriteSyncHandler(item));
            }
            else if (model instanceof FavouriteStoreItem) {
                FavouriteStoreItem item = (FavouriteStoreItem) model;
                // update persisted state and broadcast the change
                favState.setFavourite(item.category.getId(), isFav);
                EventBus.getDefault().post(new ItemFavouriteSyncHandler(item));
            }
        }
    }

}
