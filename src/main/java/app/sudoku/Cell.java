package app.sudoku;

import java.util.BitSet;

/**
 * A cell of the solver's board: its value (0 while empty) and its candidates, bits 1 to 9.
 * Cells at the same row and column are equal, so cells of two boards filled from one puzzle
 * stand for the same place.
 */
public class Cell {
    private final int row;
    private final int column;
    private int value;
    private final BitSet potentials = new BitSet(10);

    Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isEmpty() {
        return value == 0;
    }

    /**
     * Clears the candidates; the value stays.
     */
    public void clear() {
        potentials.clear();
    }

    public void addCandidate(int digit) {
        potentials.set(digit);
    }

    public void removeCandidate(int digit) {
        potentials.clear(digit);
    }

    public BitSet getPotentials() {
        return potentials;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
    }

    @Override
    public int hashCode() {
        return row * 9 + column;
    }

    @Override
    public String toString() {
        return "r" + (row + 1) + "c" + (column + 1);
    }
}
