/*
 * Fills one list row from a ListItem and keeps it current by observing two of the item's LiveData
 * values: favourite in slot 0 and read in slot 1. A change to either rebinds the whole row. The
 * star's look comes from the item's FavouriteStarStyle, full or plain according to the favourite
 * value. Tapping the star writes the opposite value back, and the observed LiveData turns that
 * into a new bind.
 */
package com.fenvaza.mallcomm.binding;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.fenvaza.mallcomm.items.views.FavouriteStarStyle;
import com.fenvaza.mallcomm.viewmodels.EventTimeItem;
import com.fenvaza.mallcomm.viewmodels.ListItem;
import com.fenvaza.mallcomm.views.WebImageView;

/**
 * Binding of a feed or store row (R.layout.item_row): image, title (bold while unread), subtitle,
 * an event's times, and favourite star. A tap on the row selects the item, a tap on the star flips its favourite.
 */
public class ItemRowBinding extends RowBinding<ListItem> {
    private final WebImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView starView;
    private final TextView detailView;

    public ItemRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2, ListItem.class);
        Object[] bindings = mapBindings(bindingComponent, root, 6, null, null);
        imageView = (WebImageView) bindings[1];
        titleView = (TextView) bindings[2];
        subtitleView = (TextView) bindings[3];
        starView = (ImageView) bindings[4];
        detailView = (TextView) bindings[5];
        setRootTag(root);
    }

    @Override
    protected void bindItem() {
        // Registered before the null check, so a row rebound to no item stops observing the old
        // one.
        updateLiveDataRegistration(0, item == null ? null : item.favouriteState);
        updateLiveDataRegistration(1, item == null ? null : item.readState);
        if (item == null)
            return;
        imageView.setScaleType(item.getImageScaleType());
        WebImageView.bindImageUrl(imageView, item.getImageUrl());
        titleView.setText(item.getTitle());
        // Only a TRUE read state gives normal weight; false or null shows the title bold.
        titleView.setTypeface(Boolean.TRUE.equals(item.readState.getValue()) ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        subtitleView.setText(item.getSubtitle());
        // Rows that are not event times hide the detail line with GONE and clear its text.
        detailView.setVisibility(item instanceof EventTimeItem ? View.VISIBLE : View.GONE);
        detailView.setText(item instanceof EventTimeItem ? ((EventTimeItem) item).getTimeLabel() : null);
        // favourite is fixed at bind time. For example, a row bound while the value is TRUE calls
        // setFavourite(false) on a tap, and the next bind captures the new value.
        boolean favourite = Boolean.TRUE.equals(item.favouriteState.getValue());
        FavouriteStarStyle star = item.createView();
        starView.setImageResource(favourite ? star.iconFull : star.icon);
        starView.setColorFilter(favourite ? star.colourFull : star.colour);
        starView.setOnClickListener(v -> item.setFavourite(!favourite));
        getRoot().setOnClickListener(v -> item.notifySelected());
    }
}
