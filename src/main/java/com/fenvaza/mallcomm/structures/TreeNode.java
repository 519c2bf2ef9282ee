package com.fenvaza.mallcomm.structures;

import java.util.ArrayList;
import java.util.List;

/** A node of a tree of values, with its depth below the root. */
public class TreeNode<T> {
    public final T value;
    /**
     * The root's depth is whatever the caller gives. Each child is one deeper than its parent.
     */
    private final int depth;
    private final List<TreeNode<T>> children = new ArrayList<>();

    public TreeNode(T value, int depth) {
        this.value = value;
        this.depth = depth;
    }

    public TreeNode<T> addChild(T value) {
        TreeNode<T> child = new TreeNode<>(value, depth + 1);
        children.add(child);
        return child;
    }

    /**
     * This is the live list. Nodes added to it directly skip addChild's depth rule.
     */
    public List<TreeNode<T>> children() {
        return children;
    }
}
