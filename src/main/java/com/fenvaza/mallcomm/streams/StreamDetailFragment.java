/*
 * Shows one stream in detail: the stream item, its header, footer and sub items, and the related
 * streams whose ids were passed in. newInstance writes the stream id and the related ids into the
 * arguments, and restoreArgs reads them back under the same keys. onLongRefresh loads the stream,
 * picks a detail model in createItemModel, builds the list and keeps that model as currentSection.
 * The Document menu action and the pending-content load in refreshIfPending both depend on
 * currentSection. loadMode and needsRefresh are shared between the refresh methods, the load
 * callback and the lifecycle hooks.
 */
package com.fenvaza.mallcomm.streams;

import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.MenuAction;
import com.fenvaza.mallcomm.api.managers.FetchPolicy;
import com.fenvaza.mallcomm.api.managers.StreamManager;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.items.lists.ListDetailsFragment;
import com.fenvaza.mallcomm.util.IdUtils;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.viewmodels.DefaultItemsAdapter;
import com.fenvaza.mallcomm.view.models.EventModel;
import com.fenvaza.mallcomm.view.models.HeaderModel;
import com.fenvaza.mallcomm.view.models.JobModel;
import com.fenvaza.mallcomm.viewmodels.ListBuilder;
import com.fenvaza.mallcomm.view.models.ListItemModel;
import com.fenvaza.mallcomm.view.models.NewsModel;
import com.fenvaza.mallcomm.view.models.OfferModel;
import com.fenvaza.mallcomm.view.models.Segue2Model;
import com.fenvaza.mallcomm.viewmodels.WebViewModel;

import java.util.List;

