/*
 * Shows a basket's money breakdown (subtotal, discount, tax, service fee and total) as five
 * formatted strings, each held in its own LiveData for a view to observe. Every string is read
 * from the basket's calculator and formatted there. The constructor seeds all five and then
 * registers on the default EventBus. When a BasketCalculator event arrives for this row's position
 * and this basket, all five strings are recomputed and posted together.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.BasketCalculator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressViewModel extends BaseItemViewModel {
    private final MutableLiveData<String> subtotalLive;
    private final MutableLiveData<String> discountLive;
    private final MutableLiveData<String> taxLive;
    private final MutableLiveData<String> adminFeeTaxLive;
    private final MutableLiveData<String> totalLive;

    /**
     * Each LiveData starts with the calculator's current text, so a view bound before any event
     * still shows real amounts.
     */
    public AddressViewModel(ShopContext context) {
        super(context);
        subtotalLive = new MutableLiveData<>(subtotalText());
        discountLive = new MutableLiveData<>(discountText());
        taxLive = new MutableLiveData<>(taxText());
        adminFeeTaxLive = new MutableLiveData<>(adminFeeTaxText());
        totalLive = new MutableLiveData<>(totalText());
        // Registration comes after the fields are assigned, so onEvent never finds a null
        // LiveData.
        EventBus.getDefault()
                .register(this);
    }

    private String discountText() {
        return getBasket().getCalculator()
                .getDiscountAmount()
                .format();
    }

    /**
     * The admin-fee field is filled from the calculator's service fee.
     */
    private String adminFeeTaxText() {
        return getBasket().getCalculator()
                .getServiceFee()
                .format();
    }

    private String taxText() {
        return getBasket().getCalculator()
                .getTaxAmount()
                .format();
    }

    private String subtotalText() {
        return getBasket().getCalculator()
                .getSubtotal()
                .format();
    }

    private String totalText() {
        return getBasket().getCalculator()
                .getTotal()
                .format();
    }

    /**
     * Every instance reports the same id, 0.
     */
    @Override
    public int getItemId() {
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault()
                .unregister(this);
    }

    public MutableLiveData<String> getDiscountLive() {
        return discountLive;
    }

    public MutableLiveData<String> getAdminFeeTaxLive() {
        return adminFeeTaxLive;
    }

    public MutableLiveData<String> getTaxLive() {
        return taxLive;
    }

    /**
     * In BACKGROUND mode, EventBus calls this on a worker thread when the post came from the main
     * thread, so the values are sent with postValue, not setValue.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(BasketCalculator calculator) {
        // Events for other rows or other baskets are ignored: the event's item index must equal
        // getItemCount() and its basket UUID must equal this basket's.
        if (calculator != null && getItemCount() == calculator.getItemIndex() && getBasket().getUuid().equals(calculator.getBasketUuid())) {
            subtotalLive.postValue(subtotalText());
            discountLive.postValue(discountText());
            taxLive.postValue(taxText());
            adminFeeTaxLive.postValue(adminFeeTaxText());
            totalLive.postValue(totalText());
        }
    }

    public MutableLiveData<String> getSubtotalLive() {
        return subtotalLive;
    }

    public MutableLiveData<String> getTotalLive() {
        return totalLive;
    }
}
