/*
 * Binds a FrameLayout row holding a WebImageView and two CustomFontTextViews to an item view
 * model, filling in an image URL, a title and a description. setItem stores the item, ORs bit 0x2
 * and requests a rebind. executeBindings later takes and clears the flags under the lock. When the
 * item bit or the invalidate-all bit is set (mask 0xa), it reads the three values and pushes them
 * through WebImageView.bindImageUrl and TextViewBindingAdapter.setText.
 */
package com.fenvaza.mallcomm.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.fenvaza.mallcomm.ordering.viewmodel.ProductDetailViewModel;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.views.CustomFontTextView;
import com.fenvaza.mallcomm.views.WebImageView;

public class ImageTextBinding extends ImageTextBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    private final CustomFontTextView titleView;
    @NonNull
    private final CustomFontTextView subtitleView;

    public ImageTextBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots are mapped: 0 is the root FrameLayout, 1 is the image view handed to
        // ImageTextBase, 2 is the title and 3 is the subtitle.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ImageTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (WebImageView) bindings[1]
        );
        this.imageView.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView = (CustomFontTextView) bindings[2];
        this.titleView.setTag(null);
        this.subtitleView = (CustomFontTextView) bindings[3];
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. Right after construction the field holds all ones, and
            // this leaves only the invalidate-all bit 0x8, which the 0xa mask in executeBindings
            // still catches.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 10, 3 and 5 route to index, item and listener, and any other id returns false. A
        // value of the wrong type throws on the cast, and a null value for id 10 throws a
        // NullPointerException when unboxed to int.
        if (10 == variableId) {
            setIndex((int) variable);
        } else if (3 == variableId) {
            setItem((ProductDetailViewModel) variable);
        } else if (5 == variableId) {
            setListener((ItemBinder) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setIndex(int Index) {
        // not bound in this layout
    }

    public void setItem(@Nullable ProductDetailViewModel Item) {
        this.item = Item;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Listeners are notified under id 3, the same id setVariable uses for the item.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setListener(@Nullable ItemBinder Listener) {
        // not bound in this layout
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // The flags are copied and zeroed in one locked step, so a setter that runs during
            // this pass sets fresh bits for the next pass instead of having them wiped.
            this.dirtyFlags = 0;
        }
        String itemImageUrl = null;
        com.fenvaza.mallcomm.ordering.viewmodel.ProductItemViewModel item = this.item;
        java.lang.String itemTitle = null;
        java.lang.String itemDescription = null;

        if ((dirtyFlags & 0xaL) != 0) {


            // Example: after setItem alone the flags are 0x2, and 0x2 & 0xa is nonzero, so this
            // block runs. With a null item all three values stay null and are still written below,
            // which clears the image and both texts.
            if (item != null) {
                itemImageUrl = item.getImageUrl();
                itemTitle = item.getTitle();
                itemDescription = item.getDescription();
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            WebImageView.bindImageUrl(this.imageView, itemImageUrl);
            TextViewBindingAdapter.setText(this.titleView, itemTitle);
            TextViewBindingAdapter.setText(this.subtitleView, itemDescription);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x2L: item
        0x8L: invalidate all
    flag mapping end*/
}
