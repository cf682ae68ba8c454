/*
 * Tests the puzzle model on 9x9 grids built from a string of givens. It covers solving standard,
 * squiggly and X variants, rejecting contradictory givens, flagging duplicate and wrong values,
 * saving to and restoring from a memento, and reading a text representation. The classic and
 * digits helpers are public so other tests can share them. Givens are read row by row, with '.' as
 * an empty cell and each digit stored as its zero-based index, so '5' becomes 4.
 */
package com.googlecode.mimevel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.googlecode.mimevel.layout.AreaCodeLayout;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntBinaryOperator;

public class MimevelPuzzleTest {
    /**
     * 81 characters, one per cell row by row; 30 of them are givens.
     */
    static final String CLASSIC =
            "53..7....6..195....98....6.8...6...34..8.3..17...2...6.6....28....419..5....8..79";

    /** A standard puzzle with the givens of CLASSIC. */
    public static MimevelPuzzle classic() {
        return puzzle(AreaCodeLayout.create(9), new Position[0][], CLASSIC);
    }

    /**
     * Arguments are zero-based digit indices, so digits(4) is the digit 5.
     */
    public static ValueSet digits(int... digits) {
        ValueSet values = new ValueSet();
        for (int digit : digits) {
            values.add(digit);
        }
        return values;
    }

    /**
     * Character i goes to row i / 9 and column i % 9; index 10, for example, is row 1, column 1. A
     * shorter string leaves the remaining cells empty, so "" gives an empty grid.
     */
    static MimevelPuzzle puzzle(int[][] areas, Position[][] extras, String givens) {
        Puzzle problem = new Puzzle(areas, extras);
        for (int i = 0; i < givens.length(); i++) {
            if (givens.charAt(i) != '.') {
                problem.set(i / 9, i % 9, givens.charAt(i) - '1');
            }
        }
        return new MimevelPuzzle("test", problem, Difficulty.EASY);
    }

