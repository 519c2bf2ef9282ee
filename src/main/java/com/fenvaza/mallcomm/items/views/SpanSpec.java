package com.fenvaza.mallcomm.items.views;

/**
 * How a grid lays out its items: the first column used and the number of columns.
 */
public class SpanSpec {
    private final int firstSpan;
    private final int spanCount;

    /**
     * Both numbers are stored as given, with no range check.
     */
    public SpanSpec(int firstSpan, int spanCount) {
        this.firstSpan = firstSpan;
        this.spanCount = spanCount;
    }

    public int getFirstSpan() {
        return firstSpan;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
