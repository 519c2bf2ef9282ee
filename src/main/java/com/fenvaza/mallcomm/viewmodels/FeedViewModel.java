/*
 * Builds a feed list for a BaseListFragment host. Rows go into one group of an item store, and an
 * optional header store holds filter controls built from the category's tag values. rebuild makes
 * a fresh item store, wires the search query to a text filter on initial builds, then adds either
 * a tab strip or a switch, show-all and tag rows, depending on the segue flag and the tag count.
 * Option callbacks update a shared CategoryFilter, enable it in the FilterChain and re-filter the
 * current item store. Rows added before the first rebuild are dropped while itemGroup is null.
 */
package com.fenvaza.mallcomm.viewmodels;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.util.StringFilter;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.items.lists.ItemGroup;
import com.fenvaza.mallcomm.items.lists.ItemStore;
import com.fenvaza.mallcomm.items.views.callbacks.IOnComplete;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ViewItem;
import com.fenvaza.mallcomm.k0.c.CategoryFilter;
import com.fenvaza.mallcomm.k0.c.ChoiceItem;
import com.fenvaza.mallcomm.k0.c.Filter;
import com.fenvaza.mallcomm.k0.c.FilterChain;
import com.fenvaza.mallcomm.k0.c.SelectableOption;
import com.fenvaza.mallcomm.k0.c.SwitchItem;
import com.fenvaza.mallcomm.k0.c.TabsViewModel;

import java.util.Collections;
import java.util.List;

public class FeedViewModel extends ItemFactory
{
	/**
	 * Shared by the search observer and the category callbacks, and never replaced, so filters
	 * enabled in earlier builds stay registered in it.
	 */
	private FilterChain filterChain = new FilterChain();
	private ItemGroup filterList;
	private ItemGroup itemGroup;

	private ItemStore filterStore = new ItemStore();
	private ItemStore itemStore = new ItemStore();

	public List<String> tags = Collections.emptyList();

	private BaseListFragment host;
	private ItemBinder factory;


	public FeedViewModel(BaseListFragment host, ItemBinder factory)
	{
		super(host, factory);
		this.host = host;
		this.factory = factory;
	}


	@Override
	public ItemFactory addItem(IdProvider item)
	{
		addFilterRow(item);
		return this;
	}

	public FeedViewModel addFilterRow(IdProvider item)
	{
		if (itemGroup != null)
			itemGroup.addItem(factory.toItem(item));

		return this;
	}

	/**
	 * Returns null, and adds nothing, when no rebuild has created the item group yet.
	 */
	public FilterHandle addFilterRowForResult(IdProvider item)
	{
		if (itemGroup != null)
		{
			ViewItem wrapped = factory.toItem(item);
			itemGroup.addItem(wrapped);

			return new FilterHandle(itemGroup, wrapped);
		}

		return null;
	}

	/**
	 * Re-filters the item store with the chain as it stands, then passes both stores to the host.
	 */
	public void clearFilters()
	{
		itemStore.filterGroups(filterChain);
		host.setHeaderItems(filterStore);
		host.setItems(itemStore);
	}

	public void refresh()
	{
		// refresh counts as an initial build, so it re-registers the search observer after
		// removing the host's previous one.
		rebuild(true);
	}

