/*
 * Lists the stores for a category. A long refresh resets the search's open state, starts a
 * category refresh and fetches the local stores for the current layout. On success it applies the
 * category and rebuilds a FeedViewModel of store rows. When the category's segue enables tag
 * filtering, a store is kept only if it matches at least one of the view model's tags. The empty
 * state follows how many stores pass that check.
 */
package com.fenvaza.mallcomm.streams;

import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.api.managers.LocalItemManager;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.responses.StoresResponse;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.Store;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.fenvaza.mallcomm.viewmodels.FavouriteStoreItem;
import com.fenvaza.mallcomm.viewmodels.FeedViewModel;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;

public class StoreListFragment extends BaseListFragment {
    private final ItemsBinder itemsAdapter = new ItemsBinder();

    /**
     * Declared to return the base list type, so callers get a BaseListFragment.
     */
    public static BaseListFragment newInstance(Category category, String titleText) {
        BaseListFragment fragment = new StoreListFragment();
        fragment.setArguments(ItemFragment.newArgs(category, titleText));

        return fragment;
    }

    @Override
    public void onLongRefresh() {
        final ItemLayout layout = AppState.get().getCurrentLayout();
        showRefreshing();
        searchController.resetOpenState();

        // Started alongside the stores fetch. Its result is applied only after the fetch succeeds.
        final AsyncRequest<Category> catRequest = CategoryManager.getInstance().refreshCategory(getCategory());
        LocalItemManager.getInstance().fetchLocalItems(
                layout).executeAsyncWithCallback(r -> {
                    if (r.isSuccess() && r.getData() != null) {
                        onCategoryLoaded(catRequest.getResult());
                        StoresResponse response = r.getData();

                        FeedViewModel vm = new FeedViewModel(this, itemsAdapter);
                        vm.refresh();
                        // Stays true if no store passes the check. For example, with tag filtering
                        // on and vm.tags empty, every store is excluded and the empty state is
                        // shown.
                        boolean empty = true;
                        int profileId = AppState.get().getCurrentLayout().profileId;
                        for (Store store: response.stores) {
                            boolean include = true;
                            // with tag filtering on, keep only stores matching one of the tags
                            if (getCategory().getSegue().hasTagFilter()) {
                                include = false;
                                // The tags are read from the view model after refresh. Matching
                                // any single tag is enough to include the store.
                                for (String tag : vm.tags) {
                                    if (FavouriteStoreItem.matchesTag(store, tag)) {
                                        include = true;
                                        break;
                                    }
                                }
                            }

                            if (include) {
                                empty = false;
                                vm.addFilterRow(new FavouriteStoreItem(profileId, getCategory(), store));
                            }
                        }

                        emptyState.update(empty, getCategory(), null, null, getTitleText());
                        // Runs after all rows are added, whether or not any store passed the
                        // check.
                        vm.clearFilters();
                    } else if (r.isNetworkIssue()) {
                        refreshAlerts();
                    }
                    // Runs on every outcome, so the refresh indicator is always turned off.
                    stopRefreshing();
                });
    }

    @Override
    public String createTitle() {
        return "STORE_LIST_" + getCategory().getId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsAdapter;
    }
}
