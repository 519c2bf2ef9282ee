/*
 * Row for one addon product inside an addon group, showing whether it is in the selection, how
 * many times, and its extra price. addItem and removeItem change the owner's selection and post
 * two events on the default EventBus. The owner row refreshes the quantity and in-cart state of
 * every row with that owner. The selection refreshes the price labels here and the totals in
 * summary rows.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.api.services.ordering.types.product.AddonProduct;
import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.ProductSelection;
import com.fenvaza.mallcomm.model.Money;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductCartItemViewModel extends BaseItemViewModel {
    private final OrderItemViewModel owner;
    private final AddonProduct product;
    private final MutableLiveData<Boolean> inCart;
    private final MutableLiveData<String> quantityLabel;
    private final MutableLiveData<String> priceLabel;
    private final MediatorLiveData<Boolean> canChange;

    public ProductCartItemViewModel(ShopContext context, OrderItemViewModel owner, AddonProduct product) {
        super(context);

        this.owner  = owner;
        this.product = product;
        this.priceLabel = new MutableLiveData<>(formatPrice());

        // One count sets both values; for example, 2 gives in-cart true and quantity 2, and 0
        // gives false and 0.
        int countAddon = owner.getOrder().countAddon(product);
        this.inCart = new MutableLiveData<>(countAddon > 0);
        this.quantityLabel = new MutableLiveData<>(String.valueOf(countAddon));

        // canChange is false only when the owner is loading and this product is not in the
        // selection; unknown values count as allowed.
        canChange = new MediatorLiveData<>();
        canChange.addSource(inCart, v->{
            Boolean isLoading = owner.getLoading().getValue();
            canChange.setValue(isLoading == null || v == null || !isLoading || v == true);
        });
        canChange.addSource(owner.getLoading(), v->{
            Boolean inCart = ProductCartItemViewModel.this.inCart.getValue();
            canChange.setValue(v == null || inCart == null || !v ||  inCart == true);
        });

        EventBus.getDefault().register(this);
    }

    private String formatPrice() {
        try {
            Money price = owner.getOrder().getAddonPrice(product).getGross();
            // A zero gross price shows nothing; otherwise a plus sign is prefixed, and a missing
            // price shows ERROR.
            return price.isZero() ? "" : "+ " + price.format();
        } catch (ProductPriceNotFoundException e) {
            return "ERROR";
        }
    }

    @Override
    public int getId() {
        return product.getId();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    public LiveData<Boolean> getInCart() {
        return inCart;
    }

    public String getProductName() {
        return product.getName();
    }

    public MutableLiveData<String> getQuantityLabel() {
        return quantityLabel;
    }

    public MutableLiveData<String> getPriceLabel() {
        return priceLabel;
    }

    public LiveData<Boolean> getCanChange() {
        return canChange;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(OrderItemViewModel event) {
       // Only events for this row's owner count, compared by identity; postValue is used because
       // delivery is on a background thread.
       if (event == owner) {
           int count = owner.getOrder().countAddon(product);
           quantityLabel.postValue(String.valueOf(count));
           inCart.postValue(count > 0);
       }
    }

    public void addItem() {
        // Events are posted only when addIfRequired returns a value above zero.
        if (owner.getOrder().addIfRequired(product) > 0) {
            EventBus.getDefault().post(owner);
            EventBus.getDefault().post(owner.getOrder());
        }
    }

    public void removeItem() {
        // Removal follows the same rule: nothing is posted when removeAddon returns zero or less.
        if (owner.getOrder().removeAddon(product) > 0) {
            EventBus.getDefault().post(owner);
            EventBus.getDefault().post(owner.getOrder());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ProductSelection event) {
        if (owner.getOrder() == event) {
            priceLabel.postValue(formatPrice());
        }
    }
}
