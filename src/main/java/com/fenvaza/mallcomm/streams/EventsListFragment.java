/*
 * Lists the user's events. A long refresh fetches the stream feed remotely, rebuilds a feed view
 * model from the active items only, and shows the "no events" message when none are active.
 * restoreArgs replaces any category passed in the arguments with a category built locally for this
 * screen, so every getCategory call here returns that category.
 */
package com.fenvaza.mallcomm.streams;

import android.os.Bundle;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.api.managers.StreamManager;
import com.fenvaza.mallcomm.responses.ItemListResponse;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.viewmodels.FeedViewModel;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;

public class EventsListFragment extends BaseListFragment {
    private final ItemsBinder itemsAdapter = new ItemsBinder();

    public static EventsListFragment newInstance(Category category, String titleText) {
        EventsListFragment fragment = new EventsListFragment();
        fragment.setArguments(ItemFragment.newArgs(category, titleText));

        return fragment;
    }

    @Override
    public void onLongRefresh() {
        showRefreshing();
        // Resets the search's open state before the list is rebuilt.
        searchController.resetOpenState();

        StreamManager.getInstance().getStreamRemote()
                .executeAsyncWithCallback(result -> {
                    if (result.isSuccess() && result.getData() != null) {
                        ItemListResponse r = result.getData();
                        FeedViewModel vm = new FeedViewModel(this, itemsAdapter);
                        vm.refresh();
                        // Starts as true and is cleared only by the first active item. A response
                        // with no items, or with only inactive items, therefore counts as empty.
                        boolean empty = true;
                        int profileId = AppState.get().getCurrentLayout().profileId;
                        for (StreamItem item : r.getItems()) {
                            // Inactive items are skipped entirely and do not affect the empty
                            // state.
                            if (item.isActive()) {
                                empty = false;
                                vm.addStream(profileId, getCategory(), item);
                            }
                        }

                        emptyState.update(empty, getCategory(), null,
                                MallcommApplication.getStringResource(R.string.empty_my_events), getTitleText());
                        // Runs after all rows are added, on both the empty and the non-empty path.
                        vm.clearFilters();
                    } else if (result.isNetworkIssue()) {
                        refreshAlerts();
                    }
                    stopRefreshing();
                });
    }

    @Override
    public String createTitle() {
        return "MY_EVENTS_LIST_" + getCategory().getId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);

        // The category is built here instead of being read from the arguments. categoryId is a
        // fixed -1, not an id from the server.
        Category category = new Category();
        category.categoryId = -1;
        category.showItemAge = false;
        category.colour = MallcommApplication.getColourResource(R.color.itemsListEmptyIconColour);
        // The my-events segue type comes from ItemFlags.segue_my_events.
        category.setType(ItemFlags.segue_my_events.toString());
        setCategory(category);
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsAdapter;
    }
}
