/*
 * Turns a picked menu entry into a screen shown through the given NavigationTarget. Stream items
 * and categories that are not cached are fetched asynchronously, and a failed fetch shows the
 * result's toast instead of a screen. open chooses the screen from the category's segue. Four
 * segues hand control to MainActivity or to the scanner activity and return without showing a
 * fragment. The screen title comes from the handler's page when that page has one.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.Intent;

import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.fragments.WebPages;
import com.fenvaza.mallcomm.QrReader.ScanningActivity;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.ordering.screens.FoodOrderHistoryFragment;
import com.fenvaza.mallcomm.streams.CarouselFragment;
import com.fenvaza.mallcomm.streams.EventsListFragment;
import com.fenvaza.mallcomm.streams.ItemsListFragment;
import com.fenvaza.mallcomm.streams.StoreListFragment;
import com.fenvaza.mallcomm.streams.StreamDetailFragment;
import com.fenvaza.mallcomm.streams.rss.RssFeedFragment;
import com.mallcommapp.savills.R;

import java.util.Collections;

/**
 * Opens what a picked menu entry names, in the target's tab: a stream item, a category's screen
 * by its segue, or a page of the centre's site by its id.
 */
public class CategoryOpener {
    /**
     * Nothing is shown until the fetch finishes, and nothing but a toast if it fails or brings no
     * data.
     */
    public static void openStream(String pageId, int categoryId, int streamId, NavigationTarget handler) {
        Api.StreamRemote.fetchStream(categoryId, streamId).then(result -> {
            if (result.isSuccess() && result.getData() != null) {
                // Falls back to a bare Category with only the id, so the detail screen always
                // receives a category.
                Category category = findCategory(categoryId);
                handler.showFragment(StreamDetailFragment.newInstance(category, result.getData(),
                        Collections.emptyList(), titleOf(handler)));
            } else {
                result.showToast(MallcommApplication.getAppContext());
            }
        });
    }

    /** The category's screen; a category not loaded yet is fetched first. */
    public static void openCategory(MainActivity activity, String pageId, int categoryId, NavigationTarget handler) {
        // A cached category opens at once, without a server call.
        Category known = CategoryManager.getInstance().findCategory(categoryId);
        if (known != null) {
            open(activity, pageId, known, handler);
            return;
        }
        CategoryManager.getInstance().fetchCategory(categoryId).then(result -> {
            // A fetched category must also pass isValid; an invalid one takes the same toast path
            // as a failed fetch.
            if (result.isSuccess() && result.getData() != null && result.getData().isValid()) {
                open(activity, pageId, result.getData(), handler);
            } else {
                result.showToast(activity);
            }
        });
    }

    /** A page of the centre's site, by its id. */
    public static void openPage(MainActivity activity, String pageId, NavigationTarget handler) {
        // The base address depends only on the default country code: "US" selects the US CMS URL,
        // and any other value selects the UK one.
        String base = MallcommApplication.getStringResource(
                "US".equals(MallcommApplication.getStringResource(R.string.multi_region_default_country_code))
                        ? R.string.url_us_cms : R.string.url_uk_cms);
        // The page id also names the web screen, and it is encoded before it becomes the path
        // segment after "/pages/".
        handler.showFragment(WebPages.newInstance(pageId, base + "/pages/" + RequestBuilder.urlEncode(pageId)));
    }

    private static void open(MainActivity activity, String pageId, Category category, NavigationTarget handler) {
        String title = titleOf(handler);
        MallcommFragment screen;
        // The web segue is checked before the switch, so segue_web never reaches it; WebViewHelper
        // builds the category's URL with an empty second argument.
        if (category.getSegue().isWebView()) {
            screen = WebPages.newInstance(WebViewHelper.getCategoryUrl(category, ""), null, category, title, false);
        } else {
            // Each of the first four cases returns early, because MainActivity or the started
            // activity shows that screen itself.
            switch (category.getSegue().name()) {
                case "app_favourites":
                    activity.showFavourites(handler, pageId);
                    return;
                case "app_notifications":
                    activity.showNotifications(handler, pageId);
                    return;
                case "app_search":
                    activity.showSearch(handler, pageId);
                    return;
                // The scanner runs as its own activity and receives the category's name and id as
                // extras.
                case "segue_qr_reader":
                    activity.startActivity(new Intent(activity, ScanningActivity.class)
                            .putExtra("categoryName", category.name).putExtra("categoryid", category.getId()));
                    return;
                case "app_ordering":
                    screen = FoodOrderHistoryFragment.newInstance(title);
                    break;
                case "segue_carousel":
                    screen = CarouselFragment.newInstance(category, title);
                    break;
                case "segue_my_events":
                    screen = EventsListFragment.newInstance(category, title);
                    break;
                case "segue_rss":
                    screen = RssFeedFragment.newInstance(category, title);
                    break;
                case "segue_locals":
                    screen = StoreListFragment.newInstance(category, title);
                    break;
                // Catches every segue without its own case: segue1, segue2, segue_web_list,
                // segue_home_list, segue_offers and the four _categorised ones. Unknown server
                // types also end up here, because ItemFlags.fromValue maps them to segue1.
                default:
                    screen = ItemsListFragment.newInstance(category, title);
                    break;
            }
        }
        handler.showFragment(screen);
    }

    /**
     * Used only by openStream; unlike openCategory it does not fetch a missing category.
     */
    private static Category findCategory(int categoryId) {
        Category category = CategoryManager.getInstance().findCategory(categoryId);
        return category != null ? category : new Category(categoryId);
    }

    /** A tab's own label names its screen; otherwise the screen takes the category's name. */
    private static String titleOf(NavigationTarget handler) {
        return handler.getPage() != null && handler.getPage().hasTitle() ? handler.getPage().getTitle() : null;
    }
}