public class StreamDetailFragment
        extends ListDetailsFragment
{
    private final ItemBinder binder = new DefaultItemsAdapter();

    private int streamId = 0;
    /**
     * Null when no related ids were stored; it is passed as is to loadStreamsByIds.
     */
    private int[] linkedStreamIds = null;

    /**
     * Applies to the next load only: onRefresh sets it to REMOTE_OFFLINE and the load callback
     * puts it back to DEFAULT.
     */
    private FetchPolicy loadMode = FetchPolicy.DEFAULT;
    private ListItemModel currentSection = null;
    
    /**
     * Set again on every resume. Pending content is therefore loaded at most once per resume, at
     * the first pause or finished load that happens while this fragment is the current host.
     */
    private boolean needsRefresh = true;
    
    public static ItemFragment newInstance(Category category, StreamItem item, List<StreamItem> relatedStreams, String title)
    {
        StreamDetailFragment fragment = new StreamDetailFragment();
        Bundle args = ItemFragment.newArgs(category,
                (title == null ? category.getNameOrDefault(item) : title));
        args.putInt("streamid", item.getId());
        // Only the ids of the related streams are kept; the streams are looked up again from these
        // ids on each load.
        args.putIntArray("linkedStreamIds", IdUtils.toIds(relatedStreams));

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPauseHook()
    {
        refreshIfPending();
    }

    @Override
    public void onResumeHook()
    {
        needsRefresh = true;
    }
    
    // Loads pending content of the current section once while this fragment is the current host.
    private void refreshIfPending()
    {
        if (isCurrentHost() && needsRefresh && currentSection != null) {
            currentSection.loadPending();
            needsRefresh = false;
        }
    }

    @Override
    public void onRefresh()
    {
        // Clearing currentSection before super.onRefresh disables the Document action and makes
        // handleAction do nothing until a load sets a new section.
        loadMode = FetchPolicy.REMOTE_OFFLINE;

        currentSection = null;
        postEvent(null);

        super.onRefresh();
    }

    @Override
    public void onLongRefresh()
    {
        showRefreshing();

        final ItemLayout layout = AppState.getInstance().getCurrentLayout();
        StreamManager.getInstance().loadStream(layout, getCategory(), streamId, loadMode)
                .executeAsyncWithCallback((result) -> {
                    // Reset before the result is checked, so a forced load that fails does not
                    // force the next load as well.
                    loadMode = FetchPolicy.DEFAULT;

                    if (result.isSuccess() && result.getData() != null) {
                        StreamItem item = result.getData();
                        if (item.isActive()) {

                            Category category = getCategory();
                            ListItemModel detail = createItemModel(layout.profileId, category, item);
                            // Web and Segue2 models get no HeaderModel row; for them addItem
                            // receives null instead.
                            boolean multiple = !((detail instanceof WebViewModel) || (detail instanceof Segue2Model));
                            // The related streams are read with the OFFLINE policy through
                            // getResult inside this callback, not through a further async
                            // callback.
                            List<StreamItem> relatedStreams = StreamManager.getInstance()
                                    .loadStreamsByIds(layout, getCategory(), linkedStreamIds, FetchPolicy.OFFLINE)
                                    .getResult().getData();

                            // Rows are added in display order: header, header items, detail,
                            // footer items, sub items, then related streams. commit applies them
                            // after reset.
                            ListBuilder lb = new ListBuilder(this, binder);
                            lb.reset();
                            lb.addItem(multiple ? new HeaderModel(layout.profileId, category, item) : null);
                            lb.addItems(detail.getHeaderItems(item.type));
                            lb.addItem(detail);
                            lb.addItems(detail.getFooterItems());
                            lb.addItems(detail.getSubItems(item.type));
                            lb.addItems(detail.getRelatedItems(layout.profileId, category, relatedStreams));
                            lb.commit();

                            currentSection = detail;
                            postEvent(detail);
                            
                            // currentSection must be set before this call; otherwise a load that
                            // finishes while a refresh is pending would have no section to load.
                            refreshIfPending();
                        }
                    } else if (result.isNetworkIssue()) {
                        refreshAlerts();
                    }

                    stopRefreshing();
                });
    }

    @Override
    public boolean isActionEnabled(MenuAction.MenuActionType action)
    {
        switch (action)
        {
            case Document:
                // Enabled only when a section is loaded, that section offers a document, and it is
                // not a Segue2Model.
                return !(currentSection == null || !currentSection.isDocumentAvailable() || (currentSection instanceof Segue2Model));
            default:
                return super.isActionEnabled(action);
        }
    }

    @Override
    public void handleAction(MenuAction.MenuActionType action)
    {
        switch (action)
        {
            case Document:
                if (currentSection != null)
                    currentSection.openDocument();
                break;
            default:
                super.handleAction(action);
                break;
        }
    }

    @Override
    protected ItemBinder createViewFactory()
    {
        return binder;
    }
    
    /**
     * The segue flags come from the fragment's own category, not from the category argument, which
     * is only passed on to the model. A web-list segue or a positive ticketId gives a WebViewModel
     * before any other check. Next, segue2 gives a Segue2Model; otherwise the item type decides.
     */
    public ListItemModel createItemModel(int profileId, Category category, StreamItem item)
    {
        ItemFlags flags = getCategory().getSegue();
        if ((flags == ItemFlags.segue_web_list) || (item.ticketId > 0))
            return new WebViewModel(profileId, category, item);

        if (flags == ItemFlags.segue2)
            return new Segue2Model(profileId, category, item);

        switch (item.type)
        {
            case Standard:
                if (flags.isCategorised()) {
                    // each categorised segue falls through to the checks of the following ones
                    switch (flags) {
                        // Example: a Standard item under segue_events_categorised that has job
                        // details but no event details skips EventModel, falls to the job check
                        // and returns JobModel. With none of the details it reaches break and
                        // becomes a plain ListItemModel.
                        case segue_offers_categorised:
                            if (item.contentData.hasOfferDetails())
                                return new OfferModel(profileId, category, item);
                        case segue_events_categorised:
                            if (item.contentData.hasEventDetails())
                                return new EventModel(profileId, category, item);
                        case segue_jobs_categorised:
                            if (item.contentData.hasJobDetails())
                                return new JobModel(profileId, category, item);
                        case segue_news_categorised:
                            if (item.contentData.hasNewsDetails())
                                return new NewsModel(profileId, category, item);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case News:
                return new NewsModel(profileId, category, item);
            case Event:
                return new EventModel(profileId, category, item);
            case Job:
                return new JobModel(profileId, category, item);
            case Offer:
                return new OfferModel(profileId, category, item);
            default:
                break;
        }

        return new ListItemModel(profileId, category, item);
    }
    
    @Override
    public String createTitle()
    {
        return "STREAM_DETAILS_" + getCategory().getId() + "_" + streamId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void restoreArgs(Bundle arguments)
    {
        super.restoreArgs(arguments);
        
        // getInt gives 0 and getIntArray gives null when the key is absent.
        streamId = arguments.getInt("streamid");
        linkedStreamIds = arguments.getIntArray("linkedStreamIds");
    }
}
