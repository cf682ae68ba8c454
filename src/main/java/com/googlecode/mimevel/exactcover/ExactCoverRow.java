package com.googlecode.mimevel.exactcover;

/**
 * A choice: the columns it meets are linked from first, in column order.
 */
public class ExactCoverRow {
    private final Object data;
    ExactCoverNode first;

    ExactCoverRow(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /** Covers the columns of this row other than the one of node, from node rightwards. */
    void coverOthers(ExactCoverNode node) {
        for (ExactCoverNode j = node.right; j != node; j = j.right) {
            j.column.cover();
        }
    }

    void uncoverOthers(ExactCoverNode node) {
        for (ExactCoverNode j = node.left; j != node; j = j.left) {
            j.column.uncover();
        }
    }
}
