package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.BasketCalculator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressViewModel extends BaseItemViewModel {
    private final MutableLiveData<String> postcodeLive;
    private final MutableLiveData<String> line1Live;
    private final MutableLiveData<String> cityLive;
    private final MutableLiveData<String> line2Live;
    private final MutableLiveData<String> countryLive;

    public AddressViewModel(ShopContext context) {
        super(context);
        // The field names do not match their contents: postcode shows the subtotal, line1 the
        // discount, city the tax, line2 the service fee and country the total.
        postcodeLive = new MutableLiveData<>(postcodeText());
        line1Live = new MutableLiveData<>(line1Text());
        cityLive = new MutableLiveData<>(cityText());
        line2Live = new MutableLiveData<>(line2Text());
        countryLive = new MutableLiveData<>(countryText());
        EventBus.getDefault()
                .register(this);
    }

    private String line1Text() {
        return getBasket().getCalculator()
                .getDiscountAmount()
                .format();
    }

    private String line2Text() {
        return getBasket().getCalculator()
                .getServiceFee()
                .format();
    }

    private String cityText() {
        return getBasket().getCalculator()
                .getTaxAmount()
                .format();
    }

    private String postcodeText() {
        return getBasket().getCalculator()
                .getSubtotal()
                .format();
    }

    private String countryText() {
        return getBasket().getCalculator()
                .getTotal()
                .format();
    }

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

    public MutableLiveData<String> getLine1Live() {
        return line1Live;
    }

    public MutableLiveData<String> getLine2Live() {
        return line2Live;
    }

    public MutableLiveData<String> getCityLive() {
        return cityLive;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(BasketCalculator total) {
        // A calculator event is applied only when its item index equals getItemCount() and it
        // belongs to this basket's UUID, so events from other baskets or stale indexes are
        // ignored.
        if (total != null && getItemCount() == total.getItemIndex() && getBasket().getUuid().equals(total.getBasketUuid())) {
            // postValue is used because the handler runs on a background thread, where setValue
            // would throw.
            postcodeLive.postValue(postcodeText());
            line1Live.postValue(line1Text());
            cityLive.postValue(cityText());
            line2Live.postValue(line2Text());
            countryLive.postValue(countryText());
        }
    }

    public MutableLiveData<String> getPostcodeLive() {
        return postcodeLive;
    }

    public MutableLiveData<String> getCountryLive() {
        return countryLive;
    }
}
