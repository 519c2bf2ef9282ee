package com.fenvaza.mallcomm.items.views.callbacks;

import com.fenvaza.mallcomm.items.views.CallbackItem;

/**
 * Called with the row that completed a choice (a tab or a filter option).
 */
public interface IOnComplete extends CallbackItem.ItemCallback {
}
