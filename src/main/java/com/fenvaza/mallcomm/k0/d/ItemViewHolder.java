/*
 * Base holder for the item adapters: each subclass binds a ViewItem at a position and returns
 * itself. resize can force the item view, and its first child, to the given layout sizes.
 */
package com.fenvaza.mallcomm.k0.d;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    protected final View itemView;

    public ItemViewHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;
    }

    public abstract ItemViewHolder bind(ItemAdapter adapter, int i, ViewItem data);

    /**
     * resizes the View Group
     */
    public void resize(int width, int height) {

        // Item views that are not ViewGroups are left untouched.
        if (this.itemView instanceof ViewGroup) {
            setSize((ViewGroup) itemView, width, height);

            // resize its child
            if (((ViewGroup) itemView).getChildCount() > 0)
            {
                // Only the first child is resized, and only when it is itself a ViewGroup; deeper
                // descendants keep their layout params.
                View child = ((ViewGroup) itemView).getChildAt(0);
                if (child instanceof ViewGroup) {

                    setSize((ViewGroup) child, width, height);
                }
            }
        }
    }

    /**
     * sets the size of the ViewGroup's layoutParams height and width
     */
    public static void setSize(ViewGroup viewGroup, int width, int height) {
        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
        // Views without layout params are skipped. setLayoutParams is called again so the changed
        // size requests a new layout.
        if (params != null) {

            params.width = width;
            params.height = height;
            viewGroup.setLayoutParams(params);
        }
    }
}
