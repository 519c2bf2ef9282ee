/*
 * Row with a title read once from the widget config at construction and a click that runs the
 * given callback; unlike InfoActionItem it carries no product info.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.requests.ShopContext;

public class TextActionItem extends BaseItemViewModel {

    private MutableLiveData<String> title;
    private final Callback callback;

    public TextActionItem(ShopContext shopContext, Callback callback) {
        super(shopContext);
        title = new MutableLiveData<>();
        this.callback = callback;
        title.setValue(shopContext.getWidgetState().getConfig().getTitle().getText());
    }

    public void onClick(){
        callback.invoke();
    }

    @Override
    public int getId() {
        return 0;
    }

    public interface Callback {
        void invoke();
    }
}
