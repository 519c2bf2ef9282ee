/*
 * Shows one notification entry at a time on a tile, cycling through the list held by the tile's
 * NotificationsAction. showPage is the one place that picks the page, fills the two entry texts
 * and schedules the next turn through the turnPage runnable. pause cancels that turn, and resume
 * restarts paging from the current page. refresh fetches the notifications category from the
 * server, stores up to the action's count of active items back on the action, and redraws from the
 * first entry. setMallcommFragment must be called before refresh, which uses the fragment for its
 * spinner.
 */
package com.fenvaza.mallcomm.MainFragments.DashboardPlusFragment.Views;

import android.content.Context;

import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.dashboard.DashboardAction;
import com.fenvaza.mallcomm.dashboard.DashboardEntry;
import com.fenvaza.mallcomm.dashboard.DashboardItem;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;
import com.mallcommapp.savills.R;

import java.util.ArrayList;

/**
 * A tile that shows the latest notifications (the active items of the notifications category), up
 * to the action's count, turning to the next one after the action's delay while it is resumed.
 */
public class NotificationsView extends DashboardItemView {
    private MallcommFragment fragment;
    /**
     * Index of the entry on screen; it is kept across pause so that resume continues from the same
     * entry.
     */
    private int page;
    /**
     * Only while this is true does showPage schedule a turn. It starts false, so a freshly bound
     * tile does not page until resume.
     */
    private boolean paging;
    private final Runnable turnPage = () -> showPage(page + 1);

    public NotificationsView(Context context) {
        super(context);
    }

    public void setMallcommFragment(MallcommFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_plus_view_notifications;
    }

    private DashboardAction.NotificationsAction action() {
        return (DashboardAction.NotificationsAction) getDashboardItem().getAction();
    }

    @Override
    protected void bind(DashboardItem item) {
        text(R.id.dashboardTitle, item.getTitle());
        showPage(0);
    }

    /** Loads the notifications again; the fragment shows its spinner meanwhile. */
    @Override
    public void refresh() {
        // When no category has the notifications segue, the method returns without a spinner or a
        // request.
        Category category = CategoryManager.getInstance().getCategory(c -> c.getSegue() == ItemFlags.app_notifications);
        if (category == null) {
            return;
        }
        fragment.showRefreshing();
        Api.StreamRemote.fetchByCategory(category.categoryId, 0).executeAsyncWithCallback(result -> {
            if (result.isSuccess() && result.getData() != null) {
                ArrayList<DashboardEntry> entries = new ArrayList<>();
                for (StreamItem item : result.getData().getItems()) {
                    // Active items are taken in server order until the action's count is reached;
                    // any further items are skipped.
                    if (item.isActive() && entries.size() < action().getCount()) {
                        entries.add(new DashboardEntry(item));
                    }
                }
                action().setItems(entries);
                showPage(0);
            }
            // The spinner stops whether or not the fetch succeeded. On failure the previous
            // entries stay in place.
            fragment.stopRefreshing();
        });
    }

    @Override
    public void pause() {
        paging = false;
        removeCallbacks(turnPage);
    }

    @Override
    public void resume() {
        paging = true;
        showPage(page);
    }

    private void showPage(int next) {
        // Cancelling first keeps at most one turn pending, even when refresh or resume calls this
        // while a turn is already queued.
        removeCallbacks(turnPage);
        ArrayList<DashboardEntry> entries = action().getItems();
        boolean any = entries != null && !entries.isEmpty();
        // Wraps around: with 3 entries, turning from page 2 asks for 3, and 3 % 3 gives 0. With no
        // entries, page resets to 0 and both entry texts are hidden.
        page = any ? next % entries.size() : 0;
        show(text(R.id.dashboardEntryTitle, any ? entries.get(page).getTitle() : ""), any);
        show(text(R.id.dashboardEntrySubtitle, any ? entries.get(page).getSubtitle() : ""), any);
        // With a single entry, or with no delay set, no further turn is scheduled.
        if (paging && any && entries.size() > 1 && action().hasPageTurnDelay()) {
            postDelayed(turnPage, action().getPageTurnDelay());
        }
    }
}
