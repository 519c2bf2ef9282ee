/*
 * Shows a category's stream items as a searchable list. A long refresh resets the search's open
 * state, starts a category refresh and fetches the streams for the current layout. On success it
 * applies the category, rebuilds a FeedViewModel with one stream row per item and updates the
 * empty state. A short refresh tells the stream manager the category changed and, when the
 * category's segue has alerts, cancels the alerts task and calls the alert manager's check. The
 * long refresh schedules that task again.
 */
package com.fenvaza.mallcomm.streams;

import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.AlertManager;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.api.managers.StreamManager;
import com.fenvaza.mallcomm.tasks.TaskScheduler;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.viewmodels.FeedViewModel;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.util.IdProvider;

import java.util.List;

public class ItemsListFragment extends BaseListFragment {
    private final ItemsBinder itemsAdapter = new ItemsBinder();

    public static ItemsListFragment newInstance(Category category, String titleText) {
        ItemsListFragment fragment = new ItemsListFragment();
        fragment.setArguments(ItemFragment.newArgs(category, titleText));
        return fragment;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        StreamManager.getInstance().onCategoryChanged(AppState.get().getCurrentLayout(), getCategory());
        if (getCategory().getSegue().hasAlerts()) {
            TaskScheduler.cancel(TaskScheduler.TaskType.AppAlertsTask);
            AlertManager.get().check();
        }
    }

    @Override
    public void onLongRefresh() {
        showRefreshing();
        // Resets the search's open state before the list is rebuilt.
        searchController.resetOpenState();

        final ItemLayout layout = AppState.get().getCurrentLayout();
        // Started alongside the streams request. Its result is applied with getResult only after
        // the streams request succeeds.
        final AsyncRequest<Category> catRequest = CategoryManager.getInstance().refreshCategory(getCategory());
        StreamManager.getInstance().getStreams(layout, getCategory(), itemsAdapter.getIdCounter()).executeAsyncWithCallback(r -> {
            if (r.isSuccess() && r.getData() != null) {
                onCategoryLoaded(catRequest.getResult());
                List<IdProvider> items = r.getData();
                FeedViewModel vm = new FeedViewModel(this, itemsAdapter);
                vm.refresh();

                // Every returned item is added, with no filter on active state.
                for (IdProvider item : items) {
                    vm.addStream(layout.profileId, getCategory(), item);
                }
                // The empty state follows the raw item count: zero items shows it.
                emptyState.update(items.size() == 0, getCategory(), null, null, getTitleText());
                // Runs after the rows are added, whether or not any were.
                vm.clearFilters();
            } else if (r.isNetworkIssue()) {
                refreshAlerts();
            }
            // Runs on every outcome, so the refresh indicator is always turned off.
            stopRefreshing();
        });

        // This runs as soon as the request is started, not when it completes.
        if (getCategory().getSegue().hasAlerts()) {
            TaskScheduler.schedule(TaskScheduler.TaskType.AppAlertsTask, getListener());
        }
    }

    @Override
    public String createTitle() {
        // Appending the category id gives each category its own title.
        return "ITEMS_LIST_" + getCategory().getId();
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
