/*
 * Reports naked sets within units. For each unit it gathers the unsolved cells that hold two to
 * degree candidates and tries every choice of degree of them. When the candidates of the chosen
 * cells add up to exactly degree digits, it collects those digits from the other unsolved cells in
 * every unit that holds all the chosen cells. A hint goes to the listener whenever something can
 * be removed.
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
 * Naked pair, triplet or quad (types 18 to 20): degree cells of a unit whose candidates
 * together are degree digits. Those digits leave every other cell of each unit that holds all
 * of these cells.
 */
public class SetRuleNaked implements SetRule {
    /**
     * Size of the set: the number of cells in each combination, and the number of digits their
     * candidates must add up to.
     */
    private final int degree;

    public SetRuleNaked(int degree) {
        this.degree = degree;
    }

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        for (Board.Unit unit : board.getUnits()) {
            List<Cell> open = new ArrayList<Cell>();
            for (int i = 0; i < 9; i++) {
                int count = unit.getCell(i).getPotentials().cardinality();
                // A cell with more than degree candidates can never fit in a set of degree digits,
                // so it is left out; unsolved cells with a single candidate are left out too.
                if (unit.getCell(i).isEmpty() && count >= 2 && count <= degree)
                    open.add(unit.getCell(i));
            }
            // Each combination gives degree indices into open.
            for (int[] combination : Patterns.combinations(open.size(), degree)) {
                Cell[] cells = new Cell[degree];
                BitSet digits = new BitSet(10);
                Map<Cell, BitSet> selected = new LinkedHashMap<Cell, BitSet>();
                for (int k = 0; k < degree; k++) {
                    cells[k] = open.get(combination[k]);
                    // Degree 2 example: {3,7} and {3,7} join to {3,7}, which has two digits, so
                    // they form a pair; {3,7} and {3,8} join to {3,7,8}, which has three, so that
                    // pair is skipped.
                    digits.or(cells[k].getPotentials());
                    // Cloned so the hint keeps the candidates as they stood when it was found.
                    selected.put(cells[k], (BitSet) cells[k].getPotentials().clone());
                }
                List<Board.Unit> units = Patterns.unitsHolding(board, cells);
                // Reported once, from the first unit that holds all the cells.
                if (digits.cardinality() != degree || units.get(0) != unit)
                    continue;
                Map<Cell, BitSet> removable = new LinkedHashMap<Cell, BitSet>();
                for (Board.Unit holder : units)
                    for (int i = 0; i < 9; i++) {
                        Cell cell = holder.getCell(i);
                        // The candidates this cell would lose: its own candidates kept only where
                        // they are among the set's digits.
                        BitSet removed = (BitSet) cell.getPotentials().clone();
                        removed.and(digits);
                        // The set's own cells keep their digits, and cells that share no digit
                        // with the set are not listed.
                        if (cell.isEmpty() && !removed.isEmpty() && !Patterns.contains(cells, cell))
                            removable.put(cell, removed);
                    }
                // For degree 3 the hint type is 19.
                if (!removable.isEmpty())
                    listener.onHint(new SetHint(this, 16 + degree, null, 0, units.toArray(new Board.Unit[0]),
                            cells, selected, removable) {});
            }
        }
    }

    @Override
    public String toString() {
        return StrategyNames.getInstance().getStrategyName(16 + degree);
    }
}
