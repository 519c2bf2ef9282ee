/*
 * View model for one basket line in an order summary, exposing quantity and formatted line price
 * as LiveData built at construction. It listens on the default EventBus for IntValueHolder events.
 * It rebuilds both texts when the event's value equals the context's count, posting them because
 * the handler runs on a background thread.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.order.basket.BasketItem;
import com.fenvaza.mallcomm.order.basket.ProductSelection;
import com.fenvaza.mallcomm.ordering.model.IntValueHolder;
import com.fenvaza.mallcomm.requests.ShopContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderLineItem extends BaseOrderItem {

    /**
     * The same basket item is reread on each rebuild, so changes made to it elsewhere appear after
     * the next matching event.
     */
    private final BasketItem line;
    private final MutableLiveData<String> quantityText;
    private final MutableLiveData<String> priceText;

    public OrderLineItem(ShopContext owner, Basket basketDetail, BasketItem line) {
        super(owner, basketDetail);

        this.line = line;

        quantityText = new MutableLiveData<>(buildQuantityText());
        priceText = new MutableLiveData<>(buildPriceText());

        EventBus.getDefault().register(this);
    }

    private String buildQuantityText(){
        return String.valueOf(getOrderLine().getQuantity());
    }

    private String buildPriceText() {
        try {
            return getOrderLine().getLinePrice().getFormatted();
        } catch (ProductPriceNotFoundException e) {
            // A line without a price shows the literal text ERROR instead of failing the whole
            // list.
            return "ERROR";
        }
    }

    @Override
    public int getId() {
        // Follows the basket item's id, so a line keeps its id when the list is rebuilt.
        return line.getId().hashCode();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    public BasketItem getOrderLine() {
        return line;
    }

    public MutableLiveData<String> getQuantityText() {
        return quantityText;
    }

    public MutableLiveData<String> getPriceText(){
        return priceText;
    }

    public String getProductName() {
        return getLineDetail().getProduct().getName();
    }

    private ProductSelection getLineDetail(){
        return getOrderLine().getProduct();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(IntValueHolder holder){
        if (holder != null){
            // Example: with a context count of 3, only a holder with value 3 refreshes the texts;
            // any other value is ignored.
            if (getCount() == holder.getValue()){
                quantityText.postValue(buildQuantityText());
                priceText.postValue(buildPriceText());
            }
        }
    }
}
