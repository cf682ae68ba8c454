/*
 * Finds every unit, extra regions included, with one empty cell and eight different placed digits.
 * It reports a SingleHint of type 0 that puts the missing digit in that cell.
 */
package app.sudoku.strategy.rules;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.HintListener;
import app.sudoku.strategy.Rule;
import app.sudoku.strategy.SingleHint;
import app.sudoku.strategy.StrategyNames;

import java.util.BitSet;

/**
 * A unit with one empty cell: that cell takes the missing digit (type 0).
 */
public class FullHouseRule implements Rule {

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        for (Board.Unit unit : board.getUnits()) {
            Cell empty = null;
            // Duplicate values occupy one bit, so a unit holding a repeated digit never reaches
            // eight.
            BitSet placed = new BitSet(10);
            for (int i = 0; i < 9; i++) {
                if (unit.getCell(i).isEmpty())
                    empty = unit.getCell(i);
                else
                    placed.set(unit.getCell(i).getValue());
            }
            // Nine cells with one empty and eight distinct digits pass this test. nextClearBit(1)
            // skips bit 0, so values 1 to 9 without 4 give 4.
            if (empty != null && placed.cardinality() == 8)
                listener.onHint(new SingleHint(this, 0, empty, placed.nextClearBit(1), new Board.Unit[] {unit}, false));
        }
    }

    @Override
    public String toString() {
        return StrategyNames.getInstance().fullHouse;
    }
}
