package com.fenvaza.mallcomm.feed.actions;

import com.fenvaza.mallcomm.util.IdProvider;

/**
 * Holds an item so handlers can recover its concrete type with castTo.
 */
public class ModelWrapper {
    /**
     * The wrapped item.
     */
    public final IdProvider item;

    /**
     * Creates.
     *
     * @param item The backing item.
     */
    public ModelWrapper(IdProvider item) {
        this.item = item;
    }


    /**
     * Casts the model to the given type or
     * {@code null} if the model is not an
     * instance of the given class.
     *
     * @param type The type.
     * @return The instance or {@code null}.
     */
    public <T> T castTo(Class<T> type) {
        // A null item is never an instance, so castTo returns null for it.
        if (type.isInstance(item)) {
            return type.cast(item);
        }
        else {
            return null;
        }
    }

}
