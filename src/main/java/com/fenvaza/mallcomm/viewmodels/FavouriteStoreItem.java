/*
 * A favouritable store as a list row. It exposes the store's name, subtitle and logo, answers tag
 * and text filters against the store's fields, and posts itself, wrapped in an ItemShareHandler,
 * on the default EventBus when selected. The superclass receives a supplier that finds or creates
 * the local favourite record.
 */
package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.DataBaseWithORM.DBFavourite;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.Store;
import com.fenvaza.mallcomm.query.StringUtils;
import com.fenvaza.mallcomm.items.views.FavouriteStarStyle;
import com.fenvaza.mallcomm.feed.actions.ItemShareHandler;

import org.greenrobot.eventbus.EventBus;

public class FavouriteStoreItem extends ListItem
{
	public final Store store;


	/**
	 * A null tag matches every store. Otherwise the tag must equal one of the store's tags
	 * ignoring case, so "Food" matches a store tagged "food".
	 */
	public static boolean matchesTag(Store store, String tag)
	{
		if (tag == null)
			return true;

		for (String storeTag : store.tags)
		{
			if (tag.equalsIgnoreCase(storeTag))
				return true;
		}

		return false;
	}

	@Override
	public boolean accepts(String tag)
	{
		return matchesTag(store, tag);
	}

	@Override
	public boolean rejects(String text)
	{
		// Returns true for a null query or when the text occurs, ignoring case, in the name,
		// subtitle or brand name; false only when none of them contains it.
		if (text == null)
			return true;

		if (StringUtils.containsIgnoreCase(store.storeName, text))
			return true;

		if (StringUtils.containsIgnoreCase(store.subtitle, text))
			return true;

		if (StringUtils.containsIgnoreCase(store.brandName, text))
			return true;

		return false;
	}


	@Override
	public int getId()
	{
		return store.getId();
	}

	@Override
	public String getTitle()
	{
		return store.storeName;
	}

	@Override
	public String getSubtitle()
	{
		return store.subtitle;
	}

	@Override
	public String getImageUrl()
	{
		return store.logo;
	}

	@Override
	public FavouriteStarStyle createView()
	{
		return FavouriteStarStyle.forList(store);
	}

	public void notifySelected()
	{
		EventBus.getDefault().post(new ItemShareHandler(this));
	}


	/**
	 * The first supplier reuses a locally stored favourite for this profile and store, and only
	 * builds a new one when none is found.
	 */
	public FavouriteStoreItem(final int profileId, final Category category, final Store store)
	{
		super(profileId, category, () ->
		{
			DBFavourite favourite = DBFavourite.findLocalFavourite(profileId, store);
			if (favourite == null)
				favourite = new DBFavourite(profileId, category.getId(), store);

			return favourite;

		}, () -> null);

		this.store = store;
	}
}
