/*
 * Combines filters with logical AND: matches walks the entries in insertion order and rejects the
 * item at the first enabled filter that fails. Each filter sits in an Entry with an on/off flag,
 * so disable keeps the filter's place in the chain, and enable turns it back on or appends it when
 * it is absent.
 */
package com.fenvaza.mallcomm.k0.c;

import com.fenvaza.mallcomm.k0.d.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class FilterChain implements Filter{
    public final List<Entry> filters = new ArrayList<>();

    @Override
    public boolean matches(ViewItem item) {
        for (Entry entry : filters) {
            if (entry.enabled) {
                if (!entry.filter.matches(item))
                    return false;
            }
        }
        // An empty chain, or one whose entries are all disabled, accepts every item.
        return true;
    }

    public Filter add(Filter filter) {

        filters.add(new Entry(filter));

        return this;
    }

    public Filter disable(Filter filter) {

        Entry entry = findEntry(filter);
        if (entry != null) {

            entry.enabled = false;
        }
        return this;
    }

    private Entry findEntry(Filter filter) {

        for (Entry entry : filters) {

            // Lookup is by reference rather than equals, and if the same filter was added twice,
            // only the first entry is found.
            if (entry.filter == filter) {
                return entry;
            }
        }
        return null;
    }

    public Filter enable(Filter filter) {
        Entry entry = findEntry(filter);
        if (entry != null) {

            entry.enabled = true;
        }
        else
        {
            add(filter);
        }

        return this;
    }

    public static class Entry {

        Filter filter;
        boolean enabled;

        Entry(Filter f) {

            this.filter = f;
            this.enabled = true;
        }
    }
}
