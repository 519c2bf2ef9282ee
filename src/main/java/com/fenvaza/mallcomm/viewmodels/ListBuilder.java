/*
 * Builds a flat list for a host fragment. reset creates a fresh item store with one group, addItem
 * and addItems bind rows into that group, and commit hands the header and item stores to the host.
 * Items added before reset are dropped because no group exists yet, and null items are skipped.
 */
package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.items.lists.ItemGroup;
import com.fenvaza.mallcomm.items.lists.ItemStore;
import com.fenvaza.mallcomm.k0.d.ItemBinder;

import java.util.List;

public class ListBuilder
{
	private ItemStore headerItems = new ItemStore();
	private ItemStore items = new ItemStore();
	private BaseListFragment host;
	private ItemBinder factory;
	private ItemGroup currentGroup;


	public ListBuilder(BaseListFragment host, ItemBinder factory)
	{
		this.host = host;
		this.factory = factory;
	}

	public ListBuilder addItem(IdProvider item)
	{
		if (currentGroup != null && item != null)
			currentGroup.addItem(factory.toItem(item));

		return this;
	}

	public ListBuilder addItems(List<IdProvider> items)
	{
		if (items != null)
		{
			for (IdProvider item : items)
				addItem(item);
		}

		return this;
	}

	public ListBuilder commit()
	{
		host.setHeaderItems(headerItems);
		host.setItems(items);

		return this;
	}

	public ListBuilder reset()
	{
		items = new ItemStore();
		currentGroup = items.addGroup();

		return this;
	}
}
