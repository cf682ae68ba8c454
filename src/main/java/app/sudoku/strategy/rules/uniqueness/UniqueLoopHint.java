package app.sudoku.strategy.rules.uniqueness;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.SetHint;

import java.util.BitSet;
import java.util.Map;

/**
 * Unique rectangle type 1: three corners hold only the pair, which the fourth corner loses.
 */
public class UniqueLoopHint extends SetHint {

    public UniqueLoopHint(UniqueRectangleRule rule, Board.Unit[] units, Cell[] cells, Map<Cell, BitSet> selected,
            Map<Cell, BitSet> removable) {
        super(rule, 23, null, 0, units, cells, selected, removable);
    }
}
