package com.googlecode.mimevel.exactcover;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The columns (constraints) in order, and the rows added over them, found again by their data.
 */
public class ExactCoverMatrix<T> extends ArrayList<ExactCoverColumn> {
    final ExactCoverColumn root = new ExactCoverColumn("root");
    private final HashMap<T, ExactCoverRow> rows = new HashMap<T, ExactCoverRow>();
    /** Set when two selected rows clash, so that no cover exists. */
    boolean contradiction;

    @Override
    public boolean add(ExactCoverColumn column) {
        column.left = root.left;
        column.right = root;
        root.left.right = column;
        root.left = column;
        return super.add(column);
    }

    /** Adds a row meeting the columns whose index is true. */
    public ExactCoverRow addRow(T data, boolean[] columns) {
        ExactCoverRow row = new ExactCoverRow(data);
        for (int c = 0; c < columns.length; c++) {
            if (!columns[c]) {
                continue;
            }
            ExactCoverNode node = new ExactCoverNode();
            node.row = row;
            node.column = get(c);
            node.up = node.column.up;
            node.down = node.column;
            node.column.up.down = node;
            node.column.up = node;
            node.column.size++;
            if (row.first == null) {
                row.first = node;
            } else {
                node.left = row.first.left;
                node.right = row.first;
                row.first.left.right = node;
                row.first.left = node;
            }
        }
        rows.put(data, row);
        return row;
    }

    public ExactCoverRow findRow(T data) {
        return rows.get(data);
    }

    /**
     * Takes the row into every cover, as a given. A row that an earlier selection ruled out
     * leaves the matrix with no cover.
     */
    public void select(ExactCoverRow row) {
        ExactCoverNode node = row.first;
        do {
            if (node.column.covered) {
                contradiction = true;
                return;
            }
            node = node.right;
        } while (node != row.first);
        row.first.column.cover();
        row.coverOthers(row.first);
    }
}
