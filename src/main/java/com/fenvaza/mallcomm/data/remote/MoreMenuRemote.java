package com.fenvaza.mallcomm.data.remote;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.collection.ConditionalFilter;
import com.fenvaza.mallcomm.collection.Evaluator;
import com.fenvaza.mallcomm.menu.BannerList;
import com.fenvaza.mallcomm.menu.MenuItemList;

/**
 * The server's menus: the bottom tab bar, the more menu (side bar), the standard menu's banners
 * and the dashboard's tiles. A timestamp is the modified date of the copy the app holds, 0 for
 * none. The bar and the more menu are read raw by their managers, which cache the answer.
 */
public class MoreMenuRemote {
    public static AsyncRequest<Object> fetchBottomBar(long timestamp) {
        // Pass 0 to get the menu however old the held copy is.
        return get(null, "menus/bottombar", "timestamp=" + timestamp);
    }

    public static AsyncRequest<Object> fetchMoreMenu(long timestamp) {
        return get(null, "menus/more", "timestamp=" + timestamp);
    }

    public static AsyncRequest<BannerList> fetchStandardMenu() {
        return get(BannerList::new, "menus/standard");
    }

    public static AsyncRequest<MenuItemList> fetchMenu(long timestamp) {
        return get(MenuItemList::new, "menus/dashboard", "timestamp=" + timestamp);
    }

    /**
     * Same as Api.get. With a null parser the raw answer is left for the manager to cache.
     */
    private static <T> AsyncRequest<T> get(Evaluator<T> parser, String path, String... params) {
        return new AsyncRequest<>(() -> {
            ApiResult<T> result = JsonApiClient.getJson(new RequestBuilder().buildUrl(path, params), false);
            if (parser != null) {
                ConditionalFilter.applyIfAllowed(result, parser);
            }
            return result;
        });
    }
}
