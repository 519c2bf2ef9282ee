/*
 * An ordered list of basket lines; the JSON constructor turns each array element into a BasketItem
 * for the given shop context.
 */
package com.fenvaza.mallcomm.order.basket;

import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.requests.ShopContext;

import org.json.JSONArray;

public class BasketItemList extends ItemList<BasketItem> {

    public BasketItemList() {
    }

    public BasketItemList(ShopContext context, final JSONArray data) {
        super(data, json -> new BasketItem(context, json));
    }
}
