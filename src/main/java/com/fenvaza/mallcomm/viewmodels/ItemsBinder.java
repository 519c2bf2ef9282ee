package com.fenvaza.mallcomm.viewmodels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.k0.c.TabsViewModel;
import com.fenvaza.mallcomm.k0.d.DataBindingItemViewHolder;
import com.fenvaza.mallcomm.k0.d.ItemAdapter;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemViewHolder;
import com.fenvaza.mallcomm.k0.d.ViewItem;
import com.fenvaza.mallcomm.ordering.viewmodel.DeliveryOptionsViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.DiscountCodeViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.DisputeItem;
import com.fenvaza.mallcomm.ordering.viewmodel.InfoActionItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderHeaderItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderNoteItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderSummaryItem;
import com.fenvaza.mallcomm.ordering.viewmodel.SimpleActionItem;
import com.fenvaza.mallcomm.ordering.viewmodel.TextActionItem;
import com.fenvaza.mallcomm.util.IdCounter;
import com.fenvaza.mallcomm.util.IdProvider;
import com.mallcommapp.savills.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The row factory of the app's lists. A payload becomes a ViewItem whose type is the layout that
 * draws it (the one listed for its class or its nearest listed superclass) and whose flags are its
 * id; the layout is inflated through its binding, which the view holder hands the payload, this
 * binder, the position and the lifecycle owner. A row type joins with one line in the static block,
 * or registers its layout from its own static block.
 */
public class ItemsBinder extends ItemBinder {
    /**
     * Keyed by exact class. layoutFor walks up superclasses, so a subclass takes its nearest
     * listed ancestor's layout.
     */
    private static final Map<Class<?>, Integer> LAYOUTS = new HashMap<>();
    static {
        LAYOUTS.put(TabsViewModel.class, R.layout.item_tabs);
        LAYOUTS.put(StoreTileItem.class, R.layout.item_tiles);
        // Single tiles and tile pairs share one layout.
        LAYOUTS.put(StoreTilePairItem.class, R.layout.item_tiles);
        for (Class<?> row : new Class<?>[]{DeliveryOptionsViewModel.class, DiscountCodeViewModel.class, OrderSummaryItem.class,
                SimpleActionItem.class, TextActionItem.class, InfoActionItem.class, OrderNoteItem.class, DisputeItem.class, OrderHeaderItem.class})
            LAYOUTS.put(row, R.layout.item_checkout_row);
    }

    public static void register(Class<?> type, int layout) {
        // Registering a class again replaces its earlier layout.
        LAYOUTS.put(type, layout);
    }

    /** Ids for the items that a feed parses, shared by every load of this list. */
    private final IdCounter idCounter = new IdCounter();

    public IdCounter getIdCounter() {
        return idCounter;
    }

    public ViewItem toViewItem(IdProvider item) {
        return toItem(item);
    }

    @Override
    public ViewItem toItem(Object payload) {
        // Payloads that are not IdProviders all get id 0.
        int id = payload instanceof IdProvider ? ((IdProvider) payload).getId() : 0;
        return new ViewItem(layoutFor(payload), id, payload);
    }

    /** Labels (filter choices, switches, plain texts) and anything unlisted are drawn as a label row. */
    static int layoutFor(Object payload) {
        // Only superclasses are searched, never interfaces. For example, EventModel is unlisted,
        // so it takes ListItemModel's item_web_content.
        for (Class<?> type = payload.getClass(); type != null; type = type.getSuperclass()) {
            Integer layout = LAYOUTS.get(type);
            if (layout != null)
                return layout;
        }
        return R.layout.item_label;
    }

    @Override
    public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is the layout id that toItem chose, so it is inflated directly.
        return new DataBindingItemViewHolder(DataBindingUtil.inflate(inflater, viewType, parent, false));
    }

    @Override
    public void attach(Context context, RecyclerView recyclerView, ItemAdapter adapter) {
    }
}
