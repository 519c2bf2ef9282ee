/*
 * Pairs one add-on product with a unit count and prices that count against a product's price
 * matrix for the chosen dimension values. The product is fixed. The count only grows through
 * incrementQuantity, and copies share the product but not the count.
 */
package com.fenvaza.mallcomm.order.basket;

import com.fenvaza.mallcomm.api.services.ordering.types.product.AddonProduct;
import com.fenvaza.mallcomm.api.services.ordering.types.product.DimensionValue;
import com.fenvaza.mallcomm.api.services.ordering.types.product.PriceMatrix;
import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.model.Money;

import androidx.core.util.ObjectsCompat;

import java.util.Collection;

import org.json.JSONObject;

public final class AddonSelection implements Jsonable {

    private final AddonProduct addon;
    private int quantity;

    public AddonSelection(AddonProduct addon, int quantity) {
        this.addon = addon;
        this.quantity = quantity;
    }

    /**
     * Shares the same AddonProduct as source but holds its own quantity, so incrementing the copy
     * leaves source unchanged.
     */
    public AddonSelection(AddonSelection source) {
        this.addon = source.addon;
        this.quantity = source.quantity;
    }

    /**
     * Returns a shallow copy of this AddonSelection
     * @return a copy of this AddonSelection
     */
    public AddonSelection copy() {
        return new AddonSelection(this);
    }

    public AddonProduct getAddon() {
        return this.addon;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int incrementQuantity() {
        this.quantity++;
        return this.quantity;
    }

    /**
     * Takes the unit gross price for this add-on under the given dimension values and multiplies
     * it by quantity, so a unit gross of 1.50 with quantity 3 gives 4.50.
     */
    public Money grossPrice(PriceMatrix matrix, Collection<DimensionValue> dimensions) throws ProductPriceNotFoundException {
        return matrix.getPrice(this.addon, dimensions).getGross().multiply(this.quantity);
    }

    /**
     * Net counterpart of grossPrice.
     */
    public Money netPrice(PriceMatrix matrix, Collection<DimensionValue> dimensions) throws ProductPriceNotFoundException {
        return matrix.getPrice(this.addon, dimensions).getNet().multiply(this.quantity);
    }

    @Override
    public Object toJson() {
        JSONObject json = new JSONObject();
        // Quantity and the add-on's fields go into one flat object; on failure the trace is
        // printed and the partial object is still returned.
        try {
            json.put("quantity", this.quantity);
            this.addon.fillJson(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    @Override
    public int hashCode() {
        // Quantity is part of the hash, so incrementQuantity changes the hash code of the same
        // instance.
        return ObjectsCompat.hash(this.addon, this.quantity);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        AddonSelection that = (AddonSelection) object;
        return ObjectsCompat.equals(this.addon, that.addon) && ObjectsCompat.equals(this.quantity, that.quantity);
    }
}
