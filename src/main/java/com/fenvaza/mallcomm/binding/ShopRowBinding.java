/*
 * Draws one shop row from whatever view model it is given, choosing a branch by the item's runtime
 * type in bindItem. Each branch picks the texts, an optional check state, the tap, minus, plus and
 * remove actions, and the LiveData to watch. The shared tail then writes these to the views and
 * hides each text or button that has nothing. The LiveData are registered as local fields, so a
 * change to any of them makes RowBinding rebind, and bindItem runs again for the same item.
 */
package com.fenvaza.mallcomm.binding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import com.fenvaza.mallcomm.ordering.viewmodel.AddressViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.BasketCountViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.CartItemViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderItemViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderProductModel;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderSummaryItemViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.PaymentConfirmViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.ProductCartItemViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.ProductItemViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.ProductSelectItem;
import com.fenvaza.mallcomm.ordering.viewmodel.ShippingFieldViewModel;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.mallcommapp.savills.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Binding of a shop row (R.layout.item_shop_row), the row of the menu, product and basket screens:
 * a title (checked when it is a chosen option) and a detail, a value at the end, a count between
 * minus and plus buttons, and a remove button, each shown when the row has it. A tap on the row
 * runs the row's action.
 */
public class ShopRowBinding extends RowBinding<Object> {
    private final CheckedTextView titleView;
    private final TextView detailView, quantityView, valueView;
    private final View minusButton, plusButton, removeButton;
    /**
     * The title's colours as inflated, restored at the start of every bind, so a shipping row's
     * own colour doesn't stay when the view is reused for another item.
     */
    private final ColorStateList titleColours;

    /** These row types are drawn as shop rows. */
    public static void register(Class<?>... rowTypes) {
        // The layout's factory is registered once per call, however many row types are passed;
        // each type is then mapped to the same layout.
        DataBinderMapperImpl.register(R.layout.item_shop_row, ShopRowBinding::new);
        for (Class<?> type : rowTypes)
            ItemsBinder.register(type, R.layout.item_shop_row);
    }

    public ShopRowBinding(DataBindingComponent bindingComponent, View root) {
        // Five local field slots, one for each LiveData a row can watch; the most any branch adds
        // is five, for the totals.
        super(bindingComponent, root, 5, Object.class);
        // mapBindings fills eight slots from the root's tagged views; slots 1 to 7 hold the row's
        // views.
        Object[] views = mapBindings(bindingComponent, root, 8, null, null);
        titleView = (CheckedTextView) views[1];
        detailView = (TextView) views[2];
        minusButton = (View) views[3];
        quantityView = (TextView) views[4];
        plusButton = (View) views[5];
        valueView = (TextView) views[6];
        removeButton = (View) views[7];
        titleColours = titleView.getTextColors();
        setRootTag(root);
    }

