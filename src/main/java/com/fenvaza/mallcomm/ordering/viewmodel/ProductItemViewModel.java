/*
 * List row for one product, exposing its name, image, description and a from-price text, and
 * filtering by name or description text.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Product;
import com.fenvaza.mallcomm.util.StringFilter;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.query.StringUtils;

public class ProductItemViewModel extends BaseItemViewModel implements StringFilter {
    private final Product product;

    public ProductItemViewModel(ShopContext context, Product product) {
        super(context);
        this.product = product;
    }

    @Override
    public int getId() {
        return product.getId();
    }

    @Override
    public boolean accepts(String filter) {
        return false;
    }

    /**
     * Returns true for a null filter, or when the name or description contains the filter with
     * case ignored; accepts returns false here, so that step decides nothing unless it is
     * overridden.
     */
    @Override
    public boolean rejects(String filter) {
        if (filter == null)
            return true;

        if (StringUtils.containsIgnoreCase(product.getName(), filter))
            return true;

        if (accepts(filter))
            return true;

        if (StringUtils.containsIgnoreCase(product.getDescription(), filter))
            return true;

        return false;
    }

    public String getName() {
        return product.getName();
    }

    public String getImageUrl() {
        return product.getMediaUrl();
    }

    public String getDescription() {
        return product.getDescription();
    }

    public String getTitle() {
        return product.getName();
    }

    public void openProduct() {
        // Opening is delegated to the shop context.
        getContext().openProduct(product);
    }

    public String getPriceText() {
        // Puts the localized from-price text before the formatted product price, separated by one
        // space.
        return MallcommApplication.getStringResource(R.string.ordering_price_from) + " " + product.getPrice().format();
    }
}
