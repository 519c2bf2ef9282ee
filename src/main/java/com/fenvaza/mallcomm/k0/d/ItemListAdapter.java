/*
 * Concrete item adapter backed by an AsyncListDiffer. setItems submits a new list, the diff runs
 * off the main thread, and the differ sends change notifications to this adapter, so getItem and
 * getItemCount always read the differ's current list. Two items count as the same only when their
 * stable ids agree and both carry nonzero flags; contents are compared with equals. When
 * fillParent is set, new holders are stretched to match their parent.
 */
package com.fenvaza.mallcomm.k0.d;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;

import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.util.Source;

import java.util.List;

public class ItemListAdapter extends ItemAdapter implements Source<ViewItem> {

    private static final DiffUtil.ItemCallback<ViewItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ViewItem>() {

        @Override
        public boolean areContentsTheSame(final ViewItem oldItem, final ViewItem newItem) {

            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(final ViewItem oldItem, final ViewItem newItem) {

            // Example: two items built with type 2 and flags 5 match. Items with flags 0 never
            // match, even each other, so they are removed and re-inserted rather than moved or
            // updated in place.
            return oldItem.getStableId() == newItem.getStableId() && //same item
                    oldItem.getFlags() != 0 && newItem.getFlags() != 0; //both have stable ids
        }
    };

    private AsyncListDiffer<ViewItem> differ;
    private boolean fillParent = false;

    public ItemListAdapter(Context context, LifecycleOwner owner, ItemBinder binder) {

        super(context, owner, binder);
        // The differ posts updates to this adapter, so it is created here, before any list can be
        // submitted.
        this.differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
    }

    @Override
    public ViewItem getItem(int i) {
        return this.differ.getCurrentList().get(i);
    }

    @Override
    public int getItemCount() {
        return this.differ.getCurrentList().size();
    }

    @Override
    public void subscribe(Listener<ViewItem> listener) {

        // Replays only the items shown right now, in display order; lists submitted later are not
        // delivered to this listener.
        for (ViewItem item : differ.getCurrentList()) {

            listener.onEvent(item);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);

        // Only holders created after setFillParent(true) are resized; holders that already exist
        // keep their size.
        if (fillParent) {
            viewHolder.resize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return viewHolder;
    }

    public List<ViewItem> getItems() {
        return differ.getCurrentList();
    }

    public void setItems(List<ViewItem> items) {
        // The list is diffed against the last one submitted. AsyncListDiffer ignores a
        // resubmission of the same list instance, so callers must pass a new list for changes to
        // appear.
        differ.submitList(items);
    }

    /**
     * Takes a boxed Boolean, so passing null throws when it is unboxed.
     */
    public void setFillParent(Boolean fillParent) {
        this.fillParent = fillParent;
    }
}
