package app.sudoku.strategy.rules.uniqueness;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.HintListener;
import app.sudoku.strategy.SetRule;

import com.pelsavia.tutorial.GameConfig;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unique rectangles: four empty cells on two rows and two columns, in two regions, that all
 * hold the digits {a, b}, and that no unit holds unevenly. If only a and b were left in all four, the two could swap and the
 * puzzle would have two solutions, so the pattern must be broken (types 23 and 24).
 */
public class UniqueRectangleRule implements SetRule {

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        for (int r1 = 0; r1 < 9; r1++)
            for (int r2 = r1 + 1; r2 < 9; r2++)
                for (int c1 = 0; c1 < 9; c1++)
                    for (int c2 = c1 + 1; c2 < 9; c2++) {
                        Cell[] corners = {board.getCell(c1, r1), board.getCell(c2, r1), board.getCell(c1, r2),
                                board.getCell(c2, r2)};
                        BitSet common = (BitSet) corners[0].getPotentials().clone();
                        for (Cell corner : corners)
                            common.and(corner.getPotentials());
                        if (common.cardinality() >= 2 && swappable(board, corners))
                            for (int a = common.nextSetBit(1); a >= 0; a = common.nextSetBit(a + 1))
                                for (int b = common.nextSetBit(a + 1); b >= 0; b = common.nextSetBit(b + 1))
                                    report(board, listener, corners, a, b);
                    }
    }

    /**
     * True when every unit holds as many corners of one diagonal as of the other, so swapping a
     * and b keeps every unit, extra regions included, valid. For boxes this means the corners lie
     * in two of them, two by two.
     */
    private static boolean swappable(Board board, Cell[] corners) {
        for (Board.Unit unit : board.getUnits()) {
            int balance = 0;
            for (int i = 0; i < 4; i++)
                if (unit.contains(corners[i]))
                    balance += i == 0 || i == 3 ? 1 : -1;
            if (balance != 0)
                return false;
        }
        return true;
    }

    private void report(Board board, HintListener listener, Cell[] corners, int a, int b) throws InterruptedException {
        BitSet pair = new BitSet(10);
        pair.set(a);
        pair.set(b);
        List<Cell> pairs = new ArrayList<Cell>();
        List<Cell> extras = new ArrayList<Cell>();
        for (Cell corner : corners)
            (corner.getPotentials().equals(pair) ? pairs : extras).add(corner);
        Map<Cell, BitSet> selected = new LinkedHashMap<Cell, BitSet>();
        for (Cell corner : corners)
            selected.put(corner, pair);
        Board.Unit[] units = {board.getUnit(Board.Row.class, corners[0]), board.getUnit(Board.Row.class, corners[3]),
                board.getUnit(Board.Column.class, corners[0]), board.getUnit(Board.Column.class, corners[3])};
        Map<Cell, BitSet> removable = new LinkedHashMap<Cell, BitSet>();
        if (pairs.size() == 3) {
            removable.put(extras.get(0), pair);
            listener.onHint(new UniqueLoopHint(this, units, corners, selected, removable));
            return;
        }
        if (pairs.size() != 2)
            return;
        Cell first = extras.get(0);
        Cell second = extras.get(1);
        BitSet extra = (BitSet) first.getPotentials().clone();
        extra.andNot(pair);
        if (extra.cardinality() != 1 || !first.getPotentials().equals(second.getPotentials())
                || first.getRow() != second.getRow() && first.getColumn() != second.getColumn())
            return;
        for (int row = 0; row < 9; row++)
            for (int col = 0; col < 9; col++) {
                Cell cell = board.getCell(col, row);
                if (cell.isEmpty() && cell.getPotentials().intersects(extra) && board.sees(cell, first)
                        && board.sees(cell, second))
                    removable.put(cell, extra);
            }
        if (removable.isEmpty())
            return;
        removable.put(first, extra);
        removable.put(second, extra);
        listener.onHint(new UniqueRectangleHint(this, units,
                new Cell[] {pairs.get(0), pairs.get(1), first, second}, selected, removable));
    }

    @Override
    public String toString() {
        return GameConfig.uniquePatternsName;
    }
}
