/*
 * Binds one or two StoreTileItem buttons from a single row value, which is either a lone tile or a
 * StoreTilePairItem. Each tile's state LiveData is observed, the left tile's in slot 0 and the
 * right tile's in slot 1. A change to either marks the row dirty and rebinds both buttons. A tap
 * walks from the button's context to the hosting BaseActivity and runs the tile's action there.
 */
package com.fenvaza.mallcomm.binding;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.menu.Tile;
import com.fenvaza.mallcomm.viewmodels.StoreTileItem;
import com.fenvaza.mallcomm.viewmodels.StoreTilePairItem;

/**
 * Binding of a row of action tiles (R.layout.item_tiles): one tile, or a pair side by side. Each
 * button shows its tile's title in the tile's colours, follows the tile's state, and performs the
 * tile's action when tapped.
 */
public class ItemTilesBinding extends ViewDataBinding {
    private final Button leftView;
    private final Button rightView;
    private StoreTileItem left;
    private StoreTileItem right;
    /**
     * One flag covers the whole row, so every pass rebinds both buttons.
     */
    private boolean dirty = true;

    public ItemTilesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 3, null, null);
        leftView = (Button) bindings[1];
        rightView = (Button) bindings[2];
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != 3)
            return false;
        // A pair fills both sides. A lone tile goes left with right set to null, and null leaves
        // both sides null. Any other type throws on the cast.
        left = variable instanceof StoreTilePairItem ? ((StoreTilePairItem) variable).left : (StoreTileItem) variable;
        right = variable instanceof StoreTilePairItem ? ((StoreTilePairItem) variable).right : null;
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Either tile's state changing makes both buttons rebind on the next pass.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        updateLiveDataRegistration(0, left == null ? null : left.state);
        updateLiveDataRegistration(1, right == null ? null : right.state);
        bindTile(leftView, left);
        bindTile(rightView, right);
    }

    private static void bindTile(Button view, StoreTileItem item) {
        // INVISIBLE rather than GONE, so an empty side still takes its space in the layout.
        view.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
        if (item == null)
            return;
        // The state value is used without a null check, so a shown tile's state must already hold
        // a Tile.
        Tile tile = item.state.getValue();
        view.setText(tile.getTitle());
        // A fully transparent colour is no colour: the button keeps its own look.
        if (Color.alpha(tile.getColours().getBackground()) != 0)
            view.setBackgroundColor(tile.getColours().getBackground());
        if (Color.alpha(tile.getColours().getText()) != 0)
            view.setTextColor(tile.getColours().getText());
        view.setOnClickListener(v -> {
            BaseActivity activity = activityOf(v.getContext());
            if (activity != null)
                item.perform(activity);
        });
    }

    private static BaseActivity activityOf(Context context) {
        // Walks down through wrapper layers. For example, a ContextThemeWrapper around the
        // activity reaches the activity after one step. A chain with no BaseActivity yields null,
        // and the tap then does nothing.
        while (context instanceof ContextWrapper && !(context instanceof BaseActivity))
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof BaseActivity ? (BaseActivity) context : null;
    }
}
