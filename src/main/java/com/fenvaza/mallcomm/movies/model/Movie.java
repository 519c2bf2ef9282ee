/*
 * Builds a movie from one JSON item, reading each value under its MovieField name and assigning
 * the id through the shared IdCounter. Showing times and their booking links arrive as two
 * comma-separated lists, which are paired by position into Showing objects that all share one
 * ShowingDate. isValid tells whether the parsed item is usable.
 */
package com.fenvaza.mallcomm.movies.model;

import android.graphics.Color;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.util.Duration;
import com.fenvaza.mallcomm.util.IdCounter;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.query.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Movie implements IdProvider {

    public static Movie create(JSONObject json, IdCounter idCounter) {
        return new Movie(json, idCounter);
    }

    private final String title, bookingUrl;
    private final List<Showing> showings;
    private final Duration runtime;
    private final Certificate certificate;
    private final ShowingDate showingDate;
    private final int movieId, backgroundColour;

    private Movie(JSONObject json, IdCounter idCounter){
        movieId = idCounter.getIdFromJson(json, MovieField.id.name());
        title = JsonApiClient.optString(json, MovieField.title.name());
        // The length value is taken as minutes, with zero when it is missing.
        runtime = Duration.of(
                JsonApiClient.optIntOrZero(json, MovieField.length.name()),
                        TimeUnit.MINUTES
                        );
        certificate = Certificate.parse(JsonApiClient.optString(json, MovieField.certificate.name()));

        bookingUrl = JsonApiClient.optString(json, MovieField.booking_url.name());
        showingDate = new ShowingDate(JsonApiClient.optString(json, MovieField.showing_date.name()));

        List<String> times = StringUtils.splitCommaList(JsonApiClient.optString(json, MovieField.showing_time.name()));
        // With no times, showings is an immutable empty list rather than an ArrayList.
        if(times.size() > 0) {
            showings = new ArrayList<>();
            List<String> showingUrls = StringUtils.splitCommaList(JsonApiClient.optString(json, MovieField.showing_booking_url.name()));
            for(int i = 0; i < times.size(); ++i){
                // Links are matched to times by position. A time with no link at its position gets
                // an empty URL: times "14:00,17:30" with one link give the second showing "".
                String url = (i < showingUrls.size()) ? showingUrls.get(i) : "";
                showings.add(new Showing(i, showingDate, times.get(i), url));
            }
        }else showings = Collections.emptyList();

        // Falls back to Color.RED when the helper finds no colour under this field.
        backgroundColour = JsonApiClient.optColorOrDefault(
                json,
                MovieField.backgroundColour.name(),
                Color.RED
        );
    }

    public int getBackgroundColour() {
        return backgroundColour;
    }

    public String getBookingUrl() {
        return bookingUrl;
    }

    @Override
    public int getId() {
        return movieId;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public Duration getRuntime() {
        return runtime;
    }

    public List<Showing> getShowings() {
        return showings;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Requires a positive id and a non-empty title; ContentType.parseItem discards movies that
     * fail.
     */
    public boolean isValid(){
        return movieId > 0 && title.length() > 0;
    }
}
