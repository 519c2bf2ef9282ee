/*
 * Names the JSON keys of a movie item. Movie reads its values under these names, and ContentType
 * offers them as the field names that can be mapped.
 */
package com.fenvaza.mallcomm.movies.model;

import java.util.Arrays;
import java.util.List;

public enum MovieField {
    //JSON field names of a movie item
    id, title, content, excerpt, length, booking_url,
    showing_date, showing_time, showing_booking_url,
    certificate, backgroundColour;

    /**
     * The list is written out by hand, so a new constant must be added here as well. Arrays.asList
     * gives a fixed-size list.
     */
    public static List<String> allNames(){
        return Arrays.asList(
                id.name(),
                title.name(),
                content.name(),
                excerpt.name(),
                length.name(),
                booking_url.name(),
                showing_date.name(),
                showing_time.name(),
                showing_booking_url.name(),
                certificate.name(),
                backgroundColour.name()
        );
    }
}
