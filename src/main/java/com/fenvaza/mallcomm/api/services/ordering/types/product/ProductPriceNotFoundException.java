/*
 * Signals that no price rule in a PriceMatrix matched a selection. The message lists the selected
 * dimension values, and the addon variant also includes the add-on product's text.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

import java.util.Arrays;
import java.util.Collection;

public class ProductPriceNotFoundException extends Exception {
    public ProductPriceNotFoundException(Collection<DimensionValue> dimensions) {
        super("no price found for Product - " + Arrays.toString(dimensions.toArray()));
    }

    public ProductPriceNotFoundException(AddonProduct addonProduct, Collection<DimensionValue> dimensions) {
        super("no price found for Addon - " + addonProduct + " - " + Arrays.toString(dimensions.toArray()));
    }
}
