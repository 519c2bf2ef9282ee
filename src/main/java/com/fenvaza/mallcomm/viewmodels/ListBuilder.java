package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.items.lists.ItemGroup;
import com.fenvaza.mallcomm.items.lists.ItemStore;
import com.fenvaza.mallcomm.k0.d.ItemBinder;

import java.util.List;

public class ListBuilder
{
	/**
	 * Header items passed to the host by commit; reset never replaces this store.
	 */
	private ItemStore listA = new ItemStore();
	private ItemStore listB = new ItemStore();
	private BaseListFragment host;
	private ItemBinder factory;
	private ItemGroup currentList;


	public ListBuilder(BaseListFragment host, ItemBinder factory)
	{
		this.host = host;
		this.factory = factory;
	}

	/**
	 * Items are dropped until reset has created a group, and null items are ignored.
	 */
	public ListBuilder addItem(IdProvider item)
	{
		if (currentList != null && item != null)
			currentList.addItem(factory.toItem(item));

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

	/**
	 * Both stores go to the host together, so call reset and add items first.
	 */
	public ListBuilder commit()
	{
		host.setHeaderItems(listA);
		host.setItems(listB);

		return this;
	}

	/**
	 * Starts a fresh body store with one empty group; later items go into that group.
	 */
	public ListBuilder reset()
	{
		listB = new ItemStore();
		currentList = listB.addGroup();

		return this;
	}
}
