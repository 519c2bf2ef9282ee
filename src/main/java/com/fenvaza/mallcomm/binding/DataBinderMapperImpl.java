/*
 * Maps a layout resource id to a factory that builds that layout's binding from its inflated root
 * view. The static block fills the table once, and register adds or replaces entries at run time.
 * getDataBinder looks the id up and returns a new binding, or null when the layout has no entry.
 */
package com.fenvaza.mallcomm.binding;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mallcommapp.savills.R;

/**
 * The app's layouts that have bindings, each with the binding class that binds it: what the data
 * binding compiler generates for the app. A layout joins with one line in the static block, or is
 * registered by the row type that it draws.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by layout id. A later put for the same id replaces the earlier factory, so register
     * can override a static entry.
     */
    private static final SparseArray<Factory> BINDINGS = new SparseArray<>();
    static {
        BINDINGS.put(R.layout.dialog_dispute_order, DisputeDialogView::new);
        BINDINGS.put(R.layout.filter_popup, FilterPopupBinding::new);
        BINDINGS.put(R.layout.item_list_details_fragment, ItemListDetailsBinding::new);
        BINDINGS.put(R.layout.item_label, ItemLabelBinding::new);
        BINDINGS.put(R.layout.item_list_view, ItemListView::new);
        BINDINGS.put(R.layout.item_tabs, ItemTabsBinding::new);
        BINDINGS.put(R.layout.item_tiles, ItemTilesBinding::new);
        BINDINGS.put(R.layout.item_stream_row_base, ItemStreamRowBaseBinding::new);
        BINDINGS.put(R.layout.search_view, SearchViewBinding::new);
        BINDINGS.put(R.layout.prelogin_form, PreloginFormBinding::new);
        BINDINGS.put(R.layout.prelogin_field_password, PreloginFieldPasswordBinding::new);
        BINDINGS.put(R.layout.prelogin_field_phone, PreloginFieldPasswordBinding::new);
        BINDINGS.put(R.layout.prelogin_field_checkbox, PreloginFieldCheckboxBinding::new);
        BINDINGS.put(R.layout.quick_share_category_button, QuickShareCategoryButtonBinding::new);
        BINDINGS.put(R.layout.dialog_shipping_address, com.fenvaza.mallcomm.databinding.DialogShippingAddressBinding::new);
        BINDINGS.put(R.layout.item_checkout_row, CheckoutRowBinding::new);
    }

    /**
     * An entry must be in place before a layout with that id is inflated through data binding,
     * because the lookup happens at inflation.
     */
    public static void register(int layoutId, Factory factory) {
        BINDINGS.put(layoutId, factory);
    }

    /**
     * The signature matches the (component, root) constructors of the binding classes, so each can
     * be registered as a constructor reference.
     */
    public interface Factory {
        ViewDataBinding create(DataBindingComponent component, View root);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layout id gives null here instead of throwing.
        Factory factory = BINDINGS.get(layoutId);
        return factory == null ? null : factory.create(component, view);
    }
}
