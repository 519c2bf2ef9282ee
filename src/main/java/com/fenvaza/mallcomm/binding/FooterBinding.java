/*
 * Abstract data-binding base for a footer layout; its constructor gives ViewDataBinding only the
 * component, root and field count, and keeps no views.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class FooterBinding extends ViewDataBinding {

    protected FooterBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout footerItem, View footerSeparator) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
