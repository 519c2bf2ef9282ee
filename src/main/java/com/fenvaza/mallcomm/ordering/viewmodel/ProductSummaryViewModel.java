/*
 * Subclass of ProductItemViewModel that adds no behaviour; it only separates summary rows by type.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import com.fenvaza.mallcomm.api.services.ordering.types.product.Product;
import com.fenvaza.mallcomm.requests.ShopContext;

public class ProductSummaryViewModel extends ProductItemViewModel {
    public ProductSummaryViewModel(ShopContext context, Product product) {
        super(context, product);
    }
}
