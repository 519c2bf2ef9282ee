/*
 * Shows an RSS feed as a list, fetched straight from the category's url instead of from the stream
 * API. fetchFeed downloads the XML, parses it into StreamItems and wraps them in a Changes result.
 * onLongRefresh runs fetchFeed through an AsyncRequest alongside a category refresh, then fills
 * the list through a FeedViewModel that shares the fragment's ItemsBinder. The fragment reports
 * itself as not scrollable and offers neither kind of refresh.
 */
package com.fenvaza.mallcomm.streams.rss;

import android.os.Bundle;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.responses.Changes;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.viewmodels.FeedViewModel;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssFeedFragment
        extends BaseListFragment
{
    private final ItemsBinder binder = new ItemsBinder();
    
    /**
     * Runs off the main thread through AsyncRequest. Any exception is caught and printed, and the
     * result is then a network issue.
     */
    private ApiResult<Changes> fetchFeed()
    {
        Category category = getCategory();
        List<StreamItem> feed = new ArrayList<>();

        Logger.log("RSSFeedActivity", "GetRSSFeed");
        HttpURLConnection connection = null;
        try {
            // category.url must be an absolute URL; a malformed one throws here, and the method
            // then returns a network issue.
            URL url = new URL(category.url);
            connection
                    = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            Logger.log("RSSFeedActivity", "connection opened");

            // Timeouts are in milliseconds: 10 seconds for reads and 15 seconds for connecting.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            Logger.log("RSSFeedActivity", "query started");

            InputStream stream = connection.getInputStream();
            if (stream != null)
            {
                XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                pullParserFactory.setNamespaceAware(true);
                XmlPullParser parser = pullParserFactory.newPullParser();

                // A null encoding lets the parser detect the encoding from the document itself.
                parser.setInput(stream, null);

                String name;
                // value keeps the text seen since the last start tag, so an empty element gives "".
                String value = null;
                int eventType = parser.getEventType();

                // feed items get negative ids so they never clash with real stream ids
                int itemNumber = 1;
                // This placeholder takes the channel's own title, description and pubDate, which
                // come before the first item. It is never added, because only an item end tag adds
                // to the feed.
                StreamItem item = new StreamItem();
                item.setId(-1);

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // With namespace awareness on, getName returns the local name, so a prefixed
                    // thumbnail tag such as media:thumbnail still matches thumbnail.
                    name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            value = "";
                            if (name.equalsIgnoreCase("item")) {
                                item = new StreamItem();
                                // itemNumber is pre-incremented, so the first item gets -2, the
                                // second -3, and so on; -1 stays with the placeholder.
                                item.setId(-(++itemNumber));

                            } else if (name.equals("thumbnail")) {
                                // A thumbnail takes its url attribute, readable only at the start
                                // tag, and is used for both the image and the thumbnail.
                                String thumbnailUrl = parser.getAttributeValue(null, "url");
                                item.setImage(thumbnailUrl);
                                item.setThumbnail(thumbnailUrl);
                            }
                            break;
                        case XmlPullParser.TEXT:
                            value = parser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            // Case is ignored only for item; title, description and pubDate must
                            // match exactly.
                            if (name.equalsIgnoreCase("item")) {
                                feed.add(item);

                            } else if (name.equals("title")) {
                                item.setTitle(value);

                            } else if (name.equals("link")) {
                                // links are ignored

                            } else if (name.equals("description")) {
                                item.setContent(value);

                            } else if (name.equals("pubDate")) {
                                item.setSubtitle(value);
                            }
                            break;
                    }
                    eventType = parser.next();
                }

                // When parsing throws, disconnecting below closes the stream.
                stream.close();
            }
        } catch (final Exception e) { e.printStackTrace(); return ResultStatus.NetworkIssue.toResult();
        } finally { if (connection != null) connection.disconnect(); }

        // Items without a thumbnail fall back to the category icon, given with the $icon$ prefix
        // rather than as a url.
        String icon = ("$icon$" + category.icon);
        for (StreamItem item : feed) {
            if (!item.hasThumbnail())
                item.setThumbnail(icon);
        }

        // A feed with no items still returns Success, with an empty Changes.
        ApiResult<Changes> result = ResultStatus.Success.toResult();
        result.setData(new Changes(feed));
        return result;
    }

    @Override
    public void onLongRefresh()
    {
        showRefreshing();
        searchController.resetOpenState();

        final ItemLayout layout = AppState.getInstance().getCurrentLayout();

        // The category refresh starts before the feed request, and its result is read only in the
        // success callback, after the feed has been fetched.
        AsyncRequest<Category> categoryRequest = CategoryManager.getInstance().refreshCategory(getCategory());
        new AsyncRequest<>(this::fetchFeed).executeAsyncWithCallback((result) -> {
            if (result.isSuccess() && result.getData() != null) {

                // When the feed fetch fails, the refreshed category is not used.
                onCategoryLoaded(categoryRequest.getResult());

                Changes changes = result.getData();

                FeedViewModel fb = new FeedViewModel(this, binder);
                fb.refresh();

                int count = 0;
                for (StreamItem item : changes.getItems()) {
                    if (item.isActive()) {
                        // Uses the layout captured before the request, so profileId is the one
                        // that was current when the refresh started.
                        fb.addStream(layout.profileId, getCategory(), item);
                        ++count;
                    }
                }
                // Also shows the empty state when every parsed item is inactive.
                emptyState.update(count == 0, getCategory(), null, null, getTitleText());
                fb.clearFilters();

            } else if (result.isNetworkIssue()) {
                refreshAlerts();
            }

            stopRefreshing();
        });
    }

    @Override
    protected ItemBinder createViewFactory()
    {
        return binder;
    }


    @Override
    public boolean isScrollable() { return false; }

    @Override
    public boolean isRefreshAvailable() { return false; }

    @Override
    public boolean isLongRefreshAvailable() { return false; }


    public static RssFeedFragment newInstance(Category category, String title)
    {
        RssFeedFragment fragment = new RssFeedFragment();
        Bundle args = ItemFragment.newArgs(category, title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String createTitle()
    {
        return "RSS_FEED_LIST_" + getCategory().getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void restoreArgs(Bundle args)
    {
        super.restoreArgs(args);
    }
}
