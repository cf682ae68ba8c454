/*
 * Finds one size of fish, first with rows as base lines and then with columns. For each digit,
 * lines holding it in two to degree places are combined degree at a time, in the lexicographic
 * order of Patterns.combinations. When the chosen lines' places fall in exactly degree cover
 * lines, every other place of the digit on those covers becomes removable. Each such case gives a
 * SetHint of type 13 + degree whose units list the bases, then the covers.
 */
package app.sudoku.strategy.rules;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.HintListener;
import app.sudoku.strategy.SetHint;
import app.sudoku.strategy.SetRule;
import app.sudoku.strategy.StrategyNames;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * X-wing, swordfish and jellyfish (types 15 to 17): in degree base lines (rows, then columns)
 * a digit fits only cells of degree cover lines, so the cover lines lose it everywhere else.
 * regionType is the base lines' class.
 */
public class FishRule implements SetRule {
    /**
     * The number of base lines and of cover lines. Degree 2 gives type 15 and degree 4 gives type
     * 17.
     */
    private final int degree;

    public FishRule(int degree) {
        this.degree = degree;
    }

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        // The two calls swap base and cover types, so fishes standing on columns are found after
        // those on rows.
        search(board, listener, Board.Row.class, Board.Column.class);
        search(board, listener, Board.Column.class, Board.Row.class);
    }

    private void search(Board board, HintListener listener, Class<? extends Board.Unit> baseType,
            Class<? extends Board.Unit> coverType) throws InterruptedException {
        // Board adds rows and columns in index order, so covers.get(c) is the cover line whose
        // index is c.
        List<? extends Board.Unit> covers = board.unitsOf(coverType);
        for (int digit = 1; digit <= 9; digit++) {
            List<Board.Unit> bases = new ArrayList<Board.Unit>();
            for (Board.Unit line : board.unitsOf(baseType)) {
                int count = line.positionsOf(digit).cardinality();
                // A line with more than degree places cannot fit inside degree covers. Lines with
                // zero or one place are left out.
                if (count >= 2 && count <= degree)
                    bases.add(line);
            }
            // When fewer than degree lines qualify, combinations returns nothing. For example, 3
            // lines at degree 2 give [0,1], [0,2] and [1,2].
            for (int[] combination : Patterns.combinations(bases.size(), degree)) {
                // A line's place i lies on cover line i, and cover line j meets base line j at
                // its place j.
                BitSet coverIndexes = new BitSet(9);
                BitSet baseIndexes = new BitSet(9);
                for (int k : combination) {
                    coverIndexes.or(bases.get(k).positionsOf(digit));
                    baseIndexes.set(bases.get(k).getIndex());
                }
                // For example, rows with places {2,6} and {2,6} give cover columns 2 and 6, an
                // X-wing. Places {2,6} and {2,7} give three columns and are skipped.
                if (coverIndexes.cardinality() != degree)
                    continue;
                // One BitSet instance holding just the digit is shared by every entry of both
                // maps.
                BitSet only = new BitSet(10);
                only.set(digit);
                List<Board.Unit> units = new ArrayList<Board.Unit>();
                List<Cell> cells = new ArrayList<Cell>();
                Map<Cell, BitSet> selected = new LinkedHashMap<Cell, BitSet>();
                Map<Cell, BitSet> removable = new LinkedHashMap<Cell, BitSet>();
                for (int k : combination)
                    units.add(bases.get(k));
                // Pattern cells are gathered cover by cover, so cells follow cover order rather
                // than base order.
                for (int c = coverIndexes.nextSetBit(0); c >= 0; c = coverIndexes.nextSetBit(c + 1)) {
                    Board.Unit cover = covers.get(c);
                    units.add(cover);
                    BitSet places = cover.positionsOf(digit);
                    for (int i = places.nextSetBit(0); i >= 0; i = places.nextSetBit(i + 1))
                        if (baseIndexes.get(i)) {
                            cells.add(cover.getCell(i));
                            selected.put(cover.getCell(i), only);
                        } else {
                            removable.put(cover.getCell(i), only);
                        }
                }
                // A pattern whose covers hold the digit nowhere else removes nothing and gives no
                // hint.
                if (removable.isEmpty())
                    continue;
                SetHint hint = new SetHint(this, 13 + degree, null, 0, units.toArray(new Board.Unit[0]),
                        cells.toArray(new Cell[0]), selected, removable) {};
                // The constructor takes no base type, so it is set on the hint before the listener
                // sees it.
                hint.regionType = baseType;
                listener.onHint(hint);
            }
        }
    }

    @Override
    public String toString() {
        return StrategyNames.getInstance().getStrategyName(13 + degree);
    }
}
