/*
 * Abstract data-binding base for a header layout bound to a SimpleItem. It exposes the title text
 * view as a public final field, so code holding the binding can read or change it directly.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.items.views.SimpleItem;
import com.fenvaza.mallcomm.views.CustomFontTextView;

public abstract class HeaderBinding extends ViewDataBinding {
    public final CustomFontTextView headerTitle;
    protected SimpleItem mHeaderView;

    protected HeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, CustomFontTextView headerTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerTitle = headerTitle;
    }
}
