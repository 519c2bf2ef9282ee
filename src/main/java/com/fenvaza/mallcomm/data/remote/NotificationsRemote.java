/*
 * Issues a blocking JSON GET for the announcements list and hands the result to
 * ConditionalFilter.applyIfAllowed with a parser that turns the response's JSON array into
 * announcements; the same result object is returned.
 */
package com.fenvaza.mallcomm.data.remote;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.collection.ConditionalFilter;
import com.fenvaza.mallcomm.tabs.announcement.Announcement;

import java.util.List;

/**
 * The centre's announcements, which NotificationsManager schedules as device notifications. Runs
 * in the calling thread.
 */
public class NotificationsRemote {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final NotificationsRemote INSTANCE = new NotificationsRemote();

    public static NotificationsRemote getInstance() {
        return INSTANCE;
    }

    public ApiResult<List<Announcement>> execute() {
        ApiResult<List<Announcement>> result = JsonApiClient.getJson(new RequestBuilder().buildUrl("announcements/list"), false);
        ConditionalFilter.applyIfAllowed(result, response -> Announcement.parseAll(response.getJsonArray()));
        return result;
    }
}
