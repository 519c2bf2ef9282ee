/*
 * Wraps a StreamItem for the dashboard, exposing the item's subtitle as the entry title and its
 * title as the entry subtitle.
 */
package com.fenvaza.mallcomm.dashboard;

import com.fenvaza.mallcomm.model.StreamItem;

public class DashboardEntry {
    private StreamItem source;

    public DashboardEntry(StreamItem sourceItem) {
        this.source = sourceItem;
    }


    public String getTitle() {
        return source.getSubtitle();
    }
    public String getSubtitle() { return source.getTitle(); }

    public StreamItem getSource() {
        return source;
    }
}
