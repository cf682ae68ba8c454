package app.sudoku.strategy;

import app.sudoku.Board;
import app.sudoku.Cell;

import java.util.BitSet;
import java.util.Map;

/**
 * A hint about a pattern of cells: the candidates that form it (selected) and the candidates it
 * removes (removable). Each rule makes its own subclass, so HintFinder can group hints of one
 * kind. regionType is the unit class of a fish's base lines.
 */
public abstract class SetHint extends Hint {
    public Class<? extends Board.Unit> regionType;
    private final Cell[] cells;
    private final Map<Cell, BitSet> selected;
    private final Map<Cell, BitSet> removable;

    protected SetHint(Rule rule, int type, Cell cell, int value, Board.Unit[] units, Cell[] cells,
            Map<Cell, BitSet> selected, Map<Cell, BitSet> removable) {
        super(rule, type, cell, value, units);
        this.cells = cells;
        this.selected = selected;
        this.removable = removable;
    }

    public Cell[] getCells() {
        return cells;
    }

    public Map<Cell, BitSet> getSelectedPotentials(int view) {
        return selected;
    }

    public Map<Cell, BitSet> getRemovablePotentials(int view) {
        return removable;
    }
}
