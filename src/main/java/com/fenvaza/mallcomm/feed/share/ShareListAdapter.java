package com.fenvaza.mallcomm.feed.share;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.model.Category;

/**
 * A pager over the items of a list (a category's records, or stores): each page is the detail
 * screen that the item source makes for its item, and it opens on the selected item. The page on
 * show is the current host of the item actions.
 */
public class ShareListAdapter extends MallcommFragment {

    /**
     * Positions run from 0 to getCount() - 1. A selected position below 0 opens the first page.
     */
    public interface ItemSource {
        int getSelectedPosition();

        ItemFragment getFragment(int position);

        int getCount();
    }

    /**
     * The last page created for each position. The pager may create a page again, and then the
     * newer one replaces the older.
     */
    private final SparseArray<ItemFragment> pages = new SparseArray<>();
    private ItemSource source;
    private ViewPager2 pager;

    public static ShareListAdapter newInstance(Category category, String title, ItemSource source) {
        ShareListAdapter fragment = new ShareListAdapter();
        fragment.setArguments(ItemFragment.newArgs(category, title));
        fragment.setTitle(title);
        // The source is not kept in the arguments; it lives only on this instance.
        fragment.source = source;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager2(inflater.getContext());
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                ItemFragment page = source.getFragment(position);
                // Each page is told this pager hosts it, so it can tell whether it is the page on
                // show.
                page.setItemListHost(ShareListAdapter.this);
                pages.put(position, page);
                return page;
            }

            @Override
            public int getItemCount() {
                // With no source the pager shows no pages.
                return source == null ? 0 : source.getCount();
            }
        });
        if (source != null)
            pager.setCurrentItem(Math.max(0, source.getSelectedPosition()), false);
        return pager;
    }

    public ItemFragment getCurrentFragment() {
        // Null before the view exists, or while the current position's page has not been created
        // yet.
        return pager == null ? null : pages.get(pager.getCurrentItem());
    }
}
