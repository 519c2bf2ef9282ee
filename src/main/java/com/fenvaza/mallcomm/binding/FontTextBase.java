package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.views.CustomFontTextView;

/**
 * Base of the binding of a single text row (its root text view).
 */
public abstract class FontTextBase extends ViewDataBinding {
    public final CustomFontTextView textView;

    /**
     * localFieldCount is the number of observed fields that the subclass registers.
     */
    protected FontTextBase(Object bindingComponent, View root, int localFieldCount, CustomFontTextView textView) {
        super(bindingComponent, root, localFieldCount);
        this.textView = textView;
    }
}
