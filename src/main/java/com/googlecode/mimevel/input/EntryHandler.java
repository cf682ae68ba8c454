package com.googlecode.mimevel.input;

import android.os.Bundle;

import com.googlecode.mimevel.model.Position;

/**
 * Turns the player's touches and keys into cell changes, in one of the entry orders.
 */
public interface EntryHandler {
    /** Sets up the marked cell and the keypad for the current puzzle. */
    void activate();

    /** Forgets the touch in progress; a touch is taken whole when the finger is lifted. */
    void reset();

    /** A tap on a cell, or on no cell when p is null. A clue can be marked but not changed. */
    void touchCell(Position p, boolean modifiable);

    /** A 0-based digit from a key or a stroke. */
    void enterValue(int digit);

    /** The clear key. */
    void clearSelection();

    /** Drops the marked cell. */
    void clear();

    /** The invert key. */
    void invert();

    /** Moves the marked cell by the given rows and columns, staying on the grid. */
    void moveCursor(int dRow, int dCol);

    /** Shows again what the last change left. */
    void refresh();

    void saveState(Bundle outState);

    void restoreState(Bundle savedState);
}
