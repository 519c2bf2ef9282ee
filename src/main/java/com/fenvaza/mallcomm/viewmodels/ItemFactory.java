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
	/**
	 * Categorised feeds first map known item types; other types fall back to the segue checks,
	 * then to a categorised item.
	 */
	private static ListItem createTypedItem(final int id, final Category category, final StreamItem item)
	{
		final ItemFlags flag = category.getSegue();

		if (flag.isCategorised())
		{
			switch (item.type)
			{
				case Job:
				{
					return new DefaultItem(id, category, item);
				}
				case Event:
				{
					return new EventTimeItem(id, category, item);
				}
				case News:
				{
					return new NewsItem(id, category, item);
				}
				case Offer:
				{
					return new OfferItem(id, category, item);
				}
			}

			switch (flag)
			{
				// For offer feeds a non-offer item is still checked for being a categorised event.
				case segue_offers_categorised:
					if (item.contentData.hasOfferDetails())
						return new OfferItem(id, category, item);

					// Falls through to the event check.
				case segue_events_categorised:
					if (item.contentData.hasEventDetails())
						return new EventTimeItem(id, category, item);
			}

			return new CategorisedItem(id, category, item);
		}

		// Outside categorised feeds only events in a my-events feed get the event layout.
		if ((flag == ItemFlags.segue_my_events) && (item.type == ItemType.Event))
			return new EventTimeItem(id, category, item);

		if (flag == ItemFlags.segue_home_list)
			return new CenterCropItem(id, category, item);

		return new FallbackItem(id, category, item);
	}


	private static IdProvider createFilmItem(int id, Category category, Movie item)
	{
		return new FilmItem(id, category, item);
	}

	/**
	 * Stream items and films are wrapped; anything else is returned unchanged.
	 */
	public static IdProvider wrapItem(int i, Category category, IdProvider item)
	{
		if (item instanceof StreamItem)
			return createTypedItem(i, category, (StreamItem) item);

		if (item instanceof Movie)
			return createFilmItem(i, category, (Movie) item);

		return item;
	}


	public abstract ItemFactory addItem(IdProvider item);

	public ItemFactory addStream(int i, Category category, IdProvider item)
	{
		return addItem(wrapItem(i, category, item));
	}


	public ItemFactory(ItemFragment host, ItemBinder factory)
	{
	}
}
