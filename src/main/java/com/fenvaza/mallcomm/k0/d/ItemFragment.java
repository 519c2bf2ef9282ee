/*
 * Base fragment for category-driven item lists. It keeps the current Category, which starts as a
 * placeholder with id -1 until restoreArgs or onCategoryLoaded replaces it. It tracks visibility
 * from onResume to onPause and listens on the default EventBus from onStart to onDestroy for
 * action events. On resume it may report itself as the active pager page, refresh alerts for alert
 * categories, and, on the first resume with a valid category, log the segue and clear that
 * category's badge. newArgs and restoreArgs share the "categoryid" and "header_title" keys.
 */
package com.fenvaza.mallcomm.k0.d;

import android.content.Context;
import android.os.Bundle;

import com.fenvaza.mallcomm.ApiUrls;
import com.fenvaza.mallcomm.Badging.BadgeCountManager;
import com.fenvaza.mallcomm.Helpers.AlertManager;
import com.fenvaza.mallcomm.Helpers.DialogHelper;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.tasks.TaskScheduler;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.feed.actions.BaseActionHandler;
import com.fenvaza.mallcomm.feed.actions.FavouriteHandler;
import com.fenvaza.mallcomm.feed.actions.ReadStateHandler;
import com.fenvaza.mallcomm.feed.share.ShareListAdapter;
import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.util.Source;
import com.fenvaza.mallcomm.fragments.MallcommFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ItemFragment extends MallcommFragment implements Source<ViewItem> {

    /**
     * The placeholder is replaced by restoreArgs when the stored id is found, or by
     * onCategoryLoaded when given a valid result. Resume and long-refresh work is gated on
     * isValid.
     */
    private Category category = new Category(-1);
    /**
     * The pager adapter this fragment is a page of. It is null for a standalone fragment, which
     * isCurrentHost treats as current.
     */
    private ShareListAdapter itemListHost;
    /**
     * True only between onResume and onPause; BaseActionHandler events are ignored while it is
     * false.
     */
    private boolean visible = false;

    protected Context context;
    /**
     * Cleared after the first resume with a valid category, so segue logging and badge removal
     * happen once per instance.
     */
    protected boolean firstLoad = true;
    /**
     * Overwritten by createTitle in onCreate, so a name passed to the constructor lasts only until
     * then.
     */
    private String analyticsName = "ITEM_FRAGMENT";

    public ItemFragment() {
    }

    public ItemFragment(String analyticName) {

        this.analyticsName = analyticName;
    }

    /**
     * Builds the bundle that restoreArgs reads back. Each key is written only for a non-null
     * value, so restoreArgs' containsKey checks skip the missing ones.
     */
    public static Bundle newArgs(Category category, String headerTitle) {

        Bundle args = new Bundle();

        if (category != null) {
            args.putInt("categoryid", category.categoryId);
        }

        if (headerTitle != null) {

            args.putString("header_title", headerTitle);
        }

        return args;
    }

    @Override
    public String getAnalyticsName() {
        return this.analyticsName;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isRefreshAvailable() {
        return false;
    }

    @Override
    public boolean isLongRefreshAvailable() {
        return false;
    }

    @Override
    public void onResume() {

        super.onResume();

        visible = true;
        // The hook runs after visible is set, so subclasses already see the fragment as visible
        // there.
        onResumeHook();
        // A page of a pager that comes on show takes the bar.
        if (this.itemListHost != null && isCurrentHost() && getListener() != null) {
            getListener().onActiveFragmentChanged(this);
        }

        // A placeholder or invalid category still resumes but skips all category work below.
        if (this.category.isValid()) {

            // Alert categories refresh the alert list on every resume, not only the first.
            if (this.category.getSegue().isAlerts()) {
                AlertManager.getInstance().refresh();
            }

            if (this.firstLoad) {

                ApiUrls.logSegue(MallcommApplication.getAppContext(), this.category.getSegue(), this.category.categoryId);
                BadgeCountManager.getInstance().removeBadge(this.category.categoryId);
                this.firstLoad = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts until onDestroy, so onStart can run again after onStop while still
        // registered. The check avoids the exception EventBus throws on a second register.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public String getTitle() {


        String title = super.getTitle();
        // An explicit title, such as header_title from the arguments, wins; otherwise the category
        // supplies its label.
        return title == null ? this.category.getLabel(this) : title;
    }

    @Override
    public void onLongRefresh() {

        super.onLongRefresh();

        // Only valid alert categories schedule the alerts task; other fragments get just the base
        // long refresh.
        if (this.category.isValid() && this.category.getSegue().isAlerts()) {

            TaskScheduler.schedule(TaskScheduler.TaskType.AppAlertsTask, getActivity());
        }
    }

    /**
     * Its result becomes the analytics name in onCreate.
     */
    protected abstract String createTitle();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held until onDetach clears it, so it is null before attach and after detach.
        this.context = context;
    }

    public Category getCategory() {
        return this.category;
    }

    public String getTitleText() {
        // The category's icon field is tried first. getCategoryInfo's title is used only when that
        // is null, and the result is null when both are missing.
        String categoryTitle = this.category.icon;

        if (categoryTitle == null) {

            NavigationTarget info = getCategoryInfo();

            if (info != null) {
                categoryTitle = info.getTitle();
            }
        }

        return categoryTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.analyticsName = createTitle();
    }

    public boolean isCurrentHost() {

        // With no host the fragment always counts as current; otherwise it must be, by reference,
        // the host's current page.
        return this.itemListHost == null || this == this.itemListHost.getCurrentFragment();
    }

    public void setItemListHost(ShareListAdapter itemListHost) {
        this.itemListHost = itemListHost;
    }

    @Override
    public void onDestroy() {

        // Mirrors the registration in onStart; the check skips unregistering a fragment that never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    public void onResumeHook() {
    }

    public void onPauseHook() {
    }

    /**
     * Restores what newArgs wrote. An unknown category id leaves the current category in place
     * rather than clearing it.
     */
    public void restoreArgs(Bundle args) {

        if (args.containsKey("categoryid")) {

            int categoryId = args.getInt("categoryid");

            CategoryManager cm = CategoryManager.getInstance();
            Category category = cm.findCategory(categoryId);

            if (category != null) {

                this.category = category;
            }
        }

        if (args.containsKey("header_title")) {

            setTitle(args.getString("header_title"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseActionHandler action) {

        // Actions are handled only while the fragment is visible and isAdded() holds.
        if (action != null && visible && isAdded()) {

            action.handle(this);
        }
    }

    /**
     * Only a successful result carrying a non-null, valid category is applied; failures and
     * invalid data keep the current category.
     */
    protected void onCategoryLoaded(ApiResult<Category> result) {

        if (result.isSuccess()) {

            Category category = result.getData();

            if (category != null && category.isValid()) {

                setCategory(category);
            }
        }
    }

    @Override
    public void subscribe(Listener<ViewItem> listener) {

        // The listener goes to the adapter returned by createAdapter; when that is null nothing is
        // delivered.
        ItemAdapter adapter = createAdapter();
        if (adapter != null) {
            adapter.subscribe(listener);
        }
    }

    protected void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    public void refreshAlerts() {

        // Asks for confirmation first: only onConfirm starts the long refresh, and cancelling does
        // nothing.
        DialogHelper.showDialog(getContext(), new DialogHelper.Callback() {
            @Override
            public void onConfirm() {

                ItemFragment.this.onLongRefresh();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Empty hook called after a favourite action has been subscribed to the items; override it to
     * react.
     */
    public void onItemEvent(FavouriteHandler handler) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before onPauseHook, so subclasses already see the fragment as hidden there.
        visible = false;
        onPauseHook();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FavouriteHandler action) {

        // Unlike BaseActionHandler events, favourite and read-state actions are processed even
        // while the fragment is hidden. The handler is passed to subscribe as the listener for the
        // items.
        if (action != null) {

            subscribe(action);
            onItemEvent(action);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReadStateHandler action) {

        // Handled like favourites, but without the onItemEvent hook.
        if (action != null) {

            subscribe(action);
        }
    }
}
