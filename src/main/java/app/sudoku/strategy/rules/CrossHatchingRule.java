/*
 * Reports cross-hatching. For each box or squiggly area and each digit not yet placed in it, the
 * digit gives a HiddenSingleHint of type 1 when exactly one empty cell of the area has it as a
 * candidate. The hint places the digit in that cell and is never tied to pencil marks.
 */
package app.sudoku.strategy.rules;

import app.sudoku.Board;
import app.sudoku.strategy.HintListener;
import app.sudoku.strategy.Rule;
import app.sudoku.strategy.StrategyNames;

import java.util.ArrayList;
import java.util.List;

/**
 * A box, or a squiggly area, where a digit fits one cell only (type 1).
 */
public class CrossHatchingRule implements Rule {

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        // Board builds either boxes or squiggly areas for a puzzle, so joining both lists covers
        // whichever kind it has.
        List<Board.Unit> regions = new ArrayList<Board.Unit>(board.unitsOf(Board.StandardRegion.class));
        regions.addAll(board.unitsOf(Board.Squiggly.class));
        // hasCandidate checks placed values, so a digit already in the area is skipped. The place
        // index from positionsOf maps straight to getCell.
        for (Board.Unit region : regions)
            for (int digit = 1; digit <= 9; digit++)
                if (!region.hasCandidate(digit) && region.positionsOf(digit).cardinality() == 1)
                    listener.onHint(new HiddenSingleHint(this, 1,
                            region.getCell(region.positionsOf(digit).nextSetBit(0)), digit, region, false));
    }

    @Override
    public String toString() {
        return StrategyNames.getInstance().crossHatching;
    }
}
