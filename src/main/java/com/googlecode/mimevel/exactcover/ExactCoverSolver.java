package com.googlecode.mimevel.exactcover;

import java.util.Comparator;

/**
 * Knuth's Algorithm X on dancing links: the column to cover next is the least under the chooser,
 * found by a scan, since a chooser that breaks ties at random is no order to sort by.
 */
public class ExactCoverSolver {
    private final ExactCoverMatrix<?> matrix;
    private final ExactCoverCallbacks callbacks;
    private final Comparator<ExactCoverColumn> chooser;
    private final RowShuffler shuffler;

    public ExactCoverSolver(ExactCoverMatrix<?> matrix, ExactCoverCallbacks callbacks,
            Comparator<ExactCoverColumn> chooser, RowShuffler shuffler) {
        this.matrix = matrix;
        this.callbacks = callbacks;
        this.chooser = chooser;
        this.shuffler = shuffler;
    }

    /** Runs the search; returns false when a callback stopped it. */
    public boolean solve() {
        return matrix.contradiction || search();
    }

    private boolean search() {
        ExactCoverColumn root = matrix.root;
        if (root.right == root) {
            return callbacks.isSolved();
        }

        ExactCoverColumn best = (ExactCoverColumn) root.right;
        for (ExactCoverNode c = best.right; c != root; c = c.right) {
            if (chooser.compare((ExactCoverColumn) c, best) < 0) {
                best = (ExactCoverColumn) c;
            }
        }
        if (best.size == 0) {
            return true;
        }

        ExactCoverRow[] rows = new ExactCoverRow[best.size];
        int n = 0;
        for (ExactCoverNode i = best.down; i != best; i = i.down) {
            rows[n++] = i.row;
        }
        shuffler.shuffle(rows);

        best.cover();
        boolean goOn = true;
        for (int k = 0; k < rows.length && goOn; k++) {
            ExactCoverNode node = nodeOf(rows[k], best);
            rows[k].coverOthers(node);
            if (callbacks.trySet(rows[k])) {
                goOn = search();
            } else {
                goOn = false;
            }
            callbacks.unset(rows[k]);
            rows[k].uncoverOthers(node);
        }
        best.uncover();
        return goOn;
    }

    private static ExactCoverNode nodeOf(ExactCoverRow row, ExactCoverColumn column) {
        ExactCoverNode node = row.first;
        while (node.column != column) {
            node = node.right;
        }
        return node;
    }
}
