/*
 * Placeholder row with no shop context and a fixed id of zero.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

public class EmptyItem extends BaseItemViewModel {

    protected EmptyItem() {
        super(null);
    }

    @Override
    public int getId() {
        return 0;
    }
}
