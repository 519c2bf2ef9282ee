/*
 * Models one announcement read from JSON: its id, title, message, show and end dates, an action
 * read from the same object, and a Schedule built from the nested "schedule_config" object.
 * parseAll converts a JSON array into a list of announcements, logging and skipping any entry
 * whose construction throws, so the result can be shorter than the array. The class is read-only
 * after construction; every field is set once in the constructor and exposed through getters.
 */
package com.fenvaza.mallcomm.tabs.announcement;

import static com.fenvaza.mallcomm.Helpers.JsonApiClient.getJsonObjectAt;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optIntOrZero;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optJsonObject;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optTimestampOrEmpty;
import static com.fenvaza.mallcomm.Helpers.JsonApiClient.optString;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.menu.Action;
import com.fenvaza.mallcomm.tabs.announcement.schedule.Schedule;
import com.fenvaza.mallcomm.util.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Announcement {

    private int announcementId;

    @Nullable
    private String title;

    @Nullable
    private String message;

    private Timestamp showDate;

    private Timestamp endDate;

    @NonNull
    private Action action;

    @NonNull
    private Schedule schedule;

    public Announcement(@NonNull JSONObject json) {
        announcementId = optIntOrZero(json, "id");
        title = optString(json, "title");
        message = optString(json, "message");
        // The show and end dates are the empty timestamp, not null, when the keys are absent or
        // do not parse.
        showDate = optTimestampOrEmpty(json, "showdate");
        endDate = optTimestampOrEmpty(json, "enddate");
        // The action is read from the announcement's own top-level keys.
        action = Action.fromJson(json);
        // The schedule settings live in a nested object rather than on the announcement itself.
        schedule = new Schedule(optJsonObject(json, "schedule_config"));
    }

    public static List<Announcement> parseAll(JSONArray array) {
        // A null array gives the immutable empty list; otherwise a new mutable list is returned
        // even when it ends up empty.
        if(array == null) {
            return Collections.emptyList();
        }
        else {
            List<Announcement> result = new ArrayList<>();
            for(int i=0;i<array.length();i++) {
                // The try is inside the loop so one bad element is only logged and skipped: with
                // three entries where the second throws, two announcements are returned.
                try {
                    JSONObject json = getJsonObjectAt(array, i);
                    result.add(new Announcement(json));
                }
                catch(Exception ex) {
                    MallcommApplication.logException(ex);
                }
            }
            return result;
        }
    }

    @NonNull
    public Action getAction() {
        return action;
    }

    public Timestamp getEndDate() {
        return endDate;
    }

    public int getId() {
        return announcementId;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @NonNull
    public Schedule getSchedule() {
        return schedule;
    }

    public Timestamp getShowDate() {
        return showDate;
    }

    @Nullable
    public String getTitle() {
        return title;
    }
}
