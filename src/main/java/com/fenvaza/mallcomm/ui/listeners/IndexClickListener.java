/*
 * Click listener that holds a fixed row index and passes each click, with the clicked view, to an
 * ItemClickCallback.
 */
package com.fenvaza.mallcomm.ui.listeners;

import android.view.View;

public final class IndexClickListener implements View.OnClickListener {

  final ItemClickCallback listener;
  /**
   * The index is fixed when the listener is built and does not follow the row if it moves.
   */
  final int position;

  public IndexClickListener(ItemClickCallback listener, int position) {
    this.listener = listener;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    listener.onItemClick(position, v);
  }

  public interface ItemClickCallback {
    void onItemClick(int index, View v);
  }
}
