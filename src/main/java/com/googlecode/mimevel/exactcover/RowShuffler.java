package com.googlecode.mimevel.exactcover;

/**
 * Orders the rows that the search tries for one column.
 */
public interface RowShuffler {
    void shuffle(ExactCoverRow[] rows);
}
