/*
 * Scans the board row by row and reports each empty cell with exactly one candidate as a
 * SingleHint of type 22 that places it. The hint also carries every unit holding the cell.
 */
package app.sudoku.strategy.rules;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.HintListener;
import app.sudoku.strategy.Rule;
import app.sudoku.strategy.SingleHint;
import app.sudoku.strategy.StrategyNames;

import java.util.ArrayList;
import java.util.List;

/**
 * An empty cell with one candidate left (type 22); its units are the ones that rule out the
 * other digits. Cells without candidates are skipped.
 */
public class NakedSingleRule implements Rule {
    /**
     * Only passed into each hint: the scan reads the cells' potentials the same way whichever
     * value is set.
     */
    private final boolean needsMarks;

    public NakedSingleRule(boolean needsMarks) {
        this.needsMarks = needsMarks;
    }

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        for (int row = 0; row < 9; row++)
            for (int col = 0; col < 9; col++) {
                // getCell takes (x, y) = (column, row), so the column comes first.
                Cell cell = board.getCell(col, row);
                if (cell.isEmpty() && cell.getPotentials().cardinality() == 1) {
                    List<Board.Unit> units = new ArrayList<Board.Unit>();
                    // Extra regions count too, listed in the board's unit order.
                    for (Board.Unit unit : board.getUnits())
                        if (unit.contains(cell))
                            units.add(unit);
                    // nextSetBit(1) skips bit 0, so with one bit set this is the sole candidate.
                    listener.onHint(new SingleHint(this, 22, cell, cell.getPotentials().nextSetBit(1),
                            units.toArray(new Board.Unit[0]), needsMarks));
                }
            }
    }

    @Override
    public String toString() {
        return StrategyNames.getInstance().nakedSingle;
    }
}
