package app.sudoku.strategy.rules;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.SetHint;

import java.util.BitSet;
import java.util.Map;

/**
 * An XY-wing or XYZ-wing found by an XyRule; its cells are [pivot, wing, wing].
 */
public class FishHint extends SetHint {

    public FishHint(XyRule rule, int type, Board.Unit[] units, Cell[] cells, Map<Cell, BitSet> selected,
            Map<Cell, BitSet> removable) {
        super(rule, type, null, 0, units, cells, selected, removable);
    }
}
