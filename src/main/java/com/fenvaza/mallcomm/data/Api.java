package com.fenvaza.mallcomm.data;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.collection.ConditionalFilter;
import com.fenvaza.mallcomm.collection.Evaluator;
import com.fenvaza.mallcomm.directory.model.Centre;
import com.fenvaza.mallcomm.menu.JsonConfig;
import com.fenvaza.mallcomm.model.AccountType;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.ConfiguredStore;
import com.fenvaza.mallcomm.model.Feedback;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.remote.images.IntroBackgroundResponse;
import com.fenvaza.mallcomm.responses.AccountsResponse;
import com.fenvaza.mallcomm.responses.AttendanceResponse;
import com.fenvaza.mallcomm.responses.Changes;
import com.fenvaza.mallcomm.responses.ChangesResponse;
import com.fenvaza.mallcomm.responses.ItemListResponse;
import com.fenvaza.mallcomm.responses.StoresResponse;
import com.fenvaza.mallcomm.sso.SsoUserInfo;

/**
 * The app's calls to its server. Each one is a request that nothing sends until it runs; when it
 * runs it GETs the path from the main API with the session and its parameters, and a successful
 * answer is parsed into the call's data type.
 */
public class Api {

    /**
     * These are shared single instances. The classes hold no state, so one of each serves every
     * caller.
     */
    public static final Accounts accounts = new Accounts();
    public static final Stores stores = new Stores();
    public static final Centres centres = new Centres();
    public static final Reviews reviews = new Reviews();

    /** The parser may be null for calls whose callers read the raw answer. */
    static <T> AsyncRequest<T> get(Evaluator<T> parser, String path, String... params) {
        // The lambda runs only when the request runs. Building a request does no network work.
        return new AsyncRequest<>(() -> {
            ApiResult<T> result = JsonApiClient.getJson(new RequestBuilder().buildUrl(path, params), false);
            // With no parser the result keeps the raw answer, which the caller reads itself.
            if (parser != null) {
                // ConditionalFilter decides whether the answer is parsed.
                ConditionalFilter.applyIfAllowed(result, parser);
            }
            return result;
        });
    }

    public static class Accounts {
        /**
         * The signed-in profile with its accounts, or before sign-in the one that single sign-on
         * signed in on this device; it fails once the stored login no longer holds.
         */
        public AsyncRequest<AccountsResponse> authProfile() {
            return get(AccountsResponse::new, "accounts/profile", "uid=" + RequestBuilder.urlEncode(RequestBuilder.getUid()));
        }

        /** Signs in with an email and a password; the answer is the profile with its accounts. */
        public AsyncRequest<AccountsResponse> login(String email, String password) {
            // The password goes as its shaHash value under key, never as typed. The email is
            // URL-encoded.
            return get(AccountsResponse::new, "accounts/login", "email=" + RequestBuilder.urlEncode(email), "key=" + RequestBuilder.shaHash(password));
        }

        /** Whether a profile with the email exists: {registered}. */
        public AsyncRequest<Object> checkEmail(String email) {
            return get(null, "accounts/check", "email=" + RequestBuilder.urlEncode(email));
        }

        /** Creates a profile in the centre from the registration form's values; the answer is as login's. */
        public AsyncRequest<AccountsResponse> register(Centre centre, String code, String... fields) {
            // Two extra slots go after the form fields. For example, 3 fields give 5 params, with
            // centreid at index 3 and code at index 4.
            String[] params = java.util.Arrays.copyOf(fields, fields.length + 2);
            // Fields are passed unchanged, so each must already be a name=value pair ready for the
            // URL.
            params[fields.length] = "centreid=" + centre.getId();
            params[fields.length + 1] = "code=" + RequestBuilder.urlEncode(code);
            return get(AccountsResponse::new, "accounts/register", params);
        }

        public AsyncRequest<Object> checkSession() {
            return get(null, "accounts/session");
        }

        /** Signs in a new guest of the centre's guest store; the answer is the guest's profile. */
        public AsyncRequest<AccountsResponse> guestLogin(Centre centre, int localId) {
            return get(AccountsResponse::new, "accounts/guest", "centreid=" + centre.getId(), "localid=" + localId);
        }
    }

    public static class Stores {
        /** The centre's stores whose accounts are of the given type. */
        public AsyncRequest<StoresResponse> getStores(Centre centre, AccountType type) {
            // The channel is the account type's label.
            return get(StoresResponse::new, "stores/list", "centreid=" + centre.getId(), "app_channel=" + type.label);
        }
    }

    public static class Centres {
        /** The centre, read for its intro background. */
        public AsyncRequest<IntroBackgroundResponse> getCentre(int centreId) {
            return get(IntroBackgroundResponse::new, "centres/get", "centreid=" + centreId);
        }
    }

    public static class Reviews {
        /** The user's review of the item with the review dialog's settings; state 0 when there is none. */
        public AsyncRequest<Feedback> getReview(int streamId) {
            return get(Feedback::new, "reviews/get", "streamid=" + streamId);
        }

