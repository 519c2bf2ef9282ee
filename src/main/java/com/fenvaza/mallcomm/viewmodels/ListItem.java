package com.fenvaza.mallcomm.viewmodels;

import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.DataBaseWithORM.DBFavourite;
import com.fenvaza.mallcomm.DataBaseWithORM.DBRead;
import com.fenvaza.mallcomm.binding.DataBinderMapperImpl;
import com.fenvaza.mallcomm.binding.ItemRowBinding;
import com.fenvaza.mallcomm.feed.actions.FavouriteHandler;
import com.fenvaza.mallcomm.feed.actions.ReadStateHandler;
import com.fenvaza.mallcomm.items.views.FavouriteStarStyle;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.util.StringFilter;
import com.mallcommapp.savills.R;

import java.util.function.Supplier;

/**
 * A row of a feed or a store list, of the signed-in profile: its category, and its favourite and
 * read states, read from the database records that the suppliers find or create (a row whose read
 * supplier gives null keeps no read state). A tap on the row selects it, a tap on its star flips
 * the favourite.
 */
public abstract class ListItem implements IdProvider, StringFilter {
    static {
        // Registered on ListItem itself, so subclasses get item_row unless they register their own
        // class.
        ItemsBinder.register(ListItem.class, R.layout.item_row);
        DataBinderMapperImpl.register(R.layout.item_row, ItemRowBinding::new);
    }

    public final int profileId;
    public final Category category;
    public final MutableLiveData<Boolean> favouriteState = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> readState = new MutableLiveData<>(false);
    private final DBFavourite favourite;
    private final DBRead read;

    public ListItem(int profileId, Category category, Supplier<DBFavourite> favourite, Supplier<DBRead> read) {
        this.profileId = profileId;
        this.category = category;
        // Each supplier is called exactly once, here, and may find or create a database record.
        this.favourite = favourite.get();
        this.read = read.get();
        // Without a favourite record the row starts as not favourite.
        favouriteState.setValue(this.favourite != null && this.favourite.isFavourite());
        // Without a read record the row counts as read, and markRead then does nothing.
        readState.setValue(this.read == null || this.read.isRead());
    }

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract String getImageUrl();

    public abstract FavouriteStarStyle createView();

    public abstract void notifySelected();

    public ImageView.ScaleType getImageScaleType() {
        return ImageView.ScaleType.FIT_CENTER;
    }

    /** Keeps the new state in the database and tells the other rows of the same item. */
    public void setFavourite(boolean value) {
        // The visible state changes before the database is updated through the handler.
        favouriteState.setValue(value);
        FavouriteHandler.applyFavourite(this, favourite, value);
    }

    public void markRead() {
        if (read != null) {
            readState.setValue(true);
            ReadStateHandler.applyReadState(this, read, true);
        }
    }
}
