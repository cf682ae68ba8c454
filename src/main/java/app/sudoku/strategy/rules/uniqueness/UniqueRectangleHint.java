package app.sudoku.strategy.rules.uniqueness;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.SetHint;

import java.util.BitSet;
import java.util.Map;

/**
 * Unique rectangle type 2: two corners hold only the pair and two hold the pair and one more
 * digit, which must stand in one of those two. Its cells are [pair, pair, extra, extra]; the
 * removable map also gives the extra corners that digit, which the view reads from it.
 */
public class UniqueRectangleHint extends SetHint {

    public UniqueRectangleHint(UniqueRectangleRule rule, Board.Unit[] units, Cell[] cells, Map<Cell, BitSet> selected,
            Map<Cell, BitSet> removable) {
        super(rule, 24, null, 0, units, cells, selected, removable);
    }
}
