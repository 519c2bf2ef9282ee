package com.fenvaza.mallcomm.items.views;

import java.util.Collection;

/**
 * Wrapper for items to display at once, providing data that we wouldn't otherwise have the ability to through a single-argument setter,
 * such as a span specification
 */
public class ItemsBundle {
    /**
     * Default three-column span when the caller sets no layout.
     */
    public SpanSpec layout = new SpanSpec(0, 3);
    public Collection<?> items;
}
