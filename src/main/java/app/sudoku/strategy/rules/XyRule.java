/*
 * Finds XY-wings and XYZ-wings. For each unsolved pivot with two candidates (three for XYZ), it
 * gathers every unsolved two-candidate cell the pivot sees and tests every pair of them as wings.
 * A pair qualifies when the two wings share exactly one digit z and their candidates fit the
 * pivot's. Cells holding z that see both wings, and for XYZ the pivot as well, lose z. Each hint
 * is sent with the units that hold the pivot.
 */
package app.sudoku.strategy.rules;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.HintListener;
import app.sudoku.strategy.SetRule;
import app.sudoku.strategy.StrategyNames;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * XY-wing (simple, type 29): a pivot {X,Y} sees wings {X,Z} and {Y,Z}, so a cell that sees both
 * wings cannot be Z. XYZ-wing (type 30): the pivot is {X,Y,Z}, and Z leaves the cells that see
 * all three.
 */
public class XyRule implements SetRule {
    /**
     * True for the XY-wing and false for the XYZ-wing; the constructor flips its argument.
     */
    public final boolean simple;

    public XyRule(boolean isXYZ) {
        simple = !isXYZ;
    }

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        for (int row = 0; row < 9; row++)
            for (int col = 0; col < 9; col++) {
                Cell pivot = board.getCell(col, row);
                BitSet xy = pivot.getPotentials();
                if (!pivot.isEmpty() || xy.cardinality() != (simple ? 2 : 3))
                    continue;
                List<Cell> wings = new ArrayList<Cell>();
                for (int r = 0; r < 9; r++)
                    for (int c = 0; c < 9; c++) {
                        Cell wing = board.getCell(c, r);
                        if (wing.isEmpty() && wing.getPotentials().cardinality() == 2 && board.sees(pivot, wing))
                            wings.add(wing);
                    }
                for (int[] pair : Patterns.combinations(wings.size(), 2)) {
                    Cell first = wings.get(pair[0]);
                    Cell second = wings.get(pair[1]);
                    BitSet z = (BitSet) first.getPotentials().clone();
                    z.and(second.getPotentials());
                    BitSet union = (BitSet) first.getPotentials().clone();
                    union.or(second.getPotentials());
                    // z must be a single shared digit, and two identical wings are rejected; {1,3}
                    // and {2,3} give z={3} and union {1,2,3}.
                    if (z.cardinality() != 1 || first.getPotentials().equals(second.getPotentials()))
                        continue;
                    // XY: pivot {1,2} must not hold z=3, and the union {1,2,3} must equal {1,2}
                    // plus z. XYZ: pivot {1,2,3} must equal the union itself.
                    if (simple ? xy.intersects(z) || !union.equals(withBit(xy, z)) : !union.equals(xy))
                        continue;
                    int digit = z.nextSetBit(1);
                    Cell[] cells = {pivot, first, second};
                    Map<Cell, BitSet> removable = new LinkedHashMap<Cell, BitSet>();
                    for (int r = 0; r < 9; r++)
                        for (int c = 0; c < 9; c++) {
                            Cell cell = board.getCell(c, r);
                            // In an XYZ-wing the pivot could be z as well, so a target must also
                            // see the pivot; the three pattern cells are never targets.
                            if (cell.isEmpty() && cell.getPotentials().get(digit) && board.sees(cell, first)
                                    && board.sees(cell, second) && (simple || board.sees(cell, pivot))
                                    && !Patterns.contains(cells, cell))
                                removable.put(cell, z);
                        }
                    if (removable.isEmpty())
                        continue;
                    Map<Cell, BitSet> selected = new LinkedHashMap<Cell, BitSet>();
                    for (Cell cell : cells)
                        selected.put(cell, (BitSet) cell.getPotentials().clone());
                    listener.onHint(new FishHint(this, simple ? 29 : 30,
                            Patterns.unitsHolding(board, new Cell[] {pivot}).toArray(new Board.Unit[0]),
                            cells, selected, removable));
                }
            }
    }

    /**
     * Works on a clone, because the set passed in is the pivot's live candidate set and an
     * in-place or would change the pivot.
     */
    private static BitSet withBit(BitSet set, BitSet bit) {
        BitSet result = (BitSet) set.clone();
        result.or(bit);
        return result;
    }

    @Override
    public String toString() {
        return StrategyNames.getInstance().getStrategyName(simple ? 29 : 30);
    }
}
