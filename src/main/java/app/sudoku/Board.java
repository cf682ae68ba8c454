package app.sudoku;

import com.googlecode.mimevel.model.ExtraRegion;
import com.googlecode.mimevel.model.Position;
import com.pelsavia.tutorial.GameConfig;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * The solver's 9x9 grid and its units for GameConfig.puzzleType: the boxes (or, for a squiggly
 * type, the areas of GameConfig.positionGrid), the rows, the columns and the extra regions of the
 * variant, in that order. Cells are addressed (x, y) = (column, row).
 */
public class Board {
    private final Cell[][] cells = new Cell[9][9];
    private final List<Unit> units = new ArrayList<>();

    public Board() {
        for (int row = 0; row < 9; row++)
            for (int col = 0; col < 9; col++)
                cells[row][col] = new Cell(row, col);

        for (int i = 0; i < 9; i++) {
            if (GameConfig.isSquigglyPuzzle()) {
                units.add(new Squiggly(i, cellsAt(GameConfig.positionGrid[i])));
            } else {
                Cell[] box = new Cell[9];
                for (int j = 0; j < 9; j++)
                    box[j] = cells[3 * (i / 3) + j / 3][3 * (i % 3) + j % 3];
                units.add(new StandardRegion(i, box));
            }
        }
        for (int i = 0; i < 9; i++)
            units.add(new Row(i, cells[i].clone()));
        for (int i = 0; i < 9; i++) {
            Cell[] column = new Cell[9];
            for (int j = 0; j < 9; j++)
                column[j] = cells[j][i];
            units.add(new Column(i, column));
        }

        Position[][] shapes = ExtraRegion.shapesOf(GameConfig.puzzleType);
        for (int i = 0; i < shapes.length; i++) {
            Cell[] extra = cellsAt(shapes[i]);
            switch (GameConfig.puzzleType) {
                case STANDARD_X:
                case SQUIGGLY_X:
                    units.add(new XMarks(i, extra));
                    break;
                case STANDARD_HYPER:
                case SQUIGGLY_HYPER:
                    units.add(new HyperMarks(i, extra));
                    break;
                case STANDARD_PERCENT:
                case SQUIGGLY_PERCENT:
                    units.add(new PercentMarks(i, extra));
                    break;
                case STANDARD_COLOR:
                case SQUIGGLY_COLOR:
                    units.add(new ColorMarks(i, extra));
                    break;
                case STANDARD_DOT:
                case SQUIGGLY_DOT:
                    units.add(new DotMarks(i, extra));
                    break;
                default:
                    units.add(new WheelMarks(i, extra));
                    break;
            }
        }
    }

    private Cell[] cellsAt(Position[] positions) {
        Cell[] result = new Cell[positions.length];
        for (int i = 0; i < positions.length; i++)
            result[i] = cells[positions[i].row][positions[i].col];
        return result;
    }

    public Cell getCell(int x, int y) {
        return cells[y][x];
    }

    /**
     * The first unit of the given kind that holds the cell (matched by place, so a cell of
     * another board may be passed), or null when no unit of that kind holds it.
     */
    public Unit getUnit(Class<? extends Unit> type, Cell cell) {
        for (Unit unit : units)
            if (type.isInstance(unit) && unit.contains(cell))
                return unit;
        return null;
    }

    public Unit getUnitAt(Class<? extends Unit> type, int x, int y) {
        return getUnit(type, getCell(x, y));
    }

    public <T extends Unit> List<T> unitsOf(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Unit unit : units)
            if (type.isInstance(unit))
                result.add(type.cast(unit));
        return result;
    }

    public List<Unit> getUnits() {
        return units;
    }

    /**
     * True when two different cells share a unit, so they cannot hold the same digit.
     */
    public boolean sees(Cell a, Cell b) {
        if (a.equals(b))
            return false;
        for (Unit unit : units)
            if (unit.contains(a) && unit.contains(b))
                return true;
        return false;
    }

    /**
     * Nine cells that must hold the digits 1 to 9 once each. The kind is the code the view and
     * the activities use for the unit's class.
     */
    public abstract static class Unit {
        private final int kind;
        private final int index;
        private final Cell[] cells;

        Unit(int kind, int index, Cell[] cells) {
            this.kind = kind;
            this.index = index;
            this.cells = cells;
        }

        public Cell getCell(int i) {
            return cells[i];
        }

        public int getKind() {
            return kind;
        }

        public int getIndex() {
            return index;
        }

        public boolean contains(Cell cell) {
            for (Cell c : cells)
                if (c.equals(cell))
                    return true;
            return false;
        }

        public boolean intersects(Unit other) {
            for (Cell c : cells)
                if (other.contains(c))
                    return true;
            return false;
        }

        /**
         * True when a cell of the unit holds the digit as its value: the digits placed here are
         * what rules out the other values of a naked single.
         */
        public boolean hasCandidate(int digit) {
            for (Cell c : cells)
                if (c.getValue() == digit)
                    return true;
            return false;
        }

        /**
         * The indexes of the empty cells that have the digit as a candidate.
         */
        public BitSet positionsOf(int digit) {
            BitSet positions = new BitSet(9);
            for (int i = 0; i < 9; i++)
                if (cells[i].isEmpty() && cells[i].getPotentials().get(digit))
                    positions.set(i);
            return positions;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " " + (index + 1);
        }
    }

    /** A 3x3 box. */
    public static class StandardRegion extends Unit {
        StandardRegion(int index, Cell[] cells) {
            super(0, index, cells);
        }
    }

    /** A column. */
    public static class Column extends Unit {
        Column(int index, Cell[] cells) {
            super(1, index, cells);
        }
    }

    /** A row. */
    public static class Row extends Unit {
        Row(int index, Cell[] cells) {
            super(2, index, cells);
        }
    }

    /** A diagonal: index 0 runs from (0, 0), index 1 from (8, 0). */
    public static class XMarks extends Unit {
        XMarks(int index, Cell[] cells) {
            super(3, index, cells);
        }
    }

    /** A hyper window. */
    public static class HyperMarks extends Unit {
        HyperMarks(int index, Cell[] cells) {
            super(4, index, cells);
        }
    }

    /** The anti-diagonal or a window of a percent puzzle. */
    public static class PercentMarks extends Unit {
        PercentMarks(int index, Cell[] cells) {
            super(5, index, cells);
        }
    }

    /** The cells at the same place of every box. */
    public static class ColorMarks extends Unit {
        ColorMarks(int index, Cell[] cells) {
            super(6, index, cells);
        }
    }

    /** An irregular area of a squiggly puzzle. */
    public static class Squiggly extends Unit {
        Squiggly(int index, Cell[] cells) {
            super(7, index, cells);
        }
    }

    /** The centres of the boxes. */
    public static class DotMarks extends Unit {
        DotMarks(int index, Cell[] cells) {
            super(8, index, cells);
        }
    }

    /** The wheel's nine cells. */
    public static class WheelMarks extends Unit {
        WheelMarks(int index, Cell[] cells) {
            super(9, index, cells);
        }
    }
}
