/*
 * Splits the board's units into areas (boxes or squiggly areas) and lines (rows, columns and extra
 * regions). It then checks every ordered pair, digit by digit, first from areas to lines
 * (pointing) and then from lines to areas (claiming). When all of a digit's places in the first
 * unit lie in the second, the second's other places of the digit become removable. The direct form
 * keeps only eliminations that leave a single.
 */
package app.sudoku.strategy.rules;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.HintListener;
import app.sudoku.strategy.SetHint;
import app.sudoku.strategy.SetRule;

import com.pelsavia.tutorial.GameConfig;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Intersections of a box (or squiggly area) with another unit. Pointing (type 13, units [box,
 * line]): the digit's places in the box all lie in the line, so the rest of the line loses it.
 * Claiming (type 14, units [line, box]): the other way round. The direct form (types 11 and 12)
 * reports only eliminations that leave a single, and places it.
 */
public class PointingRule implements SetRule {
    private final boolean direct;

    public PointingRule(boolean direct) {
        this.direct = direct;
    }

    @Override
    public void apply(Board board, HintListener listener) throws InterruptedException {
        List<Board.Unit> regions = new ArrayList<Board.Unit>();
        List<Board.Unit> lines = new ArrayList<Board.Unit>();
        for (Board.Unit unit : board.getUnits())
            (unit.getKind() == 0 || unit.getKind() == 7 ? regions : lines).add(unit);
        // Pointing runs first: type 11 in the direct form, 13 in the plain form. Claiming follows:
        // type 12 in the direct form, 14 in the plain form.
        intersect(board, listener, regions, lines, direct ? 11 : 13);
        intersect(board, listener, lines, regions, direct ? 12 : 14);
    }

    private void intersect(Board board, HintListener listener, List<Board.Unit> from, List<Board.Unit> to, int type)
            throws InterruptedException {
        for (Board.Unit first : from)
            for (Board.Unit second : to)
                for (int digit = 1; digit <= 9; digit++) {
                    BitSet places = first.positionsOf(digit);
                    // A digit with zero or one place gives no pattern to point with. Disjoint
                    // pairs are dropped before any cells are gathered.
                    if (places.cardinality() < 2 || !first.intersects(second))
                        continue;
                    Cell[] cells = new Cell[places.cardinality()];
                    Map<Cell, BitSet> selected = new LinkedHashMap<Cell, BitSet>();
                    BitSet only = new BitSet(10);
                    only.set(digit);
                    int k = 0;
                    for (int i = places.nextSetBit(0); i >= 0; i = places.nextSetBit(i + 1)) {
                        cells[k++] = first.getCell(i);
                        selected.put(first.getCell(i), only);
                    }
                    // unitsHolding lists every unit containing all the cells, and second must be
                    // among them. For example, box places r1c2 and r1c3 both lie in row 1, so row
                    // 1 qualifies.
                    if (Patterns.unitsHolding(board, cells).indexOf(second) < 0)
                        continue;
                    Map<Cell, BitSet> removable = new LinkedHashMap<Cell, BitSet>();
                    // Places of the digit that also lie in the first unit are the pattern itself
                    // and are not removed.
                    BitSet rest = second.positionsOf(digit);
                    for (int i = rest.nextSetBit(0); i >= 0; i = rest.nextSetBit(i + 1))
                        if (!first.contains(second.getCell(i)))
                            removable.put(second.getCell(i), only);
                    // An empty map makes singleAfter return null, so nothing is reported in either
                    // form.
                    Map.Entry<Cell, Integer> single = direct ? Patterns.singleAfter(board, removable) : null;
                    if (removable.isEmpty() || direct && single == null)
                        continue;
                    listener.onHint(new SetHint(this, type, direct ? single.getKey() : null,
                            direct ? single.getValue() : 0, new Board.Unit[] {first, second}, cells, selected, removable) {});
                }
    }

    @Override
    public String toString() {
        // The names come from GameConfig, unlike the other rules, which take theirs from
        // StrategyNames.
        return direct ? GameConfig.directIntersectionName : GameConfig.intersectionName;
    }
}
