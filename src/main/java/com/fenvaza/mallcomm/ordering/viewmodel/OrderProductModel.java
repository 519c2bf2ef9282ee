package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.api.services.ordering.types.product.Dimension;
import com.fenvaza.mallcomm.api.services.ordering.types.product.DimensionValue;
import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.order.basket.ProductSelection;
import com.fenvaza.mallcomm.requests.ShopContext;

import org.greenrobot.eventbus.EventBus;

/**
 * One product line (dimension) of a product selection, tracking which option is chosen and
 * whether the row is selected.
 */
public class OrderProductModel extends BaseItemViewModel {

    private final ProductSelection selection;
    private final Dimension dimension;
    private final MutableLiveData<Boolean> selected;
    private final MutableLiveData<DimensionValue> chosenValue;

    public OrderProductModel(ShopContext shopContext, ProductSelection selection, Dimension dimension) {
        super(shopContext);
        this.selection = selection;
        this.dimension = dimension;
        // Row starts unselected regardless of what the selection holds.
        this.selected = new MutableLiveData<>(Boolean.FALSE);
        // Initial choice is whatever the selection already has for this line, possibly none.
        chosenValue = new MutableLiveData<>(selection.findDimension(dimension));
    }

    @Override
    public int getId() {
        // Id is the hash of the line name, so two lines with the same name share an id.
        return dimension.getName().hashCode();
    }

    public MutableLiveData<Boolean> getSelected() {
        return selected;
    }

    public String getProductName() {
        return dimension.getName();
    }

    /**
     * Throws when the selection has no price for that option; callers handle the exception.
     */
    public Money getPrice(DimensionValue value) throws ProductPriceNotFoundException {
        return selection.getPriceWithDimension(value);
    }

    public ProductSelection getSelection() {
        return selection;
    }

    public LiveData<DimensionValue> getChosenValue() {
        return chosenValue;
    }

    /**
     * Order matters: the selection is updated first, the choice is then re-read from the selection
     * rather than taken from the argument, and the selection is published last so listeners see
     * the new choice.
     */
    public void select(DimensionValue value){
        selection.addDimension(value);
        chosenValue.postValue(selection.findDimension(dimension));
        EventBus.getDefault().post(selection);
    }
}
