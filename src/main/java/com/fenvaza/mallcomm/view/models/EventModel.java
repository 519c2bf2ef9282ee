/*
 * Extends the generic item detail with one extra header row: the event's time label, worked out by
 * EventTimeItem from the same profile, category and item.
 */
package com.fenvaza.mallcomm.view.models;

import com.fenvaza.mallcomm.items.views.SimpleItem;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.ItemType;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.viewmodels.EventTimeItem;

import java.util.List;

/**
 * The detail of an event: its times head the content.
 */
public class EventModel extends ListItemModel {
    public EventModel(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }

    @Override
    public List<IdProvider> getHeaderItems(ItemType type) {
        List<IdProvider> items = super.getHeaderItems(type);
        // Added after the superclass's rows. ListItemModel returns a new list, so adding to it is
        // allowed; the row is created with the fixed id 1.
        items.add(new SimpleItem(1, new EventTimeItem(profileId, category, streamItem).getTimeLabel()));
        return items;
    }
}
