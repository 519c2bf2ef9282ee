/*
 * Parses a day/month/four-digit-year string into a Timestamp in the time zone given by
 * RequestBuilder.
 */
package com.fenvaza.mallcomm.movies.model;

import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.util.Timestamp;

public class ShowingDate {

    private final Timestamp date;

    public ShowingDate(String value) {
        date = Timestamp.parseIn(RequestBuilder.getTimeZone(), "dd/MM/yyyy", value);
    }

    public Timestamp getDate() {
        return date;
    }
}
