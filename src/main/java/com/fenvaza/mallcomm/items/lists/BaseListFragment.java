/*
 * Base fragment for screens that show a scrolling list of grouped items, with an optional header
 * list above it. Each list is an ItemStore wired to a RecyclerView by a RecyclerListBinder.
 * setupRecyclers builds those binders; onCreateView calls it after binding the background, search
 * and empty-state models to the layout. If the main store is empty when the view is created,
 * onLongRefresh is called to load it; otherwise the saved scroll position is restored. Subclasses
 * supply the item binder through createViewFactory and fill the stores.
 */
package com.fenvaza.mallcomm.items.lists;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MenuAction;
import com.fenvaza.mallcomm.binding.DataBinderMapperImpl;
import com.fenvaza.mallcomm.binding.ItemListBinding;
import com.fenvaza.mallcomm.binding.ItemListBindingImpl;
import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.util.ValueListener;
import com.fenvaza.mallcomm.k0.c.Filter;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;
import com.fenvaza.mallcomm.k0.d.ItemAdapter;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.k0.d.ViewItem;
import com.fenvaza.mallcomm.items.views.EmptyStateViewModel;
import com.fenvaza.mallcomm.items.views.SearchViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseListFragment extends ItemFragment {
    static {
        // Registers the layout with the binding mapper once, when the class loads, so
        // DataBindingUtil.inflate in onCreateView can build an ItemListBinding for it.
        DataBinderMapperImpl.register(R.layout.item_list_fragment, ItemListBindingImpl::new);
    }

    public final BackgroundViewModel listModel;
    public final SearchViewModel searchController;
    public final EmptyStateViewModel emptyState;
    /**
     * Scroll state of the main list, captured in onSaveInstanceState and applied after the view is
     * rebuilt; it is held only in this field and never written to the Bundle.
     */
    Parcelable savedState;
    private RecyclerListBinder listController;
    private RecyclerListBinder headerController;
    private ItemStore items;
    private ItemStore headerItems;
    /**
     * True only while onRefresh runs its clear and reload, so code reached from onLongRefresh can
     * tell through isRefreshing that the user asked for a refresh.
     */
    private boolean refreshing;

    public BaseListFragment() {
        super();
        items = new ItemStore();
        headerItems = new ItemStore();
        searchController = new SearchViewModel(0);
        emptyState = new EmptyStateViewModel();
        savedState = null;
        refreshing = false;
        listModel = new BackgroundViewModel();
    }

    /**
     * Same as the default constructor except that the background model comes from the caller.
     */
    public BaseListFragment(BackgroundViewModel listModel, String title) {
        super(title);
        items = new ItemStore();
        headerItems = new ItemStore();
        searchController = new SearchViewModel(0);
        emptyState = new EmptyStateViewModel();
        savedState = null;
        refreshing = false;
        this.listModel = listModel;
    }

    protected abstract ItemBinder createViewFactory();

    /**
     * Replaces the main store; when the view already exists, the adapter is rebound and notified.
     * The rows of a replaced store leave the event bus.
     */
    public void setItems(ItemStore items) {
        // Rows are released only when the store actually changes, so setting the same store again
        // does not unregister rows it still shows. Before the view exists listController is null,
        // and setupRecyclers picks up the new store later.
        if (this.items != items)
            release(this.items);
        this.items = items;

        if (listController != null)
            listController.setItemSource(items);
    }

    @Override
    public void onRefresh() {
        // The flag is cleared as soon as onLongRefresh returns, so if that call loads in the
        // background the flag is already false when the data arrives.
        refreshing = true;

        // Both stores notify their adapters, so the lists empty before the reload starts.
        clearItems();

        onLongRefresh();

        refreshing = false;
    }

    protected void setupRecyclers(View root) {
        setupRefreshLayout(root);

        RecyclerView headerRecyclerView = root.findViewById(R.id.recycler_view_header);
        if (headerRecyclerView != null) {
            // createViewFactory is called once for each list found in the layout.
            headerController = new RecyclerListBinder(context, getViewLifecycleOwner(), headerRecyclerView, createViewFactory(), headerItems);
        }

        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);

        if (recyclerView != null) {
            listController = new RecyclerListBinder(context, getViewLifecycleOwner(), recyclerView, createViewFactory(), items);
        }

        // A store that still holds items when the view is rebuilt is reused rather than reloaded.
        if (items.getCount() == 0) {
            onLongRefresh();
        } else {
            if (savedState != null) {
                // Restore the scroll position once the list has been laid out again
                root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listController != null) {
                            listController.getLayoutManager().onRestoreInstanceState(savedState);
                        }
                    }
                }, 300);
            }
        }
    }

    public void showFilterPopup(ItemGroup source, ValueListener<Boolean> callback) {
        // The popup anchors on a row of the header list, so nothing happens when the layout has no
        // header recycler.
        if (headerController != null)
            headerController.showPopupAt(source, callback);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.listController != null) {
            this.savedState = listController.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void handleAction(MenuAction.MenuActionType action) {
        switch (action) {
            case Search:
                this.searchController.toggleOpen();
                break;
            default:
                super.handleAction(action);
                break;
        }
    }

    @Override
    public boolean isActionEnabled(MenuAction.MenuActionType action) {
        switch (action) {
            case Search:
                // The Search action reports enabled while the search view is expanded.
                return searchController.getExpanded();
            default:
                return super.isActionEnabled(action);
        }
    }

    /** The search of the list on show is offered on the bar once the list has one. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchViewModel search) {
        // The bus delivers every posted SearchViewModel. The listener is told only when the model
        // is this fragment's own controller and this fragment is the active screen.
        if (search == searchController && getListener() != null && getListener().getActiveScreen() == this)
            getListener().onActiveFragmentChanged(this);
    }

    @Override
    public boolean isRefreshAvailable() {
        return true;
    }

    @Override
    public boolean isLongRefreshAvailable() {

        return true;
    }

    @Override
    public ItemAdapter createAdapter() {
        // Null until setupRecyclers has found a main RecyclerView.
        return listController != null ? listController.getAdapter() : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // When arguments are present they go to restoreArgs before any view is created.
            restoreArgs(args);
        }
    }

    /**
     * The event bus holds the rows that registered themselves, so the rows of a closed screen
     * leave it here.
     */
    @Override
    public void onDestroy() {
        release(items);
        super.onDestroy();
    }

    /**
     * Walks the rows through store.subscribe, which visits each group's currently visible items.
     * Every payload found registered on the default bus is unregistered.
     */
    private static void release(ItemStore store) {
        store.subscribe(item -> {
            Object row = item.getPayload();
            if (EventBus.getDefault().isRegistered(row))
                EventBus.getDefault().unregister(row);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ItemListBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_list_fragment, container, false);

        final View root = binding.getRoot();
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setListModel(this.listModel);
        binding.setSearchModel(this.searchController);
        binding.setEmptyStateModel(this.emptyState);

        setupRecyclers(root);

        return root;
    }

    @Override
    public void subscribe(Listener<ViewItem> listener) {
        // The header adapter's rows go to the listener first, then the superclass adds its own.
        ItemListAdapter headerAdapter = null;

        if(headerController != null)
            headerAdapter = headerController.getAdapter();

        if (headerAdapter != null)
            headerAdapter.subscribe(listener);

        super.subscribe(listener);
    }

    public void clearItems() {
        headerItems.clear();
        items.clear();
    }

    public int applyFilter(Filter filter) {
        // The count returned counts a collapsed group as at most 1, so it can be smaller than the
        // number of matching items.
        items.filterGroups(filter);
        return items.getCount();
    }

    protected boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Replaces the footer stub in the given view with the given layout. A null view, or a view
     * without the stub, does nothing. A ViewStub can be inflated only once.
     */
    protected void inflateFooter(View view, @LayoutRes int layout, ViewStub.OnInflateListener onInflateListener) {
        if (view == null)
            return;

        ViewStub stub = view.findViewById(R.id.floating_footer);

        if (stub != null) {
            stub.setLayoutResource(layout);

            stub.setOnInflateListener((inflatedStub, inflateView) -> {
                if (onInflateListener != null)
                    onInflateListener.onInflate(inflatedStub, inflateView);
            });

            stub.inflate();
        }
    }

    public void setHeaderItems(ItemStore items) {
        // The header store is swapped and, when the header list exists, rebound straight away.
        this.headerItems = items;

        if (headerController != null)
            headerController.setItemSource(items);
    }
}
