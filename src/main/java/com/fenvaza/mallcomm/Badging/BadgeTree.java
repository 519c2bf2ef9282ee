/*
 * Holds badge counts summed over each subtree of the category hierarchy. build mirrors the
 * categories as TreeNodes under a root and installs a counter. recalculate then walks the tree,
 * storing each category's subtree sum in counts and the grand total under id 0. build must run
 * before recalculate, or the total stays 0.
 */
package com.fenvaza.mallcomm.Badging;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.structures.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class BadgeTree {
    private final SparseIntArray counts = new SparseIntArray();
    private NodeCounter counter;
    private volatile int total = 0;
    private TreeNode<Integer> root = new TreeNode<Integer>(null, 0);

    BadgeTree() {}

    private void putCount(int categoryId, int count) {
        counts.put(categoryId, count);
    }

    public void build(List<Category> categories, boolean includeHidden) {
        List<TreeNode<Integer>> items = new ArrayList<>();
        SparseArray<Category> byId = new SparseArray<>();

        for (Category category : categories) {
            byId.append(category.categoryId, category);
            items.add(root.addChild(category.categoryId));
        }

        // Breadth-first walk: newly added child nodes are appended and visited in turn
        for (int i = 0; i != items.size(); i += 1) {
            TreeNode<Integer> node = items.get(i);
            Category category = byId.get(node.value);
            List<Category> children = category.getVisibleChildren(includeHidden);
            if (children.size() > 0) {
                for (Category item : children) {
                    byId.append(item.categoryId, item);
                    node.addChild(item.categoryId);
                }
                items.addAll(node.children());
            }
        }

        counter = new NodeCounter() {
            @Override
            public int count(BadgeTree tree, TreeNode<Integer> node) {
                // Own count is the server plus local count; each child's subtree sum is stored
                // under its id and added in. E.g. category 5 with own count 2 and one child 7 with
                // own count 3 stores 7→3 and 5→5.
                int result = (node.value == null) ? 0 : BadgeCountManager.getInstance().getTotalCount(node.value);
                for (TreeNode<Integer> child : node.children()) {
                    int itemCount = count(tree, child);
                    tree.putCount(child.value, itemCount);
                    result += itemCount;
                }
                return result;
            }
        };
    }

    public int getCount(int categoryId) {
        return counts.get(categoryId, 0);
    }

    public int getTotal() {
        return total;
    }

    public void recalculate() {
        // Cleared first so no sums from the previous pass survive.
        counts.clear();
        total = (counter == null) ? 0 : counter.count(this, root);
        putCount(0, total);
    }

    public interface NodeCounter {
        int count(BadgeTree tree, TreeNode<Integer> node);
    }
}
