/*
 * Presents one basket line as a list row: its quantity and line price as LiveData, plus a title
 * and subtitle taken from the product selection. Quantity and remove actions go to the
 * ShopContext. A volatile flag allows only one such action until a matching IntValueHolder event
 * arrives, which refreshes both values and clears the flag. Taps made while a change is pending
 * are dropped.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.ordering.model.IntValueHolder;
import com.fenvaza.mallcomm.order.basket.BasketItem;
import com.fenvaza.mallcomm.order.basket.ProductSelection;
import com.fenvaza.mallcomm.util.StringFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CartItemViewModel extends BaseItemViewModel implements StringFilter {
    private final BasketItem orderItem;
    private final MutableLiveData<String> quantityLive;
    private final MutableLiveData<String> linePriceLive;
    /**
     * The subtitle is computed once in the constructor and does not follow later changes to the
     * selection.
     */
    private final CharSequence subtitle;
    /**
     * Set by the three actions below and cleared only in onEvent. It is volatile because it is
     * written on the UI thread and cleared on the event thread.
     */
    private volatile boolean updating = false;

    public CartItemViewModel(ShopContext context, BasketItem orderItem) {
        super(context);
        this.orderItem = orderItem;
        this.quantityLive = new MutableLiveData<>(quantityText());
        this.linePriceLive = new MutableLiveData<>(linePriceText());
        this.subtitle = orderItem.getProduct().describe();
        EventBus.getDefault()
                .register(this);
    }

    private String quantityText() {
        return String.valueOf(getOrderItem().getQuantity());
    }

    /**
     * A line whose price can't be found shows the literal text "ERROR" instead of throwing.
     */
    private String linePriceText() {
        try {
            return getOrderItem().getLinePrice()
                    .format();
        } catch (ProductPriceNotFoundException e) {
            return "ERROR";
        }
    }

    @Override
    public int getItemId() {
        // The row id is the hash of the item's id, so it stays stable for as long as the item
        // keeps the same id.
        return orderItem.getId()
                .hashCode();
    }

    @Override
    protected void finalize() throws Throwable {
        // The list that shows this row unregisters it when it drops the row; until then the bus
        // keeps a reference to this and events keep arriving.
        super.finalize();
        EventBus.getDefault()
                .unregister(this);
    }

    public BasketItem getOrderItem() {
        return orderItem;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public MutableLiveData<String> getQuantityLive() {
        return quantityLive;
    }

    public MutableLiveData<String> getLinePriceLive() {
        return linePriceLive;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(IntValueHolder event) {
        // Only an event whose value equals getItemCount() refreshes the values and re-enables the
        // actions.
        if (event != null && getItemCount() == event.getValue()) {
            quantityLive.postValue(quantityText());
            linePriceLive.postValue(linePriceText());
            updating = false;
        }
    }

    public CharSequence getTitle() {
        return selection().getProduct()
                .getName();
    }

    private ProductSelection selection() {
        return getOrderItem().getProduct();
    }

    /**
     * The guard keeps a double tap from sending two removals; the flag stays set until the next
     * matching event.
     */
    public void removeItem() {
        if (!updating) {
            updating = true;
            getContext().removeItem(orderItem);
        }
    }

    /**
     * Decreases the quantity of the selection by one step.
     */
    public void decreaseQuantity() {
        if (!updating) {
            updating = true;
            getContext().decreaseQuantity(selection());
        }
    }

    /**
     * Increases the quantity of the selection by one step.
     */
    public void increaseQuantity() {
        if (!updating) {
            updating = true;
            getContext().increaseQuantity(selection());
        }
    }

    /**
     * Both filter methods return false for every value.
     */
    @Override
    public boolean accepts(String value) {
        return false;
    }

    @Override
    public boolean rejects(String value) {
        return false;
    }

}
