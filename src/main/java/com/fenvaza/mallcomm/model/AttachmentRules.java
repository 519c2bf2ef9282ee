/*
 * Parses a JSON array of attachment limits into rules, each holding a count, a maximum image size
 * and a list of MIME types, and answers questions over them: total and per-kind counts, whether
 * given MIME types are allowed, and the image size to use. Entries without a positive count or
 * without any MIME type are dropped at parse time, so every held rule has both. toJson writes the
 * kept rules back under the same keys they were read from.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.JsonWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentRules {

    public enum MimeKind {
        Unclassified,
        Image,
        Document;

        /**
         * Images are matched by prefix, so "image/png" and "image/jpeg" both give Image, while
         * only the exact string "application/pdf" gives Document. Any other value, including other
         * application types, is Unclassified, and a null argument throws.
         */
        public static MimeKind fromMimeType(String mimeType) {
            if(mimeType.startsWith("image")) {
                return Image;
            }
            if(mimeType.equals("application/pdf")) {
                return Document;
            }
            return Unclassified;
        }
    }

    public static class Rule {
        int count;
        int maxImageSize;
        List<String> mimeTypes;

        Rule(int count, int maxImageSize, List<String> mimeTypes) {
            this.count = count;
            this.maxImageSize = maxImageSize;
            this.mimeTypes = mimeTypes;
        }

        /**
         * True when at least one of the rule's MIME types falls in the given kind, so a rule
         * listing "image/png" and "application/pdf" matches both Image and Document.
         */
        public boolean matches(MimeKind mimeKind) {
            for(String mimeType : mimeTypes) {
                if(MimeKind.fromMimeType(mimeType) == mimeKind) {
                    return true;
                }
            }
            return false;
        }
    }

    private final List<Rule> rules;

    public AttachmentRules(JSONArray jsonRules) {
        rules = new ArrayList<>();
        for (int i=0; i< jsonRules.length(); i++) {
            JSONObject json = JsonApiClient.getJsonObjectAt(jsonRules, i);
            if(json != null) {
                int count = JsonApiClient.optIntOrZero(json, "count");
                int maxImageSize = JsonApiClient.optIntOrDefault(json, "image_max_size", 0);
                List<String> mimeTypes = JsonApiClient.optStringList(json, "mime_types", Collections.emptyList());
                // Rules with a zero or negative count, or with an empty type list, are skipped
                // here.
                if(count > 0 && mimeTypes.size() > 0) {
                    rules.add(new Rule(count, maxImageSize, mimeTypes));
                }
            }
        }
    }

    public int getMaxImageSize() {
        int max = 0;
        for(Rule rule : rules) {
            if(rule.maxImageSize > max) {
                max = rule.maxImageSize;
                break;
            }
        }
        // When no rule gives a positive size, 1920 is used as the default.
        if(max == 0) {
            max = 1920;
        }
        return max;
    }

    public int getTotalCount() {
        int n = 0;
        for(Rule rule : rules) {
            n += rule.count;
        }
        return n;
    }

    /**
     * Sums the count of every matching rule. A rule covering two kinds counts toward each, so a
     * single rule of count 3 listing png and pdf gives 3 for Image and 3 for Document, while
     * getTotalCount is still 3.
     */
    public int countFor(MimeKind mimeKind) {
        int n = 0;
        for(Rule rule : rules) {
            if(rule.matches(mimeKind)) {
                n += rule.count;
            }
        }
        return n;
    }

    /**
     * Null entries are never counted as supported, so any null makes the result false. An empty
     * list gives true, because 0 equals its size.
     */
    public boolean supportsAll(List<String> mimeTypes) {
        int ok = 0;
        for(String mimeType : mimeTypes) {
            if(mimeType != null && supportsMimeType(mimeType)) {
                ok ++;
            }
        }
        return ok == mimeTypes.size();
    }

    /**
     * Uses an exact string match against each rule's list, unlike the prefix test in MimeKind, so
     * "image/gif" is accepted only if it is listed literally.
     */
    public boolean supportsMimeType(String mimeType) {
        for(Rule rule : rules) {
            if(rule.mimeTypes.contains(mimeType)) {
                return true;
            }
        }
        return false;
    }

    public JSONArray toJson() {
        JSONArray jsonRules = new JSONArray();
        for(Rule rule : rules) {
            JSONObject json = new JSONObject();
            JsonWriter.putInt(json, "count", rule.count);
            JsonWriter.putInt(json, "image_max_size", rule.maxImageSize);
            JsonWriter.putStringList(json, "mime_types", rule.mimeTypes);
            jsonRules.put(json);
        }
        return jsonRules;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
