/*
 * Checks the game store against real puzzles from the standard_n_2 generator source. A saved game
 * must come back with its cell values, its restored flag and its clock time, and be gone after
 * deletion. Per-source statistics and game counts must follow only the solved games. Each test
 * uses one store on the Robolectric application, which is closed after every test. Helpers load a
 * puzzle by number, build a stopwatch preset to an elapsed value, and save a puzzle filled in from
 * its computed solution.
 */
package com.googlecode.mimevel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.googlecode.mimevel.Stopwatch;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.ValueSet;
import com.googlecode.mimevel.source.PuzzleDefinition;
import com.googlecode.mimevel.source.PuzzleSources;
import com.googlecode.mimevel.source.SourceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PuzzleStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PuzzleStore store = new PuzzleStore(context);
    /**
     * Every key in these tests pairs this one source id with a puzzle number.
     */
    private final String source = SourceUtils.createGeneratorSourceId("standard_n_2");

    @After
    public void close() {
        store.close();
    }

    private MimevelPuzzle load(int number) {
        PuzzleDefinition definition = PuzzleSources.open(context, source).load(number);
        return new MimevelPuzzle(definition.getName(), definition.getPuzzle(), definition.getDifficulty());
    }

    /**
     * The listener ignores ticks; only the preset elapsed value matters, because saveGame stores
     * it with the game.
     */
    private Stopwatch clock(long elapsed) {
        Stopwatch stopwatch = new Stopwatch(time -> { });
        stopwatch.setElapsed(elapsed);
        return stopwatch;
    }

    private void saveSolved(int number, long elapsed) {
        MimevelPuzzle puzzle = load(number);
        // computeSolution followed by resolve_from_solution fills every cell, so the game is saved
        // as solved; the assert guards that before saving.
        puzzle.computeSolution();
        puzzle.resolve_from_solution();
        assertTrue(puzzle.isSolved());
        store.saveGame(new PuzzleKey(source, number), puzzle, clock(elapsed));
    }

    @Test
    public void savedGameComesBackWithItsValuesAndTimeUntilDeleted() {
        MimevelPuzzle puzzle = load(0);
        // Moves right along the first row to the first cell that is not a clue, so the marks go
        // into a player's cell.
        int row = 0, col = 0;
        while (puzzle.isClue(row, col))
            col++;
        ValueSet marks = new ValueSet();
        marks.add(2);
        marks.add(6);
        puzzle.setValues(row, col, puzzle.values, marks);
        PuzzleKey key = new PuzzleKey(source, 0);
        store.saveGame(key, puzzle, clock(65000));

        // A freshly loaded copy is used, so the marks and time can only have come from the store.
        MimevelPuzzle restored = load(0);
        Stopwatch stopwatch = new Stopwatch(time -> { });
        assertTrue(store.restoreGame(key, restored, stopwatch));
        assertEquals(marks, restored.getValues(row, col));
        assertTrue(restored.isRestored());
        assertEquals(65000, stopwatch.getElapsed());

        store.deleteGame(key);
        // After deletion, restoreGame reports false for the same key.
        assertFalse(store.restoreGame(key, load(0), new Stopwatch(time -> { })));
    }

    @Test
    public void statisticsAndCountsFollowTheSolvedGamesOfASource() {
        assertFalse(store.hasGames());
        saveSolved(0, 60000);
        saveSolved(1, 30000);
        // Game 2 is saved unsolved, and the assertions below expect both countGames and the
        // statistics to reflect only the two solved games.
        store.saveGame(new PuzzleKey(source, 2), load(2), clock(1000));

        assertTrue(store.hasGames());
        assertEquals(2, store.countGames());
        PuzzleStats stats = store.getStats(source);
        assertEquals(2, stats.solvedCount);
        // The total is 60000 + 30000 = 90000, and the best time is the smaller of the two, 30000.
        assertEquals(90000, stats.getTotalTime());
        assertEquals(30000, stats.bestTime);
        // Statistics are kept per source, so another variant's source has no solved games.
        assertEquals(0, store.getStats(SourceUtils.createGeneratorSourceId("standard_x_2")).solvedCount);

        // Resetting the source clears all of its saved games.
        store.resetPuzzles(source);
        assertFalse(store.hasGames());
        assertEquals(0, store.countGames());
    }
}
