/*
 * Checks undo and redo through History on the classic puzzle for four cases: a single value entry,
 * an entry that also updates peer pencil marks, value elimination, and computing all pencil marks.
 * It also carries a history through a Parcel-written Bundle into a new History. The command
 * context reads the puzzle field on each call, so replacing that field makes later commands act on
 * the new puzzle. Its clock is null throughout these tests. Grids are compared as deepToString
 * snapshots of puzzle.values.
 */
package com.googlecode.mimevel.history;

import static com.googlecode.mimevel.model.MimevelPuzzleTest.digits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.googlecode.mimevel.Stopwatch;
import com.googlecode.mimevel.commands.CommandContext;
import com.googlecode.mimevel.commands.ComputeAllPencilMarksCommand;
import com.googlecode.mimevel.commands.EliminateValuesCommand;
import com.googlecode.mimevel.commands.SetValuesCommand;
import com.googlecode.mimevel.commands.SetValuesUpdatingAnnotationsCommand;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.MimevelPuzzleTest;
import com.googlecode.mimevel.model.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private MimevelPuzzle puzzle = MimevelPuzzleTest.classic();

    private final CommandContext context = new CommandContext() {
        @Override
        public MimevelPuzzle getPuzzle() {
            return puzzle;
        }

        @Override
        public Stopwatch getClock() {
            return null;
        }
    };

    private History<CommandContext> history = new History<>(context);

    /**
     * A snapshot string of every cell's values, so whole grids can be compared with equals.
     */
    private String grid() {
        return Arrays.deepToString(puzzle.values);
    }

    @Test
    public void valueEntryIsUndoneAndRedone() {
        Position cell = new Position(0, 2);
        assertTrue(history.execute(new SetValuesCommand(cell, digits(3))));
        // Entering the same value again reports false and adds no step; canUndo is false after the
        // one undo below.
        assertFalse(history.execute(new SetValuesCommand(cell, digits(3))));
        assertEquals(digits(3), puzzle.getValues(0, 2));

        assertTrue(history.undo());
        assertTrue(puzzle.getValues(0, 2).isEmpty());
        assertFalse(history.canUndo());
        assertTrue(history.redo());
        assertEquals(digits(3), puzzle.getValues(0, 2));
        // Nothing is left to redo after the one step has been redone.
        assertFalse(history.redo());
    }

    @Test
    public void entryUpdatingPeerMarksIsUndoneAndRedone() {
        history.execute(new ComputeAllPencilMarksCommand());
        // Values are zero-based digit indices: digits(1, 5) stands for the marks 2 and 6.
        assertEquals(digits(1, 5), puzzle.getValues(0, 3));
        String marked = grid();

        // Placing 2 at (0, 2) takes the 2 out of the marks of (0, 3), leaving 6 as a lone mark.
        assertTrue(history.execute(new SetValuesUpdatingAnnotationsCommand(new Position(0, 2), digits(1))));
        assertEquals(digits(5, 11), puzzle.getValues(0, 3));
        String placed = grid();

        history.undo();
        assertEquals(marked, grid());
        history.redo();
        assertEquals(placed, grid());
    }

    @Test
    public void eliminateValuesAndComputePencilMarksAreUndoneAndRedone() {
        String start = grid();
        // Each command starts from the untouched classic grid, because every pass ends with an
        // undo.
        for (Command<CommandContext> command : Arrays.asList(new EliminateValuesCommand(),
                new ComputeAllPencilMarksCommand())) {
            assertTrue(history.execute(command));
            String changed = grid();
            assertNotEquals(start, changed);
            history.undo();
            assertEquals(start, grid());
            history.redo();
            assertEquals(changed, grid());
            // Leaves the grid back at start for the next command.
            history.undo();
        }
    }

    @Test
    public void historyGoesOnAfterABundleRoundTrip() {
        history.execute(new SetValuesCommand(new Position(0, 2), digits(3)));
        history.execute(new SetValuesUpdatingAnnotationsCommand(new Position(0, 3), digits(5)));
        history.execute(new ComputeAllPencilMarksCommand());
        String full = grid();
        // Three steps are executed and the last is undone, so one redo remains in the history.
        history.undo();
        // The memento holds the grid after the undo, which is the state a new puzzle is given
        // before the history is restored.
        byte[] memento = puzzle.saveToMemento();

        // Writing the Bundle into a Parcel and rewinding to position 0 before reading checks that
        // the history survives real parceling, not just an in-memory Bundle.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(history.saveInstanceState());
        parcel.setDataPosition(0);
        Bundle saved = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        // As after the activity was recreated: a new puzzle from the store and a new history.
        puzzle = MimevelPuzzleTest.classic();
        puzzle.restoreFromMemento(memento);
        history = new History<>(context);
        history.restoreInstanceState(saved);
        // The redo applies the pencil-mark computation to the rebuilt puzzle, which gives the full
        // grid again.
        assertTrue(history.redo());
        assertEquals(full, grid());
        history.undo();
        // Three undos take back all three commands, leaving only the classic givens.
        history.undo();
        history.undo();
        assertFalse(history.canUndo());
        assertEquals(Arrays.deepToString(MimevelPuzzleTest.classic().values), grid());
    }
}
