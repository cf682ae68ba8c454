package app.sudoku.strategy.rules;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.Rule;
import app.sudoku.strategy.SingleHint;

/**
 * A digit that fits only one cell of a unit: cross-hatching (type 1) or hidden single (type 2).
 */
public class HiddenSingleHint extends SingleHint {

    public HiddenSingleHint(Rule rule, int type, Cell cell, int value, Board.Unit unit, boolean needsMarks) {
        super(rule, type, cell, value, new Board.Unit[] {unit}, needsMarks);
    }
}
