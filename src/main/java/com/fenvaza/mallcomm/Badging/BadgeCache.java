/*
 * Builds one BadgeTree per source key on first request and keeps it in a ConcurrentHashMap for
 * later lookups. getTree builds trees from CategoryManager through createTree. refreshAll
 * recalculates the cached trees in place when counts change, and clear drops them so the next
 * getTree rebuilds from the current category list.
 */
package com.fenvaza.mallcomm.Badging;

import com.fenvaza.mallcomm.api.managers.CategoryManager;

import java.util.concurrent.ConcurrentHashMap;

public class BadgeCache {
    private enum BadgeSource {
        BUTTONS, BUTTONS_EXCLUDING_HIDDEN
    }
    private ConcurrentHashMap<Object, BadgeTree> cache = new ConcurrentHashMap<Object, BadgeTree>();

    BadgeCache() {
    }

    /**
     * Only the two BadgeSource values build a tree; any other key yields null, which getTree does
     * not cache.
     */
    private BadgeTree createTree(Object key) {
        if (key == BadgeSource.BUTTONS) {
            BadgeTree tree = new BadgeTree();
            tree.build(CategoryManager.getInstance().getActiveCategories(), true);
            tree.recalculate();
            return tree;
        } else if (key == BadgeSource.BUTTONS_EXCLUDING_HIDDEN) {
            BadgeTree tree = new BadgeTree();
            tree.build(CategoryManager.getInstance().getAllCategories(), false);
            tree.recalculate();
            return tree;
        }
        return null;
    }

    /**
     * true gives BUTTONS (active categories, hidden children kept); false gives
     * BUTTONS_EXCLUDING_HIDDEN (all categories, hidden children dropped).
     */
    public static Object sourceFor(boolean includeHiddenButtons) {
        if (includeHiddenButtons) {
            return BadgeSource.BUTTONS;
        }
        return BadgeSource.BUTTONS_EXCLUDING_HIDDEN;
    }

    public void clear() {
        cache.clear();
    }

    public BadgeTree getTree(Object key) {
        if (key != null) {
            BadgeTree tree = cache.get(key);
            if (tree == null) {
                tree = createTree(key);
                if (tree != null) {
                    cache.put(key, tree);
                }
            }
            return tree;
        }
        return null;
    }

    public void refreshAll() {
        for (BadgeTree badgeTree : cache.values()) {
            badgeTree.recalculate();
        }
    }
}
