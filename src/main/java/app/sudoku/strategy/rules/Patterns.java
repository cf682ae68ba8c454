package app.sudoku.strategy.rules;

import app.sudoku.Board;
import app.sudoku.Cell;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

/**
 * What the set rules share: choosing k of n, the units that hold a group of cells, and the
 * single that a set of eliminations leaves.
 */
final class Patterns {

    private Patterns() {
    }

    /**
     * Every choice of k indexes out of 0..n-1, each in increasing order, in lexicographic order.
     */
    static List<int[]> combinations(int n, int k) {
        List<int[]> result = new ArrayList<int[]>();
        int[] chosen = new int[k];
        for (int i = 0; i < k; i++)
            chosen[i] = i;
        while (k <= n) {
            result.add(chosen.clone());
            int i = k - 1;
            while (i >= 0 && chosen[i] == n - k + i)
                i--;
            if (i < 0)
                break;
            chosen[i]++;
            for (int j = i + 1; j < k; j++)
                chosen[j] = chosen[j - 1] + 1;
        }
        return result;
    }

    static List<Board.Unit> unitsHolding(Board board, Cell[] cells) {
        List<Board.Unit> result = new ArrayList<Board.Unit>();
        for (Board.Unit unit : board.getUnits()) {
            boolean all = true;
            for (Cell cell : cells)
                all &= unit.contains(cell);
            if (all)
                result.add(unit);
        }
        return result;
    }

    static boolean contains(Cell[] cells, Cell cell) {
        for (Cell c : cells)
            if (c.equals(cell))
                return true;
        return false;
    }

    /**
     * The placement that the eliminations lead to straight away: a cell left with one candidate,
     * or a digit left with one place in a unit where it lost a place. Null when there is none.
     */
    static Map.Entry<Cell, Integer> singleAfter(Board board, Map<Cell, BitSet> removable) {
        for (Map.Entry<Cell, BitSet> entry : removable.entrySet()) {
            BitSet left = (BitSet) entry.getKey().getPotentials().clone();
            left.andNot(entry.getValue());
            if (left.cardinality() == 1)
                return new AbstractMap.SimpleEntry<Cell, Integer>(entry.getKey(), left.nextSetBit(1));
        }
        for (Board.Unit unit : board.getUnits())
            for (int digit = 1; digit <= 9; digit++) {
                BitSet places = unit.positionsOf(digit);
                int before = places.cardinality();
                for (int i = places.nextSetBit(0); i >= 0; i = places.nextSetBit(i + 1)) {
                    BitSet removed = removable.get(unit.getCell(i));
                    if (removed != null && removed.get(digit))
                        places.clear(i);
                }
                if (before > 1 && places.cardinality() == 1)
                    return new AbstractMap.SimpleEntry<Cell, Integer>(unit.getCell(places.nextSetBit(0)), digit);
            }
        return null;
    }
}
