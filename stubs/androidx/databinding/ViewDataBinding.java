/*
 * Replacement for androidx.databinding (databinding-runtime, not served here): the base of the app's
 * generated bindings. It maps an inflated layout's views into the binding's slots by the tags the
 * layout carries ("layout/NAME_0" on the root, "binding_N" on bound views), by id, and binds
 * included layouts; it observes the LiveData that a binding registers, with its lifecycle owner,
 * and rebinds on the main thread after a change.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public abstract class ViewDataBinding {
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final View mRoot;
    private final LiveDataListener[] mLocalFieldObservers;
    private final Runnable mRebindRunnable = this::rebindNow;
    private final LifecycleEventObserver mOnStartListener = (source, event) -> {
        if (event == Lifecycle.Event.ON_START)
            executePendingBindings();
    };
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;
    private ViewDataBinding mContainingBinding;
    private LifecycleOwner mLifecycleOwner;

    /**
     * The component is ignored, unlike the library, which keeps it for the binding.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mLocalFieldObservers = new LiveDataListener[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** The bindings call this after a setter; the app registers no property callbacks, so no one is told. */
    public void notifyPropertyChanged(int fieldId) {
    }

    protected void setRootTag(View view) {
        // Unlike the library, which tags the root under R.id.dataBinding, this replaces the view's
        // plain tag, so the root's "layout/..." tag is gone after binding.
        view.setTag(this);
    }

    /** An included layout's binding: its rebinds run through this one. */
    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null)
            included.mContainingBinding = this;
    }

    /**
     * Observed LiveData follow this owner, and rebinds wait until it is started (then they run).
     * With no owner, LiveData are not observed.
     */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        if (mLifecycleOwner == lifecycleOwner)
            return;
        if (mLifecycleOwner != null)
            mLifecycleOwner.getLifecycle().removeObserver(mOnStartListener);
        mLifecycleOwner = lifecycleOwner;
        if (lifecycleOwner != null)
            lifecycleOwner.getLifecycle().addObserver(mOnStartListener);
        for (LiveDataListener listener : mLocalFieldObservers)
            if (listener != null)
                listener.observe(lifecycleOwner);
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    /** Runs the pending bindings now, from the outermost binding down through its included ones. */
    public void executePendingBindings() {
        if (mContainingBinding != null)
            mContainingBinding.executePendingBindings();
        else
            executeBindingsInternal();
    }

    private void executeBindingsInternal() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings())
            return;
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    /** Posts one rebind to the main thread, unless the lifecycle owner is not started yet. */
    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        if (mLifecycleOwner != null && !mLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            return;
        synchronized (this) {
            if (mPendingRebind)
                return;
            mPendingRebind = true;
        }
        // The library waits for the next frame through Choreographer. Here the rebind is a plain
        // main-looper post, run by idling the looper.
        mUiHandler.post(mRebindRunnable);
    }

    private void rebindNow() {
        synchronized (this) {
            mPendingRebind = false;
        }
        executePendingBindings();
    }

    /** Watches {@code observable} in local field slot {@code localFieldId}; returns true if the slot changed. */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> observable) {
        LiveDataListener listener = mLocalFieldObservers[localFieldId];
        if (listener != null && listener.data == observable)
            return false;
        if (listener != null)
            listener.observe(null);
        mLocalFieldObservers[localFieldId] = observable == null ? null : new LiveDataListener(localFieldId, observable);
        if (observable != null)
            mLocalFieldObservers[localFieldId].observe(mLifecycleOwner);
        return true;
    }

    /**
     * An inner class, so an observed LiveData holds the binding strongly, unlike the library's
     * weak listeners.
     */
    private class LiveDataListener implements Observer<Object> {
        final int localFieldId;
        final LiveData<?> data;

        LiveDataListener(int localFieldId, LiveData<?> data) {
            this.localFieldId = localFieldId;
            this.data = data;
        }

        void observe(LifecycleOwner owner) {
            data.removeObserver(this);
            if (owner != null)
                data.observe(owner, this);
        }

        @Override
        public void onChanged(Object value) {
            if (onFieldChange(localFieldId, data, 0))
                requestRebind();
        }
    }

    /**
     * Fills a binding's slots from its inflated layout: the root tagged "layout/NAME_0" goes to slot
     * 0, a view tagged "binding_N" to slot N, a view with an id to the slot {@code viewsWithIds} gives
     * it, and a child that is one of the {@code includes} of its parent's slot gets its own binding.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent component, View view, Object[] bindings,
                                    IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        String tag = view.getTag() instanceof String ? (String) view.getTag() : "";
        int slot = -1;
        if (isRoot && tag.startsWith("layout"))
            slot = Integer.parseInt(tag.substring(tag.lastIndexOf('_') + 1));
        else if (tag.startsWith("binding_"))
            slot = Integer.parseInt(tag.substring("binding_".length()));
        int index = slot >= 0 || viewsWithIds == null ? slot : viewsWithIds.get(view.getId(), -1);
        if (index >= 0 && bindings[index] == null)
            bindings[index] = view;
        if (!(view instanceof ViewGroup))
            return;
        ViewGroup group = (ViewGroup) view;
        int nextInclude = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int include = slot >= 0 && includes != null ? includes.find(slot, child.getTag(), nextInclude) : -1;
            if (include >= 0) {
                nextInclude = include + 1;
                bindings[includes.indexes[slot][include]] = DataBindingUtil.bind(component, child, includes.layoutIds[slot][include]);
            } else {
                mapBindings(component, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    /** The layouts included in each bound view (by slot): their names, slots and layout ids. */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }

        /** Which include of {@code slot}, from {@code from} on, a child tagged "layout/NAME_0" is. */
        int find(int slot, Object childTag, int from) {
            if (layouts[slot] == null || !(childTag instanceof String) || !((String) childTag).startsWith("layout/"))
                return -1;
            String tag = (String) childTag;
            String name = tag.substring(tag.indexOf('/') + 1, tag.lastIndexOf('_'));
            for (int i = from; i < layouts[slot].length; i++)
                if (layouts[slot][i].equals(name))
                    return i;
            return -1;
        }
    }
}
