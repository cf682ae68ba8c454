/*
 * For each unit, takes the digits not yet placed there that have two to degree candidate places
 * and tries every combination of degree of them. When those digits' places together make exactly
 * degree cells, the cells' other candidates become removable. The plain form gives type 5 + degree
 * with no placement. The direct form gives type 1 + degree, places the single found by
 * Patterns.singleAfter and drops sets that leave none.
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
 * Hidden pair, triplet or quad (types 7 to 9): degree digits of a unit that fit the same degree
 * cells only, so those cells lose every other candidate. The direct form (types 3 to 5) reports
 * only a set whose eliminations leave a single, and places it.
 */
public class HiddenSetRule implements SetRule {
    private final int degree;
    private final boolean direct;

    public HiddenSetRule(int degree, boolean direct) {
        this.degree = degree;
        this.direct = direct;
    }

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        for (Board.Unit unit : board.getUnits()) {
            List<Integer> digits = new ArrayList<Integer>();
            for (int digit = 1; digit <= 9; digit++) {
                int count = unit.positionsOf(digit).cardinality();
                // Placed digits are excluded because hasCandidate reads values. A digit with more
                // than degree places cannot lie inside degree cells.
                if (!unit.hasCandidate(digit) && count >= 2 && count <= degree)
                    digits.add(digit);
            }
            for (int[] combination : Patterns.combinations(digits.size(), degree)) {
                BitSet set = new BitSet(10);
                BitSet places = new BitSet(9);
                for (int k : combination) {
                    set.set(digits.get(k));
                    places.or(unit.positionsOf(digits.get(k)));
                }
                // For example, digits 3 and 7 both at places {1,4} make a hidden pair. Places
                // {1,4} and {1,5} cover three cells and are skipped.
                if (places.cardinality() != degree)
                    continue;
                Cell[] cells = new Cell[degree];
                Map<Cell, BitSet> selected = new LinkedHashMap<Cell, BitSet>();
                Map<Cell, BitSet> removable = new LinkedHashMap<Cell, BitSet>();
                int k = 0;
                for (int i = places.nextSetBit(0); i >= 0; i = places.nextSetBit(i + 1)) {
                    cells[k++] = unit.getCell(i);
                    // Each cell gets its own copy of the set of digits, shown as the pattern on
                    // that cell.
                    selected.put(unit.getCell(i), (BitSet) set.clone());
                    // The clone keeps the cell's own candidates untouched while the set's digits
                    // are subtracted.
                    BitSet removed = (BitSet) unit.getCell(i).getPotentials().clone();
                    removed.andNot(set);
                    if (!removed.isEmpty())
                        removable.put(unit.getCell(i), removed);
                }
                // With an empty map singleAfter finds nothing and returns null, so the hint is
                // skipped either way.
                Map.Entry<Cell, Integer> single = direct ? Patterns.singleAfter(board, removable) : null;
                if (removable.isEmpty() || direct && single == null)
                    continue;
                // Degree 2 gives type 3 in the direct form and type 7 in the plain form.
                listener.onHint(new SetHint(this, (direct ? 1 : 5) + degree, direct ? single.getKey() : null,
                        direct ? single.getValue() : 0, new Board.Unit[] {unit}, cells, selected, removable) {});
            }
        }
    }

    @Override
    public String toString() {
        return StrategyNames.getInstance().getStrategyName((direct ? 1 : 5) + degree);
    }
}
