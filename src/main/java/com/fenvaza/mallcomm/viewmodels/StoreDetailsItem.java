/*
 * A store's details shown through the web-content layout. On construction it builds an HTML
 * fragment of opening times, address and description and holds it in LiveData. getRows lays the
 * store's action items out two per row. The favourite lookup and filtering come from
 * FavouriteStoreItem.
 */
package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.binding.DataBinderMapperImpl;
import com.fenvaza.mallcomm.binding.WebContentBindingImpl;
import androidx.lifecycle.MutableLiveData;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.ConfiguredStore;
import com.fenvaza.mallcomm.menu.OpeningHours;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreDetailsItem extends FavouriteStoreItem
{
	static
	{
		ItemsBinder.register(StoreDetailsItem.class, R.layout.item_web_content);
		DataBinderMapperImpl.register(R.layout.item_web_content, WebContentBindingImpl::new);
	}

	public ConfiguredStore configuredStore;
	public final MutableLiveData<String> openingTimes = new MutableLiveData<>();


	/**
	 * Adds opening times, then address, then description. The title, the table layout and the
	 * address each depend on a boolean resource, and today's hours get the today colour.
	 */
	private String buildOpeningTimesHtml()
	{
		StringBuilder builder = new StringBuilder();

		// With no opening times the whole paragraph, title included, is left out.
		if (configuredStore.configs.openingTimes.size() > 0)
		{
			builder.append("<p>");

			if (MallcommApplication.getBooleanResource(R.bool.store_details_opening_times_title))
			{
				builder.append("<b><x-title>");
				builder.append(MallcommApplication.getStringResource(R.string.opening_closing_times));
				builder.append("</x-title></b><br>");
			}

			if (configuredStore.configs.openingTimes.size() > 0)
			{
				final boolean useTable = MallcommApplication.getBooleanResource(R.bool.store_details_opening_times_use_table);

				if (useTable)
					builder.append("<table style=\"min-width:60%; max-width:100%; white-space:nowrap;\">");

				for (OpeningHours hours : configuredStore.configs.openingTimes)
				{
					if (hours.isToday())
						builder.append(hours.toHtmlColoured(useTable, MallcommApplication.getColourResource(R.color.dayOfWeekTodayColour)));
					else
						builder.append(hours.toHtml(useTable));
				}

				if (useTable)
					builder.append("</table>");
			}

			builder.append("</p>");
		}

		// Each address line ends with a line break inside one paragraph.
		if (configuredStore.configs.addressLines.size() > 0)
		{
			if (MallcommApplication.getBooleanResource(R.bool.store_details_address))
			{
				builder.append("<p>");

				for (String line : configuredStore.configs.addressLines)
				{
					builder.append(line);
					builder.append("<br>");
				}

				builder.append("</p>");
			}
		}

		builder.append(configuredStore.configs.description);

		return builder.toString();
	}

	public List<IdProvider> getRows()
	{
		final int count = configuredStore.configs.actionItems.size();

		if (count > 0)
		{
			final List<IdProvider> rows = new ArrayList<>();

			// Pairs items by index: five action items give pairs (0,1) and (2,3) as
			// StoreTilePairItems and item 4 alone as a StoreTileItem.
			for (int i = 0; i < count; i += 2)
			{
				final int j = i + 1;

				if (j < count)
					rows.add(new StoreTilePairItem(configuredStore, configuredStore.configs.actionItems.get(i), configuredStore.configs.actionItems.get(j)));
				else
					rows.add(new StoreTileItem(configuredStore, configuredStore.configs.actionItems.get(i)));
			}

			return rows;
		}

		// With no action items an empty list is returned instead of null.
		return Collections.emptyList();
	}

	public MutableLiveData<String> getOpeningTimesText()
	{
		return openingTimes;
	}


	public StoreDetailsItem(int profileId, Category category, ConfiguredStore store)
	{
		super(profileId, category, store);

		this.configuredStore = store;
		// LiveData.setValue must run on the main thread, so this constructor must too.
		openingTimes.setValue(buildOpeningTimesHtml());
	}
}
