package app.sudoku.strategy.rules;

import app.sudoku.Board;
import app.sudoku.strategy.HintListener;
import app.sudoku.strategy.Rule;
import app.sudoku.strategy.StrategyNames;

/**
 * A hidden single in any unit (type 2): a digit not yet placed there fits one cell only.
 * needsMarks is passed on to the hints: true when the rule runs on the player's pencil marks.
 */
public class SingleRule implements Rule {
    private final boolean needsMarks;

    public SingleRule(boolean needsMarks) {
        this.needsMarks = needsMarks;
    }

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        for (Board.Unit unit : board.getUnits())
            for (int digit = 1; digit <= 9; digit++)
                if (!unit.hasCandidate(digit) && unit.positionsOf(digit).cardinality() == 1)
                    listener.onHint(new HiddenSingleHint(this, 2,
                            unit.getCell(unit.positionsOf(digit).nextSetBit(0)), digit, unit, needsMarks));
    }

    @Override
    public String toString() {
        return StrategyNames.getInstance().hiddenSingle;
    }
}
