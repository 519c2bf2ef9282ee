/*
 * One screening of a movie, holding its time text and booking link. Its id is its position in the
 * movie's showing list, so ids repeat across movies.
 */
package com.fenvaza.mallcomm.movies.model;

import com.fenvaza.mallcomm.util.Duration;
import com.fenvaza.mallcomm.util.IdProvider;

public class Showing implements IdProvider {

    private final String time, bookingUrl;
    private final int index;

    public Showing(int index, ShowingDate s, String time, String url) {
        this.index = index;
        this.time = time;
        s.getDate().plus(Duration.parse(time));
        bookingUrl = url;
    }

    public String getTime() {
        return time;
    }

    public String getBookingUrl() {
        return bookingUrl;
    }

    @Override
    public int getId() {
        return index;
    }
}
