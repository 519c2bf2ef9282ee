/*
 * Shows the app notifications stream as a list. The category does not come from the arguments:
 * newInstance stores only a title, and restoreArgs sets the category from the app_notifications
 * flag, so getCategory depends on restoreArgs having run. A long refresh asks StreamManager to
 * refresh the streams for the current layout. Its callback rebuilds the list through a
 * FeedViewModel that shares the fragment's single ItemsBinder, the same binder that
 * createViewFactory returns.
 */
package com.fenvaza.mallcomm.streams;

import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.api.managers.StreamManager;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.responses.Changes;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.tasks.TaskScheduler;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.viewmodels.FeedViewModel;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;

public class NotificationsListFragment
        extends BaseListFragment
{
    private final ItemsBinder binder = new ItemsBinder();
    
    public static NotificationsListFragment newInstance(String title)
    {
        NotificationsListFragment fragment = new NotificationsListFragment();
        Bundle args = ItemFragment.newArgs(null, title);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onLongRefresh()
    {
        showRefreshing();
        searchController.resetOpenState();

        final ItemLayout layout = AppState.getInstance().getCurrentLayout();
        // The request is asynchronous, so everything in the callback runs after onLongRefresh has
        // returned. stopRefreshing runs on every outcome, including failures that are not network
        // issues.
        StreamManager.getInstance().refreshStreams(layout, getCategory()).executeAsyncWithCallback((result) -> {
            if (result.isSuccess() && result.getData() != null) {
                Changes changes = result.getData();

                FeedViewModel fb = new FeedViewModel(this, binder);
                fb.refresh();

                // The profile id is read from currentLayout at callback time, not from the layout
                // captured before the request.
                int profileId = AppState.getInstance().getCurrentLayout().profileId;
                // Only active items are added and counted, so a response whose items are all
                // inactive shows the empty state just as an empty response does.
                int count = 0;
                for (StreamItem item : changes.getItems()) {
                    if (item.isActive()) {
                        fb.addStream(profileId, getCategory(), item);
                        ++count;
                    }
                }
                emptyState.update(count == 0, getCategory(), null, null, getTitleText());
                fb.clearFilters();

            } else if (result.isNetworkIssue()) {
                refreshAlerts();
            }

            stopRefreshing();
        });

        // This runs as soon as the request has been started, not after its callback, so the alerts
        // task is scheduled even when the refresh fails.
        if (getCategory().getSegue().hasAppAlerts())
            TaskScheduler.schedule(TaskScheduler.TaskType.AppAlertsTask, getActivity());
    }

    @Override
    protected ItemBinder createViewFactory()
    {
        return binder;
    }

    @Override
    public String createTitle()
    {
        return "STREAMS_NOTICATIONS_LIST_" + getCategory().getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void restoreArgs(Bundle arguments)
    {
        super.restoreArgs(arguments);

        setCategory(ItemFlags.app_notifications.getCategory(requireContext()));
    }
}
