package com.googlecode.mimevel.exactcover;

/**
 * Told of each row that the search takes and drops, and of each complete cover.
 */
public interface ExactCoverCallbacks {
    /** Returns false to stop the search. */
    boolean trySet(ExactCoverRow row);

    void unset(ExactCoverRow row);

    /** Called at each complete cover; returns true to look for more. */
    boolean isSolved();
}
