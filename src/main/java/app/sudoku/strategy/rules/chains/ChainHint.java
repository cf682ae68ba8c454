package app.sudoku.strategy.rules.chains;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.Rule;
import app.sudoku.strategy.SetHint;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A hint proved by a chain of links. getChain lists a chain from the given link back to the
 * assumption it starts with; the pages are the chain's links plus a summary and a conclusion.
 */
public abstract class ChainHint extends SetHint {
    private final ChainLink conclusion;

    protected ChainHint(Rule rule, int type, int value, Cell[] cells, Map<Cell, BitSet> selected,
            Map<Cell, BitSet> removable, ChainLink conclusion) {
        super(rule, type, null, value, new Board.Unit[0], cells, selected, removable);
        this.conclusion = conclusion;
    }

    public Collection<ChainLink> getChainStarts() {
        return Collections.singletonList(conclusion);
    }

    public Collection<ChainLink> getChain(ChainLink start) {
        List<ChainLink> chain = new ArrayList<ChainLink>();
        for (ChainLink link = start; link != null; link = link.parent)
            chain.add(link);
        return chain;
    }

    @Override
    public int getStepCount() {
        return getChain(conclusion).size() + 2;
    }
}