	public void rebuild(boolean initialBuild)
	{
		final Category category = host.getCategory();
		final ItemFlags flag = category.getSegue();

		tags = category.getConfig().getTagValues();

		// The header store starts empty on each build, so a rebuild adds no second filter bar.
		filterStore.clear();

		// Offer segues get a filter bar even without tags, because they use fixed all, shop and
		// food tabs.
		if ((tags.size() > 0) || (flag == ItemFlags.segue_offers))
		{
			filterList = filterStore.addGroup();
			filterList.collapse();
		}
		else
		{
			// Nothing to filter.
			filterList = null;
		}

		// A new store replaces the old one, so rows from an earlier build are discarded and must
		// be added again.
		itemStore = new ItemStore();
		itemGroup = itemStore.addGroup();

		// The search observer and text filter are registered only on the first build; the lambdas
		// read itemStore when they run, so they keep using the current store after later
		// rebuilds. The host's earlier observer, from an earlier build or load, is removed first.
		if (initialBuild)
		{
			// Returns true for items without a StringFilter payload; otherwise returns rejects for
			// the live query value.
			final Filter textFilter = item ->
			{
				StringFilter stringFilter = item.getPayloadAs(StringFilter.class);

				if (stringFilter != null)
					return stringFilter.rejects(host.searchController.getQuery().getValue());
				else
					return true;
			};

			host.searchController.getQuery().removeObservers(host);
			host.searchController.getQuery().observe(host, text ->
			{
				// A null query disables the text filter and any other value enables it. Either way
				// the host reapplies the chain, and the empty state shows when no item passes.
				if (text == null)
				{
					filterChain.disable(textFilter);
					host.emptyState.update(host.applyFilter(filterChain) == 0, category, null, null, host.getTitleText());
				}
				else
				{
					filterChain.enable(textFilter);
					host.emptyState.update(host.applyFilter(filterChain) == 0, category, null, null, host.getTitleText());
				}
			});

			host.searchController.setExpanded(true);
		}

		if (filterList == null)
			return;

		final CategoryFilter categoryFilter = new CategoryFilter()
		{
			@Override
			public boolean matches(ViewItem viewItem)
			{
				// An item passes when it has no StringFilter payload, when nothing is selected, or
				// when accepts is true for at least one selected value.
				StringFilter stringFilter = viewItem.getPayloadAs(StringFilter.class);

				if (stringFilter != null)
				{
					List<String> tags = this.getSelectedValues();

					if (tags.size() > 0)
					{
						for (String value : tags)
						{
							if (stringFilter.accepts(value))
								return true;
						}

						return false;
					}
				}

				return true;
			}
		};

		if (!flag.isCategorised() && (tags.size() <= 3))
		{
			// Few tags: a single tab strip where exactly one option is selected.
			final IOnComplete callback = item ->
			{
				// Clearing first makes the tabs single-select: only the tapped option ends up
				// selected.
				categoryFilter.clearSelection();

				SelectableOption option;
				if (item instanceof SelectableOption)
				{
					option = (SelectableOption)item;
					option.setSelected(true);
				}
				else
					option = null;

				categoryFilter.toggleOption(option);
				filterChain.enable(categoryFilter);
				itemStore.filterGroups(filterChain);
			};

			if (flag == ItemFlags.segue_offers)
			{
				// Ids 1 to 3 go to the options and 4 to the strip. The all tab carries a null
				// value.
				categoryFilter.addOption(new SelectableOption(1, MallcommApplication.getStringResource(R.string.feed_filter_all), null, callback));
				categoryFilter.addOption(new SelectableOption(2, MallcommApplication.getStringResource(R.string.feed_filter_shop), "shop", callback));
				categoryFilter.addOption(new SelectableOption(3, MallcommApplication.getStringResource(R.string.feed_filter_food), "food", callback));

				filterList.addItem(factory.toItem(new TabsViewModel(4, categoryFilter, callback)));
			}
			else
			{
				int optionId = 1;
				for (String tag : tags)
					categoryFilter.addOption(new SelectableOption(optionId++, tag, tag, callback));

				// optionId is now one past the last option; for example, three tags give options 1
				// to 3 and the strip id 4.
				filterList.addItem(factory.toItem(new TabsViewModel(optionId, categoryFilter, callback)));
			}
		}
		else
		{
			// Here options toggle independently, so several tags can be selected at once and an
			// item accepting any of them passes.
			final IOnComplete callback = item ->
			{
				SelectableOption option;
				if (item instanceof SelectableOption)
				{
					option = (SelectableOption)item;
					option.toggle();
				}
				else
					option = null;

				categoryFilter.toggleOption(option);
				filterChain.enable(categoryFilter);
				itemStore.filterGroups(filterChain);
			};

			if (category.getConfig().isRefinable())
			{
				// For refinable categories the switch opens the host's filter popup. It shows as
				// checked only when the popup reports true.
				filterList.addItem(factory.toItem(new SwitchItem(1, MallcommApplication.getStringResource(R.string.feed_filter_refine), filterList.isExpanded(), item ->
				{
					host.showFilterPopup(filterList, filterOn ->
					{
						((SwitchItem)item).setChecked((filterOn != null) && filterOn);
					});
				})));
			}
			else
			{
				filterList.addItem(factory.toItem(new SwitchItem(1, MallcommApplication.getStringResource(R.string.feed_filter_refine), filterList.isExpanded(), item ->
				{
					((SwitchItem)item).setChecked(filterList.toggle());
				})));
			}

			filterList.addItem(factory.toItem(new ChoiceItem(2, MallcommApplication.getStringResource(R.string.feed_filter_show_all), item ->
			{
				// Removes the category filter from the chain, so only the chain's other filters,
				// such as the text filter, still apply.
				categoryFilter.clearSelection();
				filterChain.disable(categoryFilter);
				itemStore.filterGroups(filterChain);
			})));

			// Numbering starts at 3 because the switch and show-all rows already use 1 and 2.
			int optionId = 3;
			for (String tag : tags)
				categoryFilter.addOption(new SelectableOption(optionId++, tag, tag, callback));

			for (SelectableOption option : categoryFilter.options)
				filterList.addItem(factory.toItem(option));
		}
	}


	public class FilterHandle
	{
		FilterHandle(ItemGroup itemGroup, ViewItem wrapped) { }
	}
}
