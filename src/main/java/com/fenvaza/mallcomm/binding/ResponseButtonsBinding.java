/*
 * Binds a LinearLayout holding two included response button layouts to a ConfirmationPair. The
 * pair's no item goes to the left button and its yes item to the right. setResponse sets a dirty
 * bit and requests a rebind. When the response bit or the invalidate-all bit is set,
 * executeBindings pushes both items into the includes and then runs their own pending bindings.
 * invalidateAll, hasPendingBindings and setLifecycleOwner are passed on to both includes.
 */
package com.fenvaza.mallcomm.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.viewmodels.ConfirmationPair;

public class ResponseButtonsBinding extends ResponseButtonsBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // Both includes sit directly in the root at index 0 and take slots 1 and 2 of the three.
        sIncludes.setIncludes(0, new String[] {"item_response_button", "item_response_button"},
                        new int[] {1, 2},
                        new int[] {R.layout.item_response_button,
                                R.layout.item_response_button});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;

    public ResponseButtonsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ResponseButtonsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields, matching the ids 0 and 1 that onFieldChange handles for the
        // left and right buttons.
        super(bindingComponent, root, 2
                , (ItemResponseButtonBinding) bindings[1]
                , (ItemResponseButtonBinding) bindings[2]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the invalidate-all bit 0x8 is set, and it lies inside the 0xc mask that
            // executeBindings tests.
            dirtyFlags = 0x8L;
        }
        this.leftButton.invalidateAll();
        this.rightButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A child with pending work counts as pending for this binding as well.
        if (leftButton.hasPendingBindings()) {
            return true;
        }
        if (rightButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Both includes are given the same lifecycle owner as this binding.
        leftButton.setLifecycleOwner(lifecycleOwner);
        rightButton.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 3 is accepted, and other ids return false. A value that is not a
        // ConfirmationPair throws on the cast.
        if (3 == variableId) {
            setResponse((ConfirmationPair) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setResponse(@Nullable ConfirmationPair Response) {
        this.response = Response;
        synchronized (this) {
            // 0x4 marks the response as changed.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the left button and field 1 the right. Each handler sets its own bit, 0x1 or
        // 0x2, when the child reports a whole change.
        switch (localFieldId) {
            case 0 :
                return onLeftButtonChanged((ItemResponseButtonBinding) object, fieldId);
            case 1 :
                return onRightButtonChanged((ItemResponseButtonBinding) object, fieldId);
        }
        return false;
    }
    // field id 0 means any property changed
    private boolean onLeftButtonChanged(ItemResponseButtonBinding LeftButton, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onRightButtonChanged(ItemResponseButtonBinding RightButton, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // The flags are taken and zeroed under the lock, so a setter running mid-pass leaves
            // its bit for the next pass.
            this.dirtyFlags = 0;
        }
        com.fenvaza.mallcomm.viewmodels.ConfirmationItem responseNoItem = null;
        com.fenvaza.mallcomm.viewmodels.ConfirmationPair response = this.response;
        com.fenvaza.mallcomm.viewmodels.ConfirmationItem responseYesItem = null;

        // 0xc is the response bit 0x4 plus invalidate-all 0x8. With a null response both items
        // stay null, and both buttons are given null.
        if ((dirtyFlags & 0xcL) != 0) {


            if (response != null) {
                responseNoItem = response.getNoItem();
                responseYesItem = response.getYesItem();
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // In this binding the left button always gets the no item and the right button the yes
            // item.
            this.leftButton.setItem(responseNoItem);
            this.rightButton.setItem(responseYesItem);
        }
        // The includes bind after their items are set, within the same pass.
        executeBindingsOn(leftButton);
        executeBindingsOn(rightButton);
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: left button
        0x2L: right button
        0x4L: response
        0x8L: invalidate all
    flag mapping end*/
}
