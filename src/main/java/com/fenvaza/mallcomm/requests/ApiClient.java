package com.fenvaza.mallcomm.requests;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.http.HttpMethod;
import com.fenvaza.mallcomm.http.UrlPath;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Loads the food-ordering shops and keeps each one, by its store's local id, for the session. A
 * shop that can't be loaded is handed on as null.
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();
    /**
     * Shops are keyed by the store's local id and guarded by the instance's lock.
     */
    private final Map<Integer, ShopContext> shops = new HashMap<>();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** Forgets every shop, as at a change of user. */
    public static void clearSession() {
        // Locks the same monitor that shop() uses on this instance.
        synchronized (INSTANCE) {
            INSTANCE.shops.clear();
        }
    }

    /** The shop of the store with this local id, loaded on the first call; the callback runs on the main thread. */
    public void loadContext(int localId, Consumer<ShopContext> callback) {
        // The load runs off the main thread; only the callback comes back to it.
        new AsyncRequest<ShopContext>(() -> {
            ApiResult<ShopContext> result = ApiResult.fromJson(null);
            result.setData(shop(localId));
            return result;
        }).then(result -> callback.accept(result.getData()));
    }

    /** As loadContext, but off the main thread it waits and calls back in the calling thread. */
    public void fetchShop(int storeId, Consumer<ShopContext> callback) {
        callback.accept(shop(storeId));
    }

    private ShopContext shop(int localId) {
        // The lock is held only around the map, not during the network load. That way, lookups of
        // loaded shops don't wait on another shop's load.
        synchronized (this) {
            ShopContext known = shops.get(localId);
            if (known != null) {
                return known;
            }
        }
        ApiResult<Object> result = JsonApiClient.requestJson(new RequestBuilder().buildUrl(RequestBuilder.ApiScope.FoodOrdering,
                UrlPath.of("shop", localId)), HttpMethod.GET, null, true);
        // A failed request or an empty body gives null, and nothing is cached, so a later call
        // tries again.
        if (!result.isSuccess() || result.getResultObject() == null) {
            return null;
        }
        ShopContext shop = new ShopContext(localId, result.getResultObject());
        // The shop's cities, menu and basket are loaded before it is cached, so a cached shop is
        // always loaded.
        shop.load();
        synchronized (this) {
            shops.put(localId, shop);
        }
        return shop;
    }
}
