package app.sudoku.strategy.rules.chains;

import app.sudoku.Cell;

import java.util.BitSet;
import java.util.Map;

/**
 * A chain that starts and ends on the same candidate with opposite truth, so the end holds
 * whatever the start: the cell is the value, or loses it. Apply acts on the chain's first link.
 */
public class ForcingChainHint extends ChainHint {

    public ForcingChainHint(ForcingChainRule rule, int type, int value, Cell[] cells, Map<Cell, BitSet> selected,
            Map<Cell, BitSet> removable, ChainLink conclusion) {
        super(rule, type, value, cells, selected, removable, conclusion);
    }
}
