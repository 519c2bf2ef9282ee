/*
 * One label and value row in an order summary, with font and color fixed at construction. Equality
 * and hash use only font, label, value and color, so rows for different contexts or baskets
 * compare equal when they display the same.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.core.util.ObjectsCompat;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.requests.ShopContext;

public class SummaryRowItem extends BaseOrderItem {

    private String fontName;
    private String label;
    private String value;
    private int color;

    public SummaryRowItem(ShopContext shopContext, Basket dataSource, boolean heavy, String label, String value, int color){
        super(shopContext, dataSource);
        // heavy picks the heavy font resource and false picks the bold one; the resolved string is
        // stored, not the flag.
        fontName = MallcommApplication.getStringResource((heavy) ? R.string.font_heavy : R.string.font_bold);
        this.label = label;
        this.value = value;
        this.color = color;
    }

    @Override
    public int getId() {
        // Label-based, so two rows with the same label share an id even when their values differ.
        return label.hashCode();
    }

    public String getFontName() {
        return fontName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SummaryRowItem that = (SummaryRowItem) o;
        return ObjectsCompat.equals(fontName, that.fontName) &&
                ObjectsCompat.equals(label, that.label) &&
                ObjectsCompat.equals(value, that.value) &&
                ObjectsCompat.equals(color, that.color);

    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(fontName, label, value, color);
    }
}
