/*
 * Wraps a MenuNode as a list row. It takes the row id, label and value from the node and picks a
 * palette colour from the node's depth. It falls back to a product image when the node has none
 * and opens the node through the ShopContext. The StringFilter methods compare a query against the
 * node's name and description, ignoring case.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import android.graphics.Color;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Product;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.ordering.menu.MenuNode;
import com.fenvaza.mallcomm.query.StringUtils;
import com.fenvaza.mallcomm.util.StringFilter;

public class ShippingFieldViewModel extends BaseItemViewModel implements StringFilter {

    /**
     * A palette of ten colours, picked by depth modulo ten; for example, depth 12 gives index 2.
     */
    private static final int[] COLORS = {Color.parseColor("#40407a"), Color.parseColor("#34ace0"), Color.parseColor("#ff793f"), Color.parseColor("#33d9b2"), Color.parseColor("#227093"), Color.parseColor("#b33939"), Color.parseColor("#ff5252"), Color.parseColor("#ffb142"), Color.parseColor("#cc8e35"), Color.parseColor("#84817a")};
    private final MenuNode node;

    public ShippingFieldViewModel(ShopContext context, MenuNode node) {
        super(context);
        this.node = node;
    }

    @Override
    public int getItemId() {
        return node.getId();
    }

    @Override
    public boolean accepts(String value) {
        return false;
    }

    @Override
    public boolean rejects(String value) {
        // A null value returns true. Otherwise the result is true when the node's name or
        // description contains the value, ignoring case. The accepts step returns false for every
        // value, so it never changes the result.
        if (value == null)
            return true;
        if (StringUtils.containsIgnoreCase(node.getName(), value))
            return true;
        if (accepts(value))
            return true;
        if (StringUtils.containsIgnoreCase(node.getDescription(), value))
            return true;
        return false;
    }

    public int getColor() {
        return COLORS[node.getDepth() % COLORS.length];
    }

    /**
     * Saves the index as the node's depth, so later getColor calls return the same colour. Index
     * 13 is stored as depth 13 and gives COLORS[3]. The index must not be negative, because Java's
     * % keeps the sign and a negative remainder falls outside the array.
     */
    public int setColorIndex(int index) {
        node.setDepth(index);
        return COLORS[index % COLORS.length];
    }

    /**
     * The node's own image URL, or that of the first product with media if the node has none, or
     * the empty string if neither exists.
     */
    public String getImageUrl() {
        String mediaPath = node.getImageUrl();
        if (mediaPath.isEmpty()) {
            // Fall back to the first product that has media
            Product targetProduct = CollectionUtils.findFirst(node.getProducts(), Product::hasMedia);
            if (targetProduct != null) {
                mediaPath = targetProduct.getMediaUrl();
            }
        }
        return mediaPath;
    }

    public String getValue() {
        return node.getDescription();
    }

    public String getLabel() {
        return node.getName();
    }

    /**
     * True when the node's description is non-empty.
     */
    public boolean hasValue() {
        return !getValue().isEmpty();
    }

    /**
     * Opening is handed to the ShopContext, which receives this row's node.
     */
    public void openNode() {
        getContext().openMenuNode(node);
    }
}
