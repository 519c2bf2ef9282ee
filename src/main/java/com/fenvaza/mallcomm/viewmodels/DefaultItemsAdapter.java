package com.fenvaza.mallcomm.viewmodels;

/**
 * The row factory of the detail screens: the same rows as the lists.
 */
public class DefaultItemsAdapter extends ItemsBinder {
}
