/*
 * One selectable option within a product line. It mirrors whether the line's chosen value is this
 * option, and it derives an enabled flag from that and the line's row selection. It also shows a
 * price difference for the option. Choosing goes through OrderProductModel.select, which updates
 * the chosen value that every option item observes and posts the selection on the EventBus. Each
 * option of that selection then rebuilds its price text.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.api.services.ordering.types.product.DimensionValue;
import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.order.basket.ProductSelection;
import com.fenvaza.mallcomm.requests.ShopContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductSelectItem extends BaseItemViewModel {
    private final OrderProductModel line;
    private final DimensionValue option;
    private final MutableLiveData<Boolean> selected;
    private final MediatorLiveData<Boolean> enabled;
    private final MutableLiveData<String> priceText;

    public ProductSelectItem(
            ShopContext shopContext,
            OrderProductModel line,
            DimensionValue option) {
        super(shopContext);

        this.line = line;
        this.option = option;

        // Compared by reference, so a value that is equal but not the same object counts as not
        // chosen; the observer below applies the same rule.
        selected = new MutableLiveData<>(line.getChosenValue().getValue() == option);

        // The constructor must run on the main thread, since observeForever requires it.
        this.line.getChosenValue().observeForever(dimension -> {
            selected.postValue(this.option == dimension);
        });

        // Disabled only while the row is selected and this option is not
        enabled = new MediatorLiveData<>();
        enabled.addSource(selected, isSelected -> {
            Boolean rowSelected = line.getSelected().getValue();
            // Example: row selected true and this option not chosen gives false; row unselected,
            // or either value still null, gives true.
            enabled.setValue(rowSelected == null || isSelected == null || !rowSelected || isSelected);
        });
        // Both sources feed the same formula, so a change to either recomputes it.
        enabled.addSource(line.getSelected(), rowSelected -> {
            Boolean isSelected = selected.getValue();
            enabled.setValue(rowSelected == null || isSelected == null || !rowSelected || isSelected);
        });

        priceText = new MutableLiveData<>(buildPriceText());

        EventBus.getDefault().register(this);
    }

    private String buildPriceText(){
        try {
            Money price =  line.getPrice(option);
            // A zero price shows nothing, a positive one gets a leading plus and a negative one
            // shows as formatted; example: 150 minor units gives "+ " followed by the formatted
            // amount.
            if (price.isZero()){
                return "";
            } else if (price.getMinorAmount() > 0){
                return "+ " + price.getFormatted();
            } else {
                return price.getFormatted();
            }
        } catch (ProductPriceNotFoundException e) {
            return "ERROR";
        }
    }

    @Override
    public int getId() {
        return option.getId();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    public LiveData<Boolean> getSelected() {
        return selected;
    }

    public String getProductName() {return option.getName();}

    public MutableLiveData<String> getPriceText(){
        return priceText;
    }

    public LiveData<Boolean> getEnabled() {
        return enabled;
    }

    /**
     * Runs off the main thread; only the selection this line uses, matched by reference, triggers
     * a price rebuild.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ProductSelection selection){
        if (selection == line.getSelection()){
            priceText.postValue(buildPriceText());
        }
    }

    /**
     * Choosing goes through the owning line so the selection and every sibling option update
     * together.
     */
    public void select() {
        line.select(option);
    }
}
