package app.sudoku.strategy.rules.chains;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.HintListener;
import app.sudoku.strategy.SetRule;
import app.sudoku.strategy.StrategyNames;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Forcing chains and cycles, (false, false, false, 0): from the assumption that a candidate is
 * true, links that alternate off and on lead back to the same candidate turned off, so the
 * candidate is removed. Chains of one digit are turbot fish (four
 * cells between the ends, type 52) or X-chains (53); chains through cells with two candidates
 * only are Y-chains (51); others are forcing chains (50). The shortest chains come first. The
 * multiple, dynamic and nested forms are not built and find nothing.
 */
public class ForcingChainRule implements SetRule {
    private final boolean multiple;
    private final boolean dynamic;
    private final boolean nishio;
    private final int level;

    public ForcingChainRule(boolean multiple, boolean dynamic, boolean nishio, int level) {
        this.multiple = multiple;
        this.dynamic = dynamic;
        this.nishio = nishio;
        this.level = level;
    }

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        if (multiple || dynamic || nishio)
            return;
        List<ChainLink> conclusions = new ArrayList<ChainLink>();
        for (int row = 0; row < 9; row++)
            for (int col = 0; col < 9; col++) {
                Cell cell = board.getCell(col, row);
                BitSet digits = cell.isEmpty() ? cell.getPotentials() : new BitSet();
                for (int digit = digits.nextSetBit(1); digit >= 0; digit = digits.nextSetBit(digit + 1)) {
                    ChainLink conclusion = search(board, new ChainLink(cell, digit, false, null, null));
                    if (conclusion != null)
                        conclusions.add(conclusion);
                }
            }
        conclusions.sort((a, b) -> length(a) - length(b));
        for (ChainLink conclusion : conclusions)
            listener.onHint(hintFor(conclusion));
    }

    private static int length(ChainLink link) {
        int length = 0;
        for (; link != null; link = link.parent)
            length++;
        return length;
    }

    /**
     * Breadth first from the assumption, so the first link that contradicts it ends the
     * shortest chain. Null when none does.
     */
    private static ChainLink search(Board board, ChainLink assumption) {
        Queue<ChainLink> queue = new ArrayDeque<ChainLink>();
        BitSet seen = new BitSet(81 * 20);
        queue.add(assumption);
        seen.set(key(assumption));
        while (!queue.isEmpty()) {
            for (ChainLink next : consequences(board, queue.remove())) {
                if (next.cell.equals(assumption.cell) && next.value == assumption.value
                        && next.negated != assumption.negated)
                    return next;
                if (!seen.get(key(next))) {
                    seen.set(key(next));
                    queue.add(next);
                }
            }
        }
        return null;
    }

    private static int key(ChainLink link) {
        return ((link.cell.getRow() * 9 + link.cell.getColumn()) * 10 + link.value) * 2 + (link.negated ? 1 : 0);
    }

    /**
     * What a link forces. A true candidate turns off the cell's other candidates ("4") and the
     * value in the cells that share a unit with it ("5" + unit). A false one turns on the cell's
     * last candidate ("9") and the value's last place in each of the cell's units ("0" + unit).
     */
    private static List<ChainLink> consequences(Board board, ChainLink link) {
        List<ChainLink> result = new ArrayList<ChainLink>();
        BitSet potentials = link.cell.getPotentials();
        if (!link.negated) {
            for (int digit = potentials.nextSetBit(1); digit >= 0; digit = potentials.nextSetBit(digit + 1))
                if (digit != link.value)
                    result.add(new ChainLink(link.cell, digit, true, "4", link));
        } else if (potentials.cardinality() == 2) {
            int other = potentials.nextSetBit(1) == link.value ? potentials.nextSetBit(link.value + 1) : potentials.nextSetBit(1);
            result.add(new ChainLink(link.cell, other, false, "9", link));
        }
        for (Board.Unit unit : board.getUnits()) {
            if (!unit.contains(link.cell))
                continue;
            BitSet places = unit.positionsOf(link.value);
            if (!link.negated || places.cardinality() == 2)
                for (int i = places.nextSetBit(0); i >= 0; i = places.nextSetBit(i + 1))
                    if (!unit.getCell(i).equals(link.cell))
                        result.add(new ChainLink(unit.getCell(i), link.value, !link.negated,
                                String.valueOf((link.negated ? 0 : 5) + group(unit)), link));
        }
        return result;
    }

    /**
     * 0 for a row, 1 for a column, 2 for a box or squiggly area, 3 for an extra region.
     */
    private static int group(Board.Unit unit) {
        switch (unit.getKind()) {
            case 2:
                return 0;
            case 1:
                return 1;
            case 0:
            case 7:
                return 2;
            default:
                return 3;
        }
    }

    private ForcingChainHint hintFor(ChainLink conclusion) {
        Cell cell = conclusion.cell;
        int digit = conclusion.value;
        boolean oneDigit = true;
        boolean bivalue = true;
        Collection<Cell> cells = new LinkedHashSet<Cell>();
        Map<Cell, BitSet> selected = new LinkedHashMap<Cell, BitSet>();
        int length = 0;
        for (ChainLink link = conclusion; link != null; link = link.parent, length++) {
            oneDigit &= link.value == digit;
            bivalue &= link.cell.getPotentials().cardinality() == 2;
            cells.add(link.cell);
            if (!selected.containsKey(link.cell))
                selected.put(link.cell, new BitSet(10));
            selected.get(link.cell).set(link.value);
        }
        BitSet removed = new BitSet(10);
        removed.set(digit);
        Map<Cell, BitSet> removable = new LinkedHashMap<Cell, BitSet>();
        removable.put(cell, removed);
        int type = oneDigit ? (length <= 6 ? 52 : 53) : bivalue ? 51 : 50;
        return new ForcingChainHint(this, type, digit, cells.toArray(new Cell[0]), selected, removable, conclusion);
    }

    @Override
    public String toString() {
        StrategyNames names = StrategyNames.getInstance();
        return level > 0 ? names.nestedForcingChains : names.forcingChainsCycles;
    }
}
