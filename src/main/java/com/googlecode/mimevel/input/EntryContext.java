package com.googlecode.mimevel.input;

import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.ValueSet;

/**
 * What an entry handler reads from the game and drives in it: the puzzle's cells, the board's
 * marked cell and highlighted digit, and the keypad's digit toggles.
 */
public interface EntryContext {
    int getSize();

    /** Shows the digit key as on (non-zero state) or off (0). */
    void setToggle(int digitIdx, int state);

    int getKeyCount();

    /** A copy of the cell's values. */
    ValueSet getValues(Position position);

    /** Marks the cell on the board; null marks none. */
    void selectCell(Position pos);

    /** Changes the cell through the game's undo history. */
    void setValues(Position pos, ValueSet newValues);

    /** Highlights the cells holding the digit; null highlights none. */
    void setHighlightedDigit(Integer digit);

    boolean isClue(Position pos);

    Position getMarkedPosition();
}
