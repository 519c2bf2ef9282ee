/*
 * Opens share screens for a store item. handle first checks the item against the fragment's
 * category. It then shows either one LocalDetailsFragment or, for categories configured for group
 * share, a ShareListAdapter paging through the fragment's store items. Detail fragments for the
 * list are built only when the adapter asks for a position.
 */
package com.fenvaza.mallcomm.feed.actions;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.viewmodels.FavouriteStoreItem;
import com.fenvaza.mallcomm.feed.share.ShareListAdapter;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.streams.LocalDetailsFragment;

import java.util.List;

public class ItemShareHandler extends BaseActionHandler {

    public ItemShareHandler(FavouriteStoreItem item) {
        super(item);
    }

    @Override
    public void handle(ItemFragment fragment) {
        FavouriteStoreItem item = castTo(FavouriteStoreItem.class);
        // Does nothing unless the wrapped item is a FavouriteStoreItem in the same category as the
        // fragment.
        if (item != null && item.category.getId() == fragment.getCategory().getId()) {
            NavigationTarget state = NavigationManager.getInstance().getState();
            if (item.category.getConfig().isGroupShare()) {
                // Collects the fragment's FavouriteStoreItem payloads; the filter passed here
                // accepts each one.
                shareGroup(
                        state,
                        CollectionUtils.collectMapped(
                                fragment,
                                value -> value.getPayloadAs(FavouriteStoreItem.class),
                                storeItem -> true
                        ),
                        item
                );
            }
            else {
                shareSingle(state, item);
            }
        }
    }

    public static void shareSingle(NavigationTarget state, FavouriteStoreItem model) {
        state.showFragment(LocalDetailsFragment.newInstance(model.category, model.store.storeName, model.store.localId));
    }

    public static void shareGroup(NavigationTarget state, List<FavouriteStoreItem> listItems, FavouriteStoreItem model) {
        // A group of one opens the plain detail view instead of a list.
        if (listItems.size() == 1) {
            shareSingle(state, model);
        } else {
            ShareListAdapter.ItemSource itemSource = new ShareListAdapter.ItemSource() {
                @Override
                public int getSelectedPosition() {
                    // Opens the list at the tapped item, e.g. index 1 of three; indexOf gives -1
                    // if the item is absent.
                    return listItems.indexOf(model);
                }

                @Override
                public ItemFragment getFragment(int position) {
                    FavouriteStoreItem positionItem = listItems.get(position);
                    return LocalDetailsFragment.newInstance(positionItem.category, positionItem.store.storeName, positionItem.store.localId);
                }

                @Override
                public int getCount() {
                    return listItems.size();
                }
            };
            // The list screen is titled with the tapped item's category and store name.
            state.showFragment(ShareListAdapter.newInstance(model.category, model.store.storeName, itemSource));
        }
    }
}
