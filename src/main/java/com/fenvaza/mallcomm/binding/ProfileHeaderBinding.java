/*
 * Abstract binding base for a header made of a WebImageView, a ToggleImageView and three
 * CustomFontTextViews, keeping an EventTimeItem view model for subclasses. The constructor
 * forwards the component, root and observed-field count to ViewDataBinding, then stores each view
 * in a public final field. The order of the constructor arguments fixes which view becomes which
 * field, so callers must pass them as image, toggle, title, subtitle, detail.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.viewmodels.EventTimeItem;
import com.fenvaza.mallcomm.views.CustomFontTextView;
import com.fenvaza.mallcomm.views.ToggleImageView;
import com.fenvaza.mallcomm.views.WebImageView;

public abstract class ProfileHeaderBinding extends ViewDataBinding {
    protected EventTimeItem viewModel;
    @NonNull
    public final WebImageView imageView;
    @NonNull
    public final ToggleImageView toggleView;
    @NonNull
    public final CustomFontTextView titleView;
    @NonNull
    public final CustomFontTextView subtitleView;
    @NonNull
    public final CustomFontTextView detailView;

    protected ProfileHeaderBinding(Object bindingComponent, View root, int localFieldCount
            ,WebImageView imageView
            ,ToggleImageView toggleView
            ,CustomFontTextView titleView
            ,CustomFontTextView subtitleView
            ,CustomFontTextView detailView
            ) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.toggleView = toggleView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
    }
}
