/*
 * Builds the favourites list from favourites stored in the local database for the current profile,
 * loading each one's store or stream item and grouping the results under headings. onLongRefresh
 * runs a TaskRunner task. Its doWork resolves favourites into a FavouritesGrouper, and its
 * onFinish turns the groups into header and item rows on a fresh FeedViewModel and updates the
 * empty state. The static fetchPolicy is set to REMOTE_OFFLINE by a pull refresh and reset to
 * DEFAULT when a load finishes. Item events set needsRefresh, which triggers a reload on start or
 * resume, or a delayed reload while the list is shown.
 */
package com.fenvaza.mallcomm.streams;

import android.os.Bundle;
import android.os.Handler;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.DataBaseWithORM.DBFavourite;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.api.managers.FetchPolicy;
import com.fenvaza.mallcomm.api.managers.LocalItemManager;
import com.fenvaza.mallcomm.api.managers.StreamManager;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.TaskListener;
import com.fenvaza.mallcomm.async.TaskRunner;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.items.views.SimpleItem;
import com.fenvaza.mallcomm.feed.actions.FavouriteHandler;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.Store;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.fenvaza.mallcomm.viewmodels.FavouriteStoreItem;
import com.fenvaza.mallcomm.viewmodels.FeedViewModel;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FavouritesFragment extends BaseListFragment {
    private final ItemsBinder itemsAdapter = new ItemsBinder();
    /**
     * Static, so the value is shared by every instance. It is the policy the next load will
     * capture.
     */
    private static FetchPolicy fetchPolicy = FetchPolicy.REMOTE_OFFLINE;
    /**
     * Set by onItemEvent and cleared at the start of each onLongRefresh.
     */
    private boolean needsRefresh = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * delayed reload runs there.
     */
    private Handler handler = new Handler();
    /**
     * A single runnable instance, so removeCallbacks in onItemEvent can cancel a reload that is
     * already pending.
     */
    private Runnable refreshRunnable = () -> onLongRefresh();

    public static FavouritesFragment newInstance(String titleText) {
        FavouritesFragment fragment = new FavouritesFragment();
        fragment.setArguments(ItemFragment.newArgs(null, titleText));
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Set before calling super, so any load started from here captures REMOTE_OFFLINE when its
        // task is created.
        fetchPolicy = FetchPolicy.REMOTE_OFFLINE;
        super.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("TAB", "onResume: Favourites");
        // onLongRefresh clears the flag synchronously. If onStart has already reloaded, this check
        // is false and the list does not load twice.
        if (needsRefresh) {
            onLongRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("TAB", "onStart: Favourites");
        if (needsRefresh) {
            onLongRefresh();
        }
    }

    @Override
    public boolean isSearchable() {
        // Every query of isSearchable starts a reload before it reports true.
        onLongRefresh();
        return true;
    }

    @Override
    public void onLongRefresh() {
        final ItemLayout layout = AppState.get().getCurrentLayout();
        // Cleared before the task runs. An item event that arrives during the load sets the flag
        // again and causes a later reload.
        needsRefresh = false;
        TaskRunner.execute(new TaskListener() {

            // Each load gets its own grouper, so loads that overlap never share groups.
            private FavouritesGrouper grouper = new FavouritesGrouper();
            // Read once when the load starts, so a load that overlaps this one cannot change it.
            private final FetchPolicy policy = fetchPolicy;

            @Override
            public void onStart() {
                showRefreshing();
            }

            @Override
            public void onFinish() {
                FeedViewModel vm = new FeedViewModel(FavouritesFragment.this, itemsAdapter);
                vm.refresh();

                // The count includes header rows. A group exists only once an item is added to it,
                // so size is 0 exactly when no favourite resolved.
                int size = grouper.populateItems(layout, vm);
                emptyState.update(size == 0, getCategory(), null, MallcommApplication.getStringResource(R.string.empty_favourites), getTitleText());
                vm.clearFilters();

                stopRefreshing();
                // Reset when the load finishes; each load keeps the policy it started with.
                fetchPolicy = FetchPolicy.DEFAULT;
            }

            @Override
            public void doWork() {
                // When the policy allows a remote fetch, the local stores are refreshed first.
                // getResult waits for that refresh and discards its result before the favourites
                // are resolved.
                if (policy.allowsRemoteFetch(true)) {
                    LocalItemManager.getInstance().fetchLocalItems(layout).getResult();
                }

                List<DBFavourite> favourites = DBFavourite.listFavourites(layout.profileId, true);
                for (DBFavourite fav : favourites) {
                    // Favourites are resolved one after another inside doWork, in the order the
                    // database returns them.
                    grouper.addFavourite(layout, fav, policy);
                }
            }
        });
    }

    private class FavouritesGrouper {
        private LinkedHashMap<String, FavouriteGroup> groups = new LinkedHashMap<>();

        public void addFavourite(ItemLayout layout, DBFavourite favourite, FetchPolicy fetchPolicy) {
            // A favourite with a positive category id that the category manager no longer knows is
            // dropped. Ids of 0 or below skip this check.
            if (favourite.getCategoryId() > 0 && CategoryManager
                    .getInstance().findCategory(favourite.getCategoryId()) == null) {
                return;
            }

            // Only Local and Stream favourites add anything. Other item types add no row.
            switch (favourite.getItemType()) {
                case Local:
                    ApiResult<Store> store = LocalItemManager.getInstance().getLocalItem(layout, favourite.getItemId()).getResult();
                    if (store.isSuccess() && store.getData() != null) {
                        addLocal(favourite, store.getData());
                    }
                    break;
                case Stream:
                    // The load uses the policy captured by the task and the fragment's favourites
                    // category, not the favourite's own category.
                    ApiResult<StreamItem> item = StreamManager.getInstance().loadStream(layout, getCategory(), favourite.getItemId(), fetchPolicy).getResult();
                    // Failed loads, null items and inactive items are dropped without an error.
                    if (item.isSuccess()) {
                        StreamItem streamItem = item.getData();
                        if (streamItem != null && streamItem.isActive()) {
                            addEvent(streamItem);
                        }
                    }
                    break;
            }
        }

        private void addLocal(DBFavourite favourite, Store local) {
            Category cat = CategoryManager.getInstance().findCategory(favourite.getCategoryId());
            String key;
            String name;
            // Stores are grouped by category. For example, category 7 named "Food" gives the key
            // "locals_7" and the heading "FOOD". A missing or unnamed category falls back to
            // "locals" and "STORES".
            if (cat != null && cat.hasName()) {
                key = "locals" + "_" + cat.getId();
                name = cat.getName().toUpperCase();
            } else {
                key = "locals";
                name = "STORES";
            }

            groupFor(key, name).add(local);
        }

        private void addEvent(StreamItem event) {
            // Events are grouped by type value, under the type's list title in upper case.
            groupFor(event.type.value, event.type.getListTitle().toUpperCase()).add(event);
        }

        /**
         * The first call for a key creates the group with its title as the first element, so a
         * header always precedes its items. The LinkedHashMap keeps groups in first-seen order.
         */
        private FavouriteGroup groupFor(String key, String title) {
            FavouriteGroup group = groups.get(key);
            if (null == group) {
                group = new FavouriteGroup();
                group.add(title);
                groups.put(key, group);
            }
            return group;
        }

        /**
         * Walks the groups in insertion order. Title strings become header rows with indexes 0, 1,
         * 2 and so on, stream items go through addStream, and stores through addFilterRow. The
         * return value is the total number of rows added.
         */
        int populateItems(ItemLayout layout, FeedViewModel vm) {
            int size = 0, index = 0;
            for (FavouriteGroup group : groups.values()) {
                for (Object data : group.getItems()) {
                    if (data instanceof String) {
                        vm.addFilterRowForResult(new SimpleItem(index++, (String) data));
                        size++;
                    } else if (data instanceof StreamItem) {
                        vm.addStream(layout.profileId, getCategory(), (StreamItem) data);
                        size++;
                    } else if (data instanceof Store) {
                        Store store = (Store) data;
                        vm.addFilterRow(new FavouriteStoreItem(layout.profileId, getCategory(), store));
                        size++;
                    }
                }
            }

            return size;
        }

        class FavouriteGroup {
            /**
             * Holds the title string followed by items of mixed types. populateItems tells them
             * apart with instanceof.
             */
            private List<Object> items = new ArrayList<>();

            public void add(Object item) {
                items.add(item);
            }

            public List<Object> getItems() {
                return items;
            }
        }
    }


    @Override
    public String createTitle() {
        // The id follows "FAVOURITES_LIST" with no separator.
        return "FAVOURITES_LIST" + getCategory().getId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemEvent(FavouriteHandler handler) {
        super.onItemEvent(handler);

        // Set even when the list is hidden, so the next start or resume reloads it.
        needsRefresh = true;
        // while shown, reload shortly after the last change
        if (isShown()) {
            // Cancelling before posting means a burst of events produces one reload, 2000 ms after
            // the last event.
            this.handler.removeCallbacks(refreshRunnable);
            this.handler.postDelayed(refreshRunnable, 2000);
        }
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);
        // newInstance passes a null category, so the category always comes from
        // ItemFlags.app_favourites.
        setCategory(ItemFlags.app_favourites.getCategory(getContext()));
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsAdapter;
    }

}
