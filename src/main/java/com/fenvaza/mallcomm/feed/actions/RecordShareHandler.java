package com.fenvaza.mallcomm.feed.actions;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.ItemType;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.viewmodels.OfferRecordModel;
import com.fenvaza.mallcomm.viewmodels.RecordModel;
import com.fenvaza.mallcomm.feed.share.ShareListAdapter;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.streams.StreamDetailFragment;

import java.util.Collections;
import java.util.List;

/**
 * Handles sharing of record items.
 */
public class RecordShareHandler extends BaseActionHandler {


    /**
     * Resolves additional share items.
     */
    public interface RelatedItemsProvider {

        /**
         * Gets the associated related records for
         * generating additional share items. This
         * may only enrich a share operation if the
         * category configuration allows group share.
         *
         * @param record The target record.
         *
         * @return The related records.
         */
        List<StreamItem> getRelatedRecords(RecordModel record);
    }

    /**
     * Creates.
     *
     * @param item The backing item.
     */
    public RecordShareHandler(RecordModel item) {
        super(item);
    }


    /**
     * Handles a record share.
     *
     * @param fragment The card/list item fragment that initiated the share action.
     */
    @Override
    public void handle(ItemFragment fragment) {
        RecordModel item = castTo(RecordModel.class);
        // Ignores items whose category differs from the initiating fragment's category.
        if (item != null && item.category.getId() == fragment.getCategory().getId()) {
            // restricted items require a login first
            if (item.requiresLogin() && !AppState.isRegisteredUser()) {
                AppState.showRegisterPrompt();
            }
            else {
                NavigationTarget target = NavigationManager.getInstance().getState();
                // offers are shared without related items
                if (item instanceof OfferRecordModel) {
                    // Only offers the user may see are collected: login-restricted ones are
                    // dropped unless logged in.
                    List<RecordModel> items = CollectionUtils.collectMapped(
                            fragment,
                            value -> value.getPayloadAs(OfferRecordModel.class),
                            offer -> !offer.requiresLogin() || AppState.isRegisteredUser()
                    );
                    // Offers always get an empty related list.
                    shareRecordGroup(target, fragment.getTitle(), items, item, record -> Collections.<StreamItem>emptyList());
                }
                // group records only for configured categories and recommend only events and offers
                else if (item.category.getConfig().isGroupShare()) {
                    List<RecordModel> items = CollectionUtils.collectMapped(
                            fragment,
                            value -> value.getPayloadAs(RecordModel.class),
                            record -> !record.requiresLogin() || AppState.isRegisteredUser()
                    );
                    shareRecordGroup(
                            target,
                            fragment.getTitle(),
                            items,
                            item,
                            record -> {
                                // Related items are computed lazily, per page, when the page
                                // fragment is built.
                                ItemFlags itemFlags = item.category.getSegue();
                                if (itemFlags.isOffers() || itemFlags.isEvents()) {
                                    // evaluate filter only for events and offers
                                    ItemType type = record.streamItem.type;
                                    if (type == ItemType.Offer || type == ItemType.Event) {
                                        // only add related items if the same type and having any tag in common
                                        return CollectionUtils.mapThenFilterLimit(
                                                items,
                                                3L,
                                                other -> other.streamItem,
                                                related -> record.streamItem != related
                                                        && record.streamItem.type == related.type
                                                        && CollectionUtils.containsAny(record.streamItem.tags, related.tags)
                                        );
                                    }
                                }

                                return Collections.emptyList();
                            }
                    );
                }
                else {
                    shareSingleRecord(target, fragment.getTitle(), item);
                }
            }
        }
    }

    /**
     * Shares a single stream item if its category is known.
     *
     * @param target      The navigation target.
     * @param groupHeader The optional grouping header.
     * @param streamItem  The item to share.
     */
    public static void shareStreamItem(NavigationTarget target, String groupHeader, StreamItem streamItem) {
        // Does nothing when the category id is unknown to CategoryManager.
        Category category = CategoryManager.getInstance().findCategory(streamItem.categoryId);
        if (category != null) {
            target.showFragment(createShareData(category, streamItem, Collections.<StreamItem>emptyList(), groupHeader));
        }
    }

    /**
     * Shares a single record.
     *
     * @param target      The navigation target.
     * @param groupHeader The optional grouping header.
     * @param model       The record to share.
     */
    public static void shareSingleRecord(NavigationTarget target, String groupHeader, RecordModel model) {
        target.showFragment(createShareData(model.category, model.streamItem, Collections.<StreamItem>emptyList(), groupHeader));
    }

    /**
     * Shares multiple records in a group.
     *
     * @param target      The navigation target.
     * @param groupHeader The grouping header.
     * @param listItems   The records to share.
     * @param model       The record to view initially.
     * @param provider    The additional recommended records.
     */
    public static void shareRecordGroup(final NavigationTarget target, final String groupHeader, final List<RecordModel> listItems, final RecordModel model, final RelatedItemsProvider provider) {
        // With exactly one item the list view is skipped and the model is shared directly; an
        // empty list still shows the list view.
        if (listItems.size() == 1) {
            // only a single item in list -> share it directly
            shareSingleRecord(target, groupHeader, model);
        }
        else {
            // prepare individual fragments for selection
            ShareListAdapter.ItemSource itemSource = new ShareListAdapter.ItemSource() {
                @Override
                public ItemFragment getFragment(int position) {
                    RecordModel record = listItems.get(position);
                    // The provider is called each time a page fragment is created.
                    return createShareData(record.category, record.streamItem, provider.getRelatedRecords(record), groupHeader);
                }

                @Override
                public int getSelectedPosition() {
                    // Returns -1 when the model is not among the list items.
                    return listItems.indexOf(model);
                }

                @Override
                public int getCount() {
                    return listItems.size();
                }
            };

            // show list fragment for selection
            target.showFragment(ShareListAdapter.newInstance(model.category, groupHeader, itemSource));
        }
    }

    /**
     * Creates the representation of a single item for
     * sharing.
     *
     * @param category    The category of the item.
     * @param streamItem  The item to share.
     * @param others      The additional recommended items.
     * @param groupHeader The optional grouping header.
     *
     * @return The detail fragment for a single item sharing.
     */
    public static ItemFragment createShareData(Category category, StreamItem streamItem, List<StreamItem> others, String groupHeader) {
        return StreamDetailFragment.newInstance(category, streamItem, others, groupHeader);
    }
}