    @Override
    protected void bindItem() {
        Context context = getRoot().getContext();
        // Null means absent: the tail hides a text or button whose value stays null.
        CharSequence title = null, detail = null, value = null, quantity = null;
        LiveData<Boolean> checked = null;
        Runnable tap = null, less = null, more = null, drop = null;
        List<LiveData<?>> watched = new ArrayList<>();
        titleView.setTextColor(titleColours);
        // The checks run in order and the first match wins. An item of none of these types leaves
        // everything null, so the row shows an empty title and nothing else.
        if (item instanceof ShippingFieldViewModel) {
            ShippingFieldViewModel node = (ShippingFieldViewModel) item;
            title = node.getLabel();
            detail = node.getValue();
            titleView.setTextColor(node.getColor());
            tap = node::openNode;
        } else if (item instanceof OrderSummaryItemViewModel) {
            OrderSummaryItemViewModel order = (OrderSummaryItemViewModel) item;
            title = context.getString(R.string.shop_add_to_basket);
            // The text is read now and its LiveData is watched, so a new total rebinds the row and
            // reads it again.
            value = order.getTotalLabel().getValue();
            watched.add(order.getTotalLabel());
            tap = order::openOrder;
        } else if (item instanceof ProductItemViewModel) {
            ProductItemViewModel product = (ProductItemViewModel) item;
            title = product.getTitle();
            detail = product.getDescription();
            value = product.getPriceText();
            tap = product::openProduct;
        } else if (item instanceof BasketCountViewModel) {
            BasketCountViewModel basket = (BasketCountViewModel) item;
            title = context.getString(R.string.shop_view_basket);
            quantity = basket.getCountLabel().getValue();
            value = basket.getTotalLabel().getValue();
            watched.addAll(Arrays.asList(basket.getCountLabel(), basket.getTotalLabel()));
            // Tapping sets the basket as the value of the context's screen.
            tap = () -> basket.getContext().getScreen().setValue(basket.getBasket());
        } else if (item instanceof OrderProductModel) {
            title = ((OrderProductModel) item).getProductName();
        } else if (item instanceof OrderItemViewModel) {
            title = ((OrderItemViewModel) item).getProductName();
        } else if (item instanceof ProductSelectItem) {
            ProductSelectItem option = (ProductSelectItem) item;
            title = option.getProductName();
            value = option.getPriceText().getValue();
            // Only option rows show a radio mark. Its state comes from this LiveData, which is
            // also watched, so a new selection checks the row again.
            checked = option.getSelected();
            watched.addAll(Arrays.asList(option.getPriceText(), checked));
            tap = option::select;
        } else if (item instanceof ProductCartItemViewModel) {
            ProductCartItemViewModel addon = (ProductCartItemViewModel) item;
            title = addon.getProductName();
            value = addon.getPriceLabel().getValue();
            quantity = addon.getQuantityLabel().getValue();
            watched.addAll(Arrays.asList(addon.getPriceLabel(), addon.getQuantityLabel()));
            less = addon::removeItem;
            more = addon::addItem;
        } else if (item instanceof CartItemViewModel) {
            CartItemViewModel line = (CartItemViewModel) item;
            title = line.getTitle();
            detail = line.getSubtitle();
            quantity = line.getQuantityLive().getValue();
            value = line.getLinePriceLive().getValue();
            watched.addAll(Arrays.asList(line.getQuantityLive(), line.getLinePriceLive()));
            less = line::decreaseQuantity;
            more = line::increaseQuantity;
            drop = line::removeItem;
        } else if (item instanceof AddressViewModel) {
            AddressViewModel totals = (AddressViewModel) item;
            title = context.getString(R.string.shop_totals);
            // Subtotal, discount, tax, admin fee tax and total each become one line of the value,
            // in this order. String.valueOf turns a LiveData with no value yet into the text
            // "null".
            watched.addAll(Arrays.asList(totals.getSubtotalLive(), totals.getDiscountLive(), totals.getTaxLive(),
                    totals.getAdminFeeTaxLive(), totals.getTotalLive()));
            List<String> values = new ArrayList<>();
            for (LiveData<?> line : watched)
                values.add(String.valueOf(line.getValue()));
            value = String.join("\n", values);
        } else if (item instanceof PaymentConfirmViewModel) {
            title = context.getString(R.string.shop_checkout);
            tap = ((PaymentConfirmViewModel) item)::confirm;
        }
        // All five slots are set on every bind, and unused slots get null. This drops observers
        // left from an earlier item; for example, when a reused view goes from a cart line, which
        // watches two LiveData, to a product, which watches none.
        for (int i = 0; i < 5; i++)
            updateLiveDataRegistration(i, i < watched.size() ? watched.get(i) : null);

        titleView.setText(title);
        // The radio drawable is set or removed on every bind, since one view can be reused for
        // rows with and without a choice.
        titleView.setCheckMarkDrawable(checked == null ? null : context.getDrawable(android.R.drawable.btn_radio));
        // A null or false value leaves the mark unchecked.
        titleView.setChecked(checked != null && Boolean.TRUE.equals(checked.getValue()));
        show(detailView, detail);
        show(valueView, value);
        show(quantityView, quantity);
        bind(minusButton, less);
        bind(plusButton, more);
        bind(removeButton, drop);
        // Copied into a local because tap is reassigned in the branches, and a lambda can only
        // capture an effectively final variable.
        Runnable action = tap;
        getRoot().setOnClickListener(action == null ? null : v -> action.run());
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        // Empty text counts as absent too, so a blank value hides its view instead of leaving a
        // gap.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private static void bind(View button, Runnable action) {
        // A button shows only with an action, and otherwise its listener is cleared, so a reused
        // view can't run an earlier row's action.
        button.setVisibility(action == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(action == null ? null : v -> action.run());
    }
}
