/*
 * Abstract data-binding base for a web page layout bound to a WebViewModel.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.viewmodels.WebViewModel;
import com.fenvaza.mallcomm.views.NoHorizontallScrollWebView;

public abstract class WebPageBinding extends ViewDataBinding {
    protected WebViewModel mWebViewModel;

    protected WebPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
                             NoHorizontallScrollWebView webView, ProgressBar webViewProgress) {
        // The web view and progress bar arguments are not stored; only the component, root and
        // field count reach ViewDataBinding.
        super(_bindingComponent, _root, _localFieldCount);
    }
}
