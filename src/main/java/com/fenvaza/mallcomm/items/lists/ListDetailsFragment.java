/*
 * List fragment that inflates a details layout and reports itself as not scrollable. It builds its
 * lists through the base setupRecyclers but binds only the lifecycle owner, not the background,
 * search and empty-state models. postEvent lets subclasses send an id, wrapped in a
 * SimpleModelWrapper, on the default event bus.
 */
package com.fenvaza.mallcomm.items.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.binding.ItemListDetailsBinding;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.util.IdUtils;
import com.fenvaza.mallcomm.feed.actions.SimpleModelWrapper;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;

import org.greenrobot.eventbus.EventBus;

public abstract class ListDetailsFragment extends BaseListFragment {

  public ListDetailsFragment() {
    super();
    firstLoad = false;
  }

  public ListDetailsFragment(BackgroundViewModel listModel, String title) {
    super(listModel, title);
    firstLoad = false;
  }

  @Override
  public boolean isScrollable() {
    return false;
  }

  public void postEvent(IdProvider id) {

    // A null id becomes IdUtils.zeroId(), so subscribers always receive an id object.
    if (id == null)
      id = IdUtils.zeroId();

    EventBus.getDefault().post(new SimpleModelWrapper(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ItemListDetailsBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_list_details_fragment, container, false);
    final View root = binding.getRoot();
    binding.setLifecycleOwner(getViewLifecycleOwner());

    setupRecyclers(root);
    return root;
  }
}
