/*
 * Shows the basket's total quantity, its formatted total and whether it holds any items, each as
 * LiveData. The constructor seeds the three values from the basket and then registers on the
 * default EventBus. An IntValueHolder event whose value matches getItemCount() triggers a refresh
 * of all three.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.ordering.model.IntValueHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BasketCountViewModel extends BaseItemViewModel {

    private MutableLiveData<String> countLabel;
    private MutableLiveData<String> totalLabel;
    private MutableLiveData<Boolean> hasItemsLive;

    public BasketCountViewModel(ShopContext context) {
        super(context);
        // hasItems is based on the number of lines (getItemCount() > 0), while the count label
        // shows the summed quantity. For example, two lines of 3 and 1 give true and "4".
        hasItemsLive = new MutableLiveData<>(hasItems());
        countLabel = new MutableLiveData<>(countText());
        totalLabel = new MutableLiveData<>(totalText());
        // Registration comes last so that no event can reach onEvent before the three LiveData
        // exist.
        EventBus.getDefault()
                .register(this);
    }

    private String countText() {
        return String.valueOf(getBasket().getTotalQuantity());
    }

    private String totalText() {
        return getBasket().getCalculator()
                .getTotal().format();
    }

    private boolean hasItems() {
        return getBasket().getItemCount() > 0;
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

    public MutableLiveData<String> getCountLabel() {
        return countLabel;
    }

    public MutableLiveData<String> getTotalLabel() {
        return totalLabel;
    }

    public MutableLiveData<Boolean> getHasItemsLive() {
        return hasItemsLive;
    }

    /**
     * May run on a background thread, so the values are posted. Events whose value differs from
     * getItemCount() are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(IntValueHolder event) {
        if (event != null && getItemCount() == event.getValue()) {
            countLabel.postValue(countText());
            totalLabel.postValue(totalText());
            hasItemsLive.postValue(hasItems());
        }
    }
}
