package app.sudoku.strategy.rules.chains;

import app.sudoku.Cell;

/**
 * One step of a chain: the cell is (negated: is not) the value, for the reason the explanation
 * code gives. "0" to "3": the last place for the value in a row, column, region or extra region;
 * "4": the cell holds another value; "5" to "8": the value already stands in the cell's row,
 * column, region or extra region; "9": the last value left in the cell. parent is the step it
 * follows from, null for the assumption the chain starts with.
 */
public class ChainLink {
    public final Cell cell;
    public final int value;
    public final boolean negated;
    public final String explanation;
    final ChainLink parent;

    ChainLink(Cell cell, int value, boolean negated, String explanation, ChainLink parent) {
        this.cell = cell;
        this.value = value;
        this.negated = negated;
        this.explanation = explanation;
        this.parent = parent;
    }

    @Override
    public String toString() {
        return cell + (negated ? " != " : " = ") + value;
    }
}
