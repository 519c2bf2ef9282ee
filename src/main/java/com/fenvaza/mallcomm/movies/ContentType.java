/*
 * Names the kinds of content that can be listed. movie is the only kind, and each method switches
 * on it to pick the matching field names and item parser.
 */
package com.fenvaza.mallcomm.movies;

import com.fenvaza.mallcomm.util.IdCounter;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.movies.model.Movie;
import com.fenvaza.mallcomm.movies.model.MovieField;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public enum ContentType {
    movie;

    public List<String> getFieldNames(){
        switch (this) {
            case movie:
                return MovieField.allNames();
            default:
                return Collections.emptyList();
        }
    }

    public IdProvider parseItem(JSONObject json, IdCounter idCounter){
        switch (this) {
            case movie:
                Movie m = Movie.create(json, idCounter);
                // An item that fails Movie.isValid, because it lacks a positive id or a title, is
                // returned as null.
                if(m.isValid()) return m;
                else return null;
            default:
                return null;
        }
    }

    /**
     * Any text, known or not, maps to movie. s must be non-null, since trim is called on it.
     */
    public static ContentType parse(String s) {
        switch(s.trim().toLowerCase()) {
            case "movie":
            case "movies":
                return movie;//movie and other defaults
        }
        //else ignore
        return movie;
    }
}
