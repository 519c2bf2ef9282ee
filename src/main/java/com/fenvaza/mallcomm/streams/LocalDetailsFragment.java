/*
 * Shows the details of one local store. A long refresh loads the store by id through
 * Api.LocalDetailsLoader, builds a details item followed by its rows in a ListBuilder, and posts
 * the details item as an event. The store id travels in the arguments under "localid", written by
 * newInstance and read back in restoreArgs.
 */
package com.fenvaza.mallcomm.streams;

import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.items.lists.ListDetailsFragment;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.ConfiguredStore;
import com.fenvaza.mallcomm.viewmodels.DefaultItemsAdapter;
import com.fenvaza.mallcomm.viewmodels.ListBuilder;
import com.fenvaza.mallcomm.viewmodels.StoreDetailsItem;

public class LocalDetailsFragment extends ListDetailsFragment {

    private final ItemBinder itemsAdapter = new DefaultItemsAdapter();
    /**
     * Stays 0 until restoreArgs runs. Bundle.getInt also returns 0 when the key is absent.
     */
    private int localId = 0;

    public static LocalDetailsFragment newInstance(Category category, String titleText, int localId) {
        LocalDetailsFragment fragment = new LocalDetailsFragment();
        Bundle args = ItemFragment.newArgs(category, titleText);
        args.putInt("localid", localId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onRefresh() {
        // Posts null before the reload. On success, the loaded details item is posted in its
        // place.
        postEvent(null);
        super.onRefresh();
    }

    @Override
    public void onLongRefresh() {
        showRefreshing();
        Api.LocalDetailsLoader.load(localId).executeAsyncWithCallback(r -> {
            if (r.isSuccess() && r.getData() != null) {
                ConfiguredStore local = r.getData();
                StoreDetailsItem detailsItem = new StoreDetailsItem(AppState.get().getCurrentLayout().profileId, getCategory(), local);

                ListBuilder vm = new ListBuilder(this, itemsAdapter);
                // The list is cleared, the details item is added as the first row with its rows
                // after it, and the whole list is then committed.
                vm.reset();
                vm.addItem(detailsItem);
                vm.addItems(detailsItem.getRows());
                vm.commit();
                // Posted only on success, after the rows are committed.
                postEvent(detailsItem);
            } else if (r.isNetworkIssue()) {
                refreshAlerts();
            }
            // Runs on every outcome, including failures that are not network issues.
            stopRefreshing();
        });
    }

    @Override
    public String createTitle() {
        return "LOCAL_DETAILS_" + getCategory().getId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);
        this.localId = args.getInt("localid");
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsAdapter;
    }
}