        public AsyncRequest<Object> submitReview(int streamId, int rating, String comment) {
            return get(null, "reviews/submit", "streamid=" + streamId, "rating=" + rating, "comment=" + RequestBuilder.urlEncode(comment));
        }

        public AsyncRequest<Object> removeReview(int streamId) {
            return get(null, "reviews/remove", "streamid=" + streamId);
        }

        /** Declines to review the item. */
        public AsyncRequest<Object> cancelReview(int streamId) {
            return get(null, "reviews/cancel", "streamid=" + streamId);
        }
    }

    public static class AvatarRequest {
        /** The profile's avatar; the timestamp is the cached copy's, 0 for none. */
        public static AsyncRequest<Object> create(long timestamp) {
            return get(null, "profile/avatar", "timestamp=" + timestamp);
        }
    }

    public static class Request {
        /** Records the user's answer (code) to an item's yes/no question. */
        public static AsyncRequest<Object> create(int analyticsId, String title, char code) {
            // The answer code is a single character, appended as is.
            return get(null, "streams/response", "analyticsid=" + analyticsId, "title=" + RequestBuilder.urlEncode(title), "code=" + code);
        }
    }

    public static class DashboardRemote {
        /** The session centre's category tree, as an array of top-level categories. */
        public static AsyncRequest<Object> fetchDefault() {
            return get(null, "categories/list");
        }

        /** One category of the session centre's tree, read raw by its callers. */
        public static AsyncRequest<Object> fetchCategory(int categoryId) {
            // Same path as fetchById, but the answer is not parsed.
            return get(null, "categories/get", "categoryid=" + categoryId);
        }

        public static AsyncRequest<Category> fetchById(int categoryId) {
            return get(Category::new, "categories/get", "categoryid=" + categoryId);
        }

        /** The whole category tree, as a ChangesResponse. */
        public static AsyncRequest<ChangesResponse> fetchChanges() {
            // Same path as fetchDefault, but the answer is parsed into a ChangesResponse.
            return get(ChangesResponse::new, "categories/list");
        }
    }

    public static class StreamRemote {
        /** The category's items changed since the time given (epoch seconds, 0 for all). */
        public static AsyncRequest<Changes> fetchByCategory(int categoryId, long since) {
            return get(Changes::new, "streams/list", "categoryid=" + categoryId, "since=" + since);
        }

        /** The items of every category changed since the time given. */
        public static AsyncRequest<Changes> fetchSince(int since) {
            // Same path as fetchByCategory, without a category, so every category is covered.
            return get(Changes::new, "streams/list", "since=" + since);
        }

        public static AsyncRequest<StreamItem> fetchStream(int categoryId, int streamId) {
            return get(StreamItem::new, "streams/get", "categoryid=" + categoryId, "streamid=" + streamId);
        }
    }

    public static class StreamsRemote {
        /** The events the user attends. */
        public static AsyncRequest<ItemListResponse> fetchAll() {
            return get(ItemListResponse::new, "streams/events");
        }

        public static AsyncRequest<AttendanceResponse> getAttendance(StreamItem item) {
            return get(AttendanceResponse::new, "streams/attendance", "streamid=" + item.id);
        }
    }

    public static class LocalDetailsLoader {
        /** The session centre's store directory. */
        public static AsyncRequest<StoresResponse> fetchAll() {
            return get(StoresResponse::new, "stores/list");
        }

        public static AsyncRequest<ConfiguredStore> load(int localId) {
            return get(ConfiguredStore::new, "stores/get", "localid=" + localId);
        }
    }

    public static class MoreMenuRemote {
        /** The centre's settings of the given names, each under its name. */
        public static AsyncRequest<JsonConfig> getSettings(String[] names) {
            // Names are joined into one comma list, then encoded as a single value. For example,
            // {"a", "b"} becomes "a,b" before encoding.
            return get(JsonConfig::new, "settings/get", "names=" + RequestBuilder.urlEncode(String.join(",", names)));
        }
    }

    public static class SsoRemote {
        /** Whether the email signs in through the centre's single sign-on. */
        public static AsyncRequest<SsoUserInfo> checkEmail(String email) {
            return get(SsoUserInfo::new, "sso/check", "email=" + RequestBuilder.urlEncode(email));
        }
    }

    public static class PolicyStatus {
        /** For each policy type id of the comma list, whether it exists and must be accepted. */
        public static AsyncRequest<Object> request(String typeIds) {
            // The list is appended as given, so callers pass it ready for the URL.
            return get(null, "policies/status", "typeids=" + typeIds);
        }
    }

    public static class TermsAndConditions {
        /** The terms text for a registration code, when the policy itself can't be had. */
        public static AsyncRequest<Object> request(String code) {
            return get(null, "policies/terms", "code=" + RequestBuilder.urlEncode(code));
        }
    }
}
