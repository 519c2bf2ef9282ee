/*
 * Supplies a detail screen with its rows in groups: header, footer, sub-items and related items.
 * Each group is a new mutable list, and the header group is empty here so subclasses such as
 * EventModel can add to it. The static block registers the layouts of this class and
 * ConfirmationPair with ItemsBinder, and their binding constructors with DataBinderMapperImpl.
 * Creating the first instance of any subclass runs it. Documents open through the application
 * context.
 */
package com.fenvaza.mallcomm.view.models;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.binding.DataBinderMapperImpl;
import com.fenvaza.mallcomm.binding.ItemResponseButtonBinding;
import com.fenvaza.mallcomm.binding.ResponseButtonsBinding;
import com.fenvaza.mallcomm.binding.WebContentBindingImpl;
import com.fenvaza.mallcomm.menu.Tile;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.ItemType;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.viewmodels.ConfirmationPair;
import com.fenvaza.mallcomm.viewmodels.ItemFactory;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.fenvaza.mallcomm.viewmodels.RecordModel;
import com.fenvaza.mallcomm.viewmodels.StoreTileItem;
import com.mallcommapp.savills.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of one feed item: its content row, and the rows around it (the header rows of its
 * kind, the Yes/No answers when the item asks for one, its action tiles and the related items).
 * Showing it marks it read; its document (the item's file) opens in the device's viewer.
 */
public class ListItemModel extends RecordModel {
    static {
        // Runs once, when the class is initialized, before any of these layouts can be bound.
        ItemsBinder.register(ListItemModel.class, R.layout.item_web_content);
        DataBinderMapperImpl.register(R.layout.item_web_content, WebContentBindingImpl::new);
        ItemsBinder.register(ConfirmationPair.class, R.layout.item_response_buttons);
        DataBinderMapperImpl.register(R.layout.item_response_buttons, ResponseButtonsBinding::new);
        DataBinderMapperImpl.register(R.layout.item_response_button, ItemResponseButtonBinding::new);
    }

    public ListItemModel(int profileId, Category category, StreamItem item) {
        super(profileId, category, item);
    }

    public String getContent() {
        return streamItem.getContent();
    }

    public List<IdProvider> getHeaderItems(ItemType type) {
        // A new ArrayList on each call, so callers and subclasses can add to it.
        return new ArrayList<>();
    }

    public List<IdProvider> getFooterItems() {
        List<IdProvider> items = new ArrayList<>();
        // One ConfirmationPair covers both answers, added when either label is non-empty; both
        // empty gives an empty footer.
        if (!TextUtils.isEmpty(streamItem.buttonYes) || !TextUtils.isEmpty(streamItem.buttonNo))
            items.add(new ConfirmationPair(streamItem));
        return items;
    }

    public List<IdProvider> getSubItems(ItemType type) {
        List<IdProvider> items = new ArrayList<>();
        // One StoreTileItem per action tile, in the configs' order.
        for (Tile tile : streamItem.configs.actionItems)
            items.add(new StoreTileItem(streamItem, tile));
        return items;
    }

    public List<IdProvider> getRelatedItems(int profileId, Category category, List<StreamItem> related) {
        List<IdProvider> items = new ArrayList<>();
        // A null related list gives an empty result. Each related item is wrapped by ItemFactory
        // with the profile and category passed in, not this model's own.
        if (related != null) {
            for (StreamItem item : related)
                items.add(ItemFactory.wrapItem(profileId, category, item));
        }
        return items;
    }

    public void loadPending() {
        // Showing the detail marks the item read; there is nothing else pending to load.
        markRead();
    }

    public boolean isDocumentAvailable() {
        // True for any non-empty file value; it is not checked to be a valid URI.
        return !TextUtils.isEmpty(streamItem.getFile());
    }

    public void openDocument() {
        try {
            // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start the viewer from it.
            MallcommApplication.getAppContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(streamItem.getFile()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // When no app can view the file, the failure is only logged and the user sees nothing.
            MallcommApplication.logException(e);
        }
    }
}
