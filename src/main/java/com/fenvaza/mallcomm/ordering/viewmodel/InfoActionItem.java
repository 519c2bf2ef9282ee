/*
 * Row with a title, product order info and one action. The title is read once from the widget
 * config in the constructor, and product info starts empty for callers to fill through its mutable
 * getter. Clicks go to the callback given at construction.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.integrations.payments.ProductOrderInfo;
import com.fenvaza.mallcomm.requests.ShopContext;

public class InfoActionItem extends BaseItemViewModel {

    private MutableLiveData<String> title;
    private MutableLiveData<ProductOrderInfo> productInfo;
    private final ActionCallback callback;

    public InfoActionItem(ShopContext shopContext, ActionCallback callback) {
        super(shopContext);
        title = new MutableLiveData<>();
        productInfo = new MutableLiveData<>();
        this.callback = callback;
        // Set only here; the getter exposes it read-only.
        title.setValue(shopContext.getWidgetState().getConfig().getTitle().getText());
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public MutableLiveData<ProductOrderInfo> getProductInfo() {
        return productInfo;
    }

    public void onClick(){
        callback.invoke();
    }

    @Override
    public int getId() {
        return 0;
    }

    public interface ActionCallback {
        void invoke();
    }
}