    /** Fails when two cells of one group (group(row, col) >= 0) hold the same digit. */
    private static void assertNoRepeat(MimevelPuzzle puzzle, IntBinaryOperator group) {
        Set<Integer> seen = new HashSet<>();
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                int g = group.applyAsInt(row, col);
                // Each group-digit pair is keyed g * 9 + digit, so a key repeats only for the same
                // digit in the same group; digit 4 in group 2 gives 22. nextValue(0) is taken as
                // the cell's digit.
                assertTrue(g < 0 || seen.add(g * 9 + puzzle.getValues(row, col).nextValue(0)));
            }
        }
    }

    @Test
    public void solutionIsFoundForStandardSquigglyAndXPuzzles() {
        MimevelPuzzle standard = classic();
        // For a solvable puzzle the assertions expect the result to go from 1 to 2 on a repeated
        // call; the unsolvable puzzles below stay at 0.
        assertEquals(1, (int) standard.computeSolution());
        assertEquals(2, (int) standard.computeSolution());
        standard.resolve_from_solution();
        StringBuilder firstRow = new StringBuilder();
        for (int col = 0; col < 9; col++) {
            // Adding 1 turns the zero-based index back into the printed digit.
            firstRow.append(standard.getValues(0, col).nextValue(0) + 1);
        }
        assertEquals("534678912", firstRow.toString());

        // Four cells change area in a ring: 0 <- (0,3) <- 1 <- (3,3) <- 4 <- (5,2) <- 3 <- (2,0) <- 0.
        int[][] areas = AreaCodeLayout.create(9);
        areas[0][3] = 0;
        areas[3][3] = 1;
        areas[5][2] = 4;
        areas[2][0] = 3;
        MimevelPuzzle squiggly = puzzle(areas, new Position[0][], "");
        MimevelPuzzle x = puzzle(AreaCodeLayout.create(9), ExtraRegion.shapesOf(PuzzleType.STANDARD_X), "");
        assertEquals(PuzzleType.SQUIGGLY, squiggly.getPuzzleType());
        assertEquals(PuzzleType.STANDARD_X, x.getPuzzleType());
        // Each solved grid must have no repeated digit in any row, column or area.
        for (MimevelPuzzle p : new MimevelPuzzle[] {squiggly, x}) {
            assertEquals(1, (int) p.computeSolution());
            p.resolve_from_solution();
            assertNoRepeat(p, (row, col) -> row);
            assertNoRepeat(p, (row, col) -> col);
            assertNoRepeat(p, p::getAreaCode);
        }
        // Only the main diagonal forms group 0; every other cell is -1 and is left out of the
        // check.
        assertNoRepeat(x, (row, col) -> row == col ? 0 : -1);
        // The anti-diagonal holds the cells whose row and column add up to 8.
        assertNoRepeat(x, (row, col) -> row + col == 8 ? 0 : -1);
    }

    @Test
    public void contradictoryPuzzlesHaveNoSolution() {
        // Two 5s in the first row, and a first row whose last cell can only hold the 9 below it.
        for (String givens : new String[] {"5....5", "12345678.........9"}) {
            MimevelPuzzle puzzle = puzzle(AreaCodeLayout.create(9), new Position[0][], givens);
            assertEquals(0, (int) puzzle.computeSolution());
            assertEquals(0, (int) puzzle.computeSolution());
            assertFalse(puzzle.hasSolution());
        }
    }

    @Test
    public void errorsAreFlaggedForADuplicateAndForAValueAgainstTheSolution() {
        MimevelPuzzle puzzle = classic();
        // digits(4) is a 5, the same digit as the given 5 at (0, 0) in the same row, so one region
        // error pairs the two cells.
        puzzle.setValues(0, 2, puzzle.values, digits(4));
        assertTrue(puzzle.checkForErrors(false, false));
        assertEquals(new HashSet<>(Arrays.asList(new RegionError(new Position(0, 0), new Position(0, 2)))),
                puzzle.getRegionErrors());

        // A 1 repeats no given in its row, column or box, so the region error clears. It still
        // differs from the solution's 4, and checkForErrors(true, false) reports that only after
        // computeSolution has been run.
        puzzle.setValues(0, 2, puzzle.values, digits(0));
        assertTrue(puzzle.getRegionErrors().isEmpty());
        assertFalse(puzzle.checkForErrors(true, false));
        puzzle.computeSolution();
        assertTrue(puzzle.checkForErrors(true, false));
        assertEquals(new HashSet<>(Arrays.asList(new Position(0, 2))), puzzle.getCellErrors());
    }

    @Test
    public void mementoRestoresValuesMarksAndErrors() {
        MimevelPuzzle puzzle = classic();
        puzzle.setValues(0, 2, puzzle.values, digits(4));
        puzzle.setValues(8, 0, puzzle.values, digits(1, 11));
        puzzle.checkForErrors(false, false);
        // The memento is taken after the error check, so the region error is stored along with the
        // values.
        byte[] memento = puzzle.saveToMemento();

        MimevelPuzzle restored = classic();
        assertFalse(restored.isRestored());
        assertTrue(restored.restoreFromMemento(memento));
        assertTrue(restored.isRestored());
        assertEquals(Arrays.deepToString(puzzle.values), Arrays.deepToString(restored.values));
        assertEquals(puzzle.getRegionErrors(), restored.getRegionErrors());

        MimevelPuzzle untouched = classic();
        // A memento cut to 20 bytes is rejected, and the puzzle keeps its values and stays
        // unrestored.
        assertFalse(untouched.restoreFromMemento(Arrays.copyOf(memento, 20)));
        assertFalse(untouched.isRestored());
        assertTrue(untouched.getValues(0, 2).isEmpty());
    }

    @Test
    public void representationReadsDotsAsEmptyCells() {
        MimevelPuzzle puzzle = classic();
        // "5" is read as {4}, "." as an empty cell and "(12)" as the two values {0,1};
        // CLASSIC.substring(3) supplies the other 78 cells, so (0, 3) takes CLASSIC's '.' there.
        puzzle.restore_from_representation("5.(12)" + CLASSIC.substring(3));
        assertEquals("{4}", puzzle.getValues(0, 0).toString());
        assertTrue(puzzle.getValues(0, 1).isEmpty());
        assertEquals("{0,1}", puzzle.getValues(0, 2).toString());
        assertTrue(puzzle.getValues(0, 3).isEmpty());

        // A grid that stringRepresentation writes reads back as it was, and the count follows.
        puzzle = classic();
        puzzle.setValues(0, 2, puzzle.values, digits(3));
        puzzle.setValues(0, 3, puzzle.values, digits(1, 5));
        MimevelPuzzle restored = classic();
        // 81 cells minus 30 givens leaves 51 missing.
        assertEquals(51, restored.getMissingValuesCount());
        restored.restore_from_representation(puzzle.stringRepresentation());
        assertEquals(Arrays.deepToString(puzzle.values), Arrays.deepToString(restored.values));
        // The single 4 fills one cell, while (0, 3) with two marks still counts as missing, so 51
        // becomes 50.
        assertEquals(50, restored.getMissingValuesCount());
    }
}
