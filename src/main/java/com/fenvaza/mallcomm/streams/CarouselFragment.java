/*
 * Shows a category's stream items as a carousel. A long refresh starts a category refresh, then
 * fetches the category's streams for the current layout, converts each result into a view item
 * through the shared adapter, submits the list and updates the empty view. A short refresh tells
 * the stream manager the category changed and, when the category's segue has alerts, cancels the
 * scheduled alerts task and calls the alert manager's check. The long refresh schedules that task
 * again.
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
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.viewmodels.ItemFactory;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.k0.d.ViewItem;
import com.fenvaza.mallcomm.adapters.fragments.BaseFragment;
import com.fenvaza.mallcomm.util.IdProvider;

import java.util.ArrayList;
import java.util.List;

public class CarouselFragment extends BaseFragment {
    /**
     * The one adapter instance does three jobs: it converts fetched items to view items, it is the
     * binder returned by getItemsAdapter, and its id counter is passed to getStreams.
     */
    private final ItemsBinder itemsAdapter = new ItemsBinder();

    public static CarouselFragment newInstance(Category category, String titleText) {
        CarouselFragment fragment = new CarouselFragment();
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

        final ItemLayout layout = AppState.get().getCurrentLayout();
        // The category refresh is started before the streams request. Its result is read with
        // getResult only inside a successful callback, so a failed streams load never applies it.
        final AsyncRequest<Category> catRequest = CategoryManager.getInstance().refreshCategory(getCategory());
        StreamManager.getInstance().getStreams(layout, getCategory(), itemsAdapter.getIdCounter()).executeAsyncWithCallback(r -> {
            if (r.isSuccess() && r.getData() != null) {
                onCategoryLoaded(catRequest.getResult());
                List<IdProvider> items = r.getData();
                List<ViewItem> renderItems = new ArrayList<>();
                for (IdProvider item : items) {
                    renderItems.add(itemsAdapter.toViewItem(ItemFactory.wrapItem(layout.profileId, getCategory(), item)));
                }
                // Zero items shows the empty view, but the empty list is still submitted, so rows
                // from an earlier load are replaced.
                emptyView.update(items.size() == 0, getCategory(), null, null, getTitleText());
                submitItems(renderItems);
            } else if (r.isNetworkIssue()) {
                refreshAlerts();
            }
            // Runs on every outcome, including failures that are not network issues, so the
            // refresh indicator never stays on.
            stopRefreshing();
        });

        // This runs as soon as the request is started, not when it completes. It mirrors the
        // cancel in onRefresh.
        if (getCategory().getSegue().hasAlerts()) {
            TaskScheduler.schedule(TaskScheduler.TaskType.AppAlertsTask, getListener());
        }
    }

    @Override
    public String createTitle() {
        // Appending the category id gives each category its own title.
        return "ITEMS_CAROUSEL_" + getCategory().getId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected ItemBinder getItemsAdapter() {
        return itemsAdapter;
    }
}
