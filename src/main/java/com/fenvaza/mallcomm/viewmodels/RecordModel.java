/*
 * Turns one stream item into a list row for the given profile. Title, subtitle and image come
 * straight from the item, and the row's id is the item's id. The favourite and read records are
 * looked up by profile and item when the row is built.
 */
package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.DataBaseWithORM.DBFavourite;
import com.fenvaza.mallcomm.DataBaseWithORM.DBRead;
import com.fenvaza.mallcomm.feed.actions.RecordShareHandler;
import com.fenvaza.mallcomm.items.views.FavouriteStarStyle;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.query.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * A row of one feed item (a record). Selecting it marks it read and opens it; exclusive items are
 * for members only. A tag filter passes the items that carry the tag, a search the items whose
 * title, subtitle or content holds the text.
 */
public class RecordModel extends ListItem {
    public final StreamItem streamItem;

    public RecordModel(int profileId, Category category, StreamItem streamItem) {
        // The suppliers run inside the superclass constructor, before streamItem is assigned, so
        // they use the constructor parameters rather than the field. A missing favourite record is
        // replaced by a new one for this profile and item.
        super(profileId, category, () -> {
            DBFavourite favourite = DBFavourite.findStreamFavourite(profileId, streamItem);
            return favourite != null ? favourite : new DBFavourite(profileId, streamItem);
        }, () -> DBRead.getOrCreate(profileId, streamItem));
        this.streamItem = streamItem;
    }

    public boolean requiresLogin() {
        return streamItem.exclusive != 0;
    }

    @Override
    public int getId() {
        return streamItem.id;
    }

    @Override
    public String getTitle() {
        return streamItem.getTitle();
    }

    @Override
    public String getSubtitle() {
        return streamItem.getSubtitle();
    }

    @Override
    public String getImageUrl() {
        // The thumbnail is preferred; the full image is used only when the item has no thumbnail.
        return streamItem.hasThumbnail() ? streamItem.getThumbnail() : streamItem.getImage();
    }

    @Override
    public FavouriteStarStyle createView() {
        return FavouriteStarStyle.forItem(category, streamItem);
    }

    @Override
    public void notifySelected() {
        // The row is marked read first, then an event carrying this row is posted for whatever
        // opens it.
        markRead();
        EventBus.getDefault().post(new RecordShareHandler(this));
    }

    @Override
    public boolean accepts(String tag) {
        // A null tag is no filter; otherwise the item's tags are compared ignoring case.
        if (tag == null)
            return true;
        for (String itemTag : streamItem.tags) {
            if (tag.equalsIgnoreCase(itemTag))
                return true;
        }
        return false;
    }

    @Override
    public boolean rejects(String text) {
        return text == null || StringUtils.containsIgnoreCase(streamItem.getTitle(), text)
                || StringUtils.containsIgnoreCase(streamItem.getSubtitle(), text)
                || StringUtils.containsIgnoreCase(streamItem.getContent(), text);
    }
}
