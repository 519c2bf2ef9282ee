/*
 * Turns model objects into row view models before a subclass's addItem receives them. Stream items
 * become typed list items, chosen by item type and the category's segue flag. Movies become
 * FilmItems, and anything else passes through unchanged.
 */
package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.ItemType;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.movies.model.Movie;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;

public abstract class ItemFactory
{
	private static ListItem createTypedItem(final int profileId, final Category category, final StreamItem item)
	{
		final ItemFlags flag = category.getSegue();

		// In categorised segues the item type decides first; for example, a Job becomes a
		// DefaultItem. Other types go on to the segue checks below.
		if (flag.isCategorised())
		{
			switch (item.type)
			{
				case Job:
				{
					return new DefaultItem(profileId, category, item);
				}
				case Event:
				{
					return new EventTimeItem(profileId, category, item);
				}
				case News:
				{
					return new NewsItem(profileId, category, item);
				}
				case Offer:
				{
					return new OfferItem(profileId, category, item);
				}
			}

			switch (flag)
			{
				// An item with offer details becomes an OfferItem. Otherwise this case continues
				// into the event check, so an item with event details becomes an EventTimeItem.
				case segue_offers_categorised:
					if (item.contentData.hasOfferDetails())
						return new OfferItem(profileId, category, item);

					// Falls through to the event check.
				case segue_events_categorised:
					if (item.contentData.hasEventDetails())
						return new EventTimeItem(profileId, category, item);
			}

			return new CategorisedItem(profileId, category, item);
		}

		if ((flag == ItemFlags.segue_my_events) && (item.type == ItemType.Event))
			return new EventTimeItem(profileId, category, item);

		if (flag == ItemFlags.segue_home_list)
			return new CenterCropItem(profileId, category, item);

		// Non-categorised items that fit neither special case get a FallbackItem; an Event outside
		// segue_my_events is one example.
		return new FallbackItem(profileId, category, item);
	}


	private static IdProvider createFilmItem(int profileId, Category category, Movie item)
	{
		return new FilmItem(profileId, category, item);
	}

	public static IdProvider wrapItem(int profileId, Category category, IdProvider item)
	{
		if (item instanceof StreamItem)
			return createTypedItem(profileId, category, (StreamItem) item);

		if (item instanceof Movie)
			return createFilmItem(profileId, category, (Movie) item);

		return item;
	}


	public abstract ItemFactory addItem(IdProvider item);

	public ItemFactory addStream(int profileId, Category category, IdProvider item)
	{
		return addItem(wrapItem(profileId, category, item));
	}


	public ItemFactory(ItemFragment host, ItemBinder factory)
	{
	}
}
