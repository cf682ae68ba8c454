package app.sudoku.strategy;

import app.sudoku.Board;
import app.sudoku.Cell;

/**
 * A hint that places a value. needsMarks is set when it was found on the player's pencil marks
 * rather than on the computed candidates.
 */
public class SingleHint extends Hint {
    public boolean needsMarks;

    public SingleHint(Rule rule, int type, Cell cell, int value, Board.Unit[] units, boolean needsMarks) {
        super(rule, type, cell, value, units);
        this.needsMarks = needsMarks;
    }
}
