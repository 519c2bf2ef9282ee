/*
 * An ORMLite-mapped row for the "streams" table, plus static helpers that reorder in-memory
 * StreamItem lists. sortStreams reads a free-form sort-order string and hands the list to one of
 * the private sorts, or shuffles it. When nothing matches, it falls back to newest publish date
 * first. Each sort runs Collections.sort in place, which is stable, so items with equal keys keep
 * their prior relative order.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.query.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * Columns declared with defaultValue "0" get that value as the table-level default when a row is
 * inserted without them.
 */
@DatabaseTable(tableName = "streams")
public class DBStream {

    @DatabaseField
    String button_no;
    @DatabaseField
    String button_no_response;
    @DatabaseField
    String button_yes;
    @DatabaseField
    String button_yes_response;
    @DatabaseField
    String content;
    @DatabaseField
    String createddate;
    @DatabaseField
    long createdtime;
    @DatabaseField(defaultValue = "0")
    Integer deleted;
    @DatabaseField
    String enddate;
    @DatabaseField
    long endtime;
    @DatabaseField(defaultValue = "0")
    Integer exclusive;
    @DatabaseField(defaultValue = "0")
    Integer show_item_age;

    @DatabaseField
    String file;

    /**
     * id = true makes this the primary key with a value supplied by the caller; ORMLite does not
     * generate it.
     */
    @DatabaseField(id = true)
    int id;

    @DatabaseField(defaultValue = "0")
    Integer important;

    @DatabaseField
    String image;

    @DatabaseField
    String last_viewed_at;
    @DatabaseField
    String modifieddate;
    @DatabaseField
    long modifiedtime;
    @DatabaseField
    String title;
    @DatabaseField(defaultValue = "0")
    Integer number_of_views;
    @DatabaseField(defaultValue = "0")
    Integer pinned;
    @DatabaseField
    String publishdate;
    @DatabaseField
    long publishtime;
    @DatabaseField
    String rowColour;
    @DatabaseField
    String startdate;
    @DatabaseField
    long starttime;
    @DatabaseField
    String subtitle;
    @DatabaseField
    String tags;
    @DatabaseField
    String thumbnail;
    @DatabaseField
    String type;
    @DatabaseField(defaultValue = "0")
    Integer templateid;
    @DatabaseField(defaultValue = "0")
    Integer ticketid;

    public DBStream() {

    }

    /**
     * Both branches use the same three-way comparison, but the descending branch swaps which item
     * feeds each variable. The ternary returns -1, 0 or 1 rather than a subtraction, so a large
     * gap between two long timestamps cannot overflow an int result.
     */
    private static void sortByModifiedDate(List<StreamItem> items, boolean ascending) {
        if (ascending)
            Collections.sort(items, (lhs, rhs) -> {
                long lhsTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(lhs.modifiedDate));
                long rhsTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(rhs.modifiedDate));
                return lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
            });
        else
            Collections.sort(items, (lhs, rhs) -> {
                // Deliberately crossed: lhsTime holds rhs's date, so a later date sorts first.
                long lhsTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(rhs.modifiedDate));
                long rhsTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(lhs.modifiedDate));
                return lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
            });

    }

    /**
     * Puts higher pinned values first because rhs is compared before lhs; for example, pinned
     * values 0, 2, 1 end up as 2, 1, 0. Equal values keep their existing order, so calling this
     * after another sort keeps that order within each pinned group.
     */
    public static void sortByRank(List<StreamItem> items) {

        Collections.sort(items, (lhs, rhs) -> Integer.compare(rhs.pinned, lhs.pinned));

    }

    /**
     * Same pattern as sortByModifiedDate, applied to publishDate.
     */
    private static void sortByPublishDate(List<StreamItem> items, boolean ascending) {
        if (ascending)
            Collections.sort(items, (lhs, rhs) -> {
                long lhsTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(lhs.publishDate));
                long rhsTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(rhs.publishDate));
                return lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
            });
        else
            Collections.sort(items, (lhs, rhs) -> {
                long lhsTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(rhs.publishDate));
                long rhsTime = RequestBuilder.toTimestamp(RequestBuilder.parseDate(lhs.publishDate));
                return lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
            });
    }

    /**
     * Uses StringUtils.NATURAL_ORDER; descending simply swaps the arguments.
     */
    private static void sortBySubtitle(List<StreamItem> items, boolean ascending) {
        if (ascending)
            Collections.sort(items, (lhs, rhs) -> StringUtils.NATURAL_ORDER.compare(lhs.subtitle, rhs.subtitle));
        else
            Collections.sort(items, (lhs, rhs) -> StringUtils.NATURAL_ORDER.compare(rhs.subtitle, lhs.subtitle));
    }

    private static void sortByTitle(List<StreamItem> items, boolean ascending) {
        if (ascending)
            Collections.sort(items, (lhs, rhs) -> StringUtils.NATURAL_ORDER.compare(lhs.title, rhs.title));
        else
            Collections.sort(items, (lhs, rhs) -> StringUtils.NATURAL_ORDER.compare(rhs.title, lhs.title));
    }

    /**
     * The keys are matched as substrings, so the order of checks matters: "subtitle" must be
     * tested before "title" because "subtitle" contains "title". Direction comes only from a
     * case-sensitive "ASC" substring. "title ASC" sorts by title ascending, while "title asc" or
     * "title DESC" sorts descending. A null, empty or unrecognised string leaves defaultSort true.
     */
    public static void sortStreams(List<StreamItem> items, String sortOrder) {
        boolean defaultSort = true;
        if (sortOrder != null && !sortOrder.equals("")) {
            if (sortOrder.contains("publishdate")) {
                defaultSort = false;
                sortByPublishDate(items, sortOrder.contains("ASC"));
            } else if (sortOrder.contains("subtitle")) {
                defaultSort = false;
                sortBySubtitle(items, sortOrder.contains("ASC"));
            } else if (sortOrder.contains("title")) {
                defaultSort = false;
                sortByTitle(items, sortOrder.contains("ASC"));
            } else if (sortOrder.contains("modifieddate")) {
                defaultSort = false;
                sortByModifiedDate(items, sortOrder.contains("ASC"));
            } else if (sortOrder.contains("random")) {
                defaultSort = false;
                // Random order ignores any ASC/DESC part of the string.
                Collections.shuffle(items);
            }
        }
        if (defaultSort) {
            // The fallback is publish date, newest first.
            sortByPublishDate(items, false);
        }
    }
}
