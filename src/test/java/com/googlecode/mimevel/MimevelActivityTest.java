/*
 * Drives the game screen through Robolectric and checks it against solutions computed from the
 * same generator sources. Every test opens a game through open(), which sets the controller and
 * activity fields that all the helpers below read. The helpers play as a user would: taps on views
 * that must be shown, hardware keys to the board first, and touches in window coordinates on the
 * content view. Side-menu choices are answered by returning the row as the result code. Time moves
 * only through idle() and advance() on the main looper's clock; waitFor polls in real time for
 * background work. freshInstall clears the static gesture and solver state before each test.
 */
package com.googlecode.mimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.sudoku.Cell;
import app.sudoku.strategy.SetHint;

import com.caa.sudoku.R;
import com.googlecode.mimevel.db.PuzzleKey;
import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.PuzzleType;
import com.googlecode.mimevel.model.ValueSet;
import com.googlecode.mimevel.source.PuzzleDefinition;
import com.googlecode.mimevel.source.PuzzleSources;
import com.googlecode.mimevel.source.SourceUtils;
import com.pelsavia.tutorial.GameConfig;
import com.pelsavia.tutorial.SudokuStrategy;
import com.renvirio.java.RenviRio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The game screen driven as a user drives it: taps on the board and the keys, hardware keys,
 * strokes, the side menu's rows as the menu returns them, the solver panel, and the new-game and
 * resume screens that lead to it.
 */
@RunWith(RobolectricTestRunner.class)
// The game reads the wall clock; instrumented, it reads the clock that the test moves on.
@Config(qualifiers = "w360dp-h720dp", instrumentedPackages = "com.googlecode.mimevel")
public class MimevelActivityTest {
    /**
     * The test's own labels show this source holds three puzzles, numbered 0 to 2 here and shown
     * as #1/3 to #3/3.
     */
    private static final String SOURCE = SourceUtils.createGeneratorSourceId("standard_n_1");

    /**
     * Set by open() and replaced by each call; every helper reads activity, so a game must be
     * opened before any of them.
     */
    private ActivityController<MimevelActivity> controller;
    private MimevelActivity activity;

    @Before
    public void freshInstall() {
        // Clearing the gesture libraries leaves handwriting untaught, so its first use opens the
        // screen that learns the digits.
        GameConfig.gestureRatios = null;
        GameConfig.gestureLibrary1 = null;
        GameConfig.gestureLibrary2 = null;
        GameConfig.gestureLibrary3 = null;
        GameConfig.solverActive = false;
        // The first game's settings questions are answered.
        prefs().edit().putBoolean("initial_game_settings", true).commit();
    }

    // ------------------------------------------------------------------ new game, solved, statistics

    @Test
    public void newGamePlayedToTheEndShowsItsStatisticsAndTheNextNewGameSkipsIt() {
        // List position 0 and dialog item 0 pick the first variant and level, which lead to puzzle
        // 0 of SOURCE.
        Intent game = chooseNewGame(0, 0);
        assertEquals(SOURCE, game.getStringExtra(IntentExtras.PUZZLE_SOURCE_ID));
        assertEquals(0, game.getIntExtra(IntentExtras.PUZZLE_NUMBER, -1));
        open(game);
        assertEquals("#1/3", text(R.id.labelPuzzleSource));
        assertEquals(string(R.string.button_start_game), text(R.id.buttonStart));
        // The first game of all asks how to play: pencil marks, checks, then the input order,
        // each answer stored under its own question.
        prefs().edit().remove("initial_game_settings").commit();
        // With the stored answers removed, Start opens the questions dialog in place of starting
        // play.
        tap(R.id.buttonStart);
        Dialog questions = ShadowDialog.getLatestDialog();
        TextView question = questions.findViewById(R.id.tv_pregunta);
        assertEquals("Should pencil marks be updated for you when you enter a value?", question.getText().toString());
        // Answering the second option to the first two questions stores false under each, as
        // checked below.
        questions.findViewById(R.id.radioButton2).performClick();
        assertEquals("Should errors be checked automatically while you play?", question.getText().toString());
        questions.findViewById(R.id.radioButton2).performClick();
        assertEquals("Do you want to tap a cell first and then its values?", question.getText().toString());
        questions.findViewById(R.id.radioButton1).performClick();
        questions.findViewById(R.id.radioButton1).performClick();
        questions.findViewById(R.id.button_ok).performClick();
        assertFalse(questions.isShowing());
        assertFalse(prefs().getBoolean("automaintain_annotations", true));
        assertFalse(prefs().getBoolean("errors_control_automatically", true));
        assertEquals("CELL_THEN_VALUES", prefs().getString("input_method", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keypad).getVisibility());

        // Each non-clue cell gets its solution digit. The 1 s before each entry moves the timer,
        // so the statistics show a real time. nextValue(0) gives the 0-based digit that tapDigit
        // turns into its key.
        MimevelPuzzle solution = solution(SOURCE, 0);
        for (int row = 0; row < 9; row++)
            for (int col = 0; col < 9; col++)
                if (!solution.isClue(row, col)) {
                    advance(1000);
                    touchCell(row, col);
                    tapDigit(solution.getValues(row, col).nextValue(0));
                }

        assertTrue(board().isSolved());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.labelCongrats).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.keypad).getVisibility());
        // Read from the timer view because this is the only solved game, so its time is both the
        // total and the best.
        String time = ((View_Timer) activity.findViewById(R.id.viewTimer)).text;
        assertEquals("Congratulations! You solved the puzzle.\n\nStatistics of Classic, Very easy\n\n"
                + "Solved: 1 Total time: " + time + " Best time: " + time, text(R.id.labelCongrats));
        tap(R.id.buttonDismissCongrats);
        // After the statistics, Start reads Reset for the solved puzzle.
        assertEquals(string(R.string.button_reset_game), text(R.id.buttonStart));

        // The solved puzzle is passed over by the next new game of that variant and level.
        assertEquals(1, chooseNewGame(0, 0).getIntExtra(IntentExtras.PUZZLE_NUMBER, -1));
        // Squiggly X, level 3.
        assertEquals(SourceUtils.createGeneratorSourceId("squiggly_x_3"),
                chooseNewGame(8, 2).getStringExtra(IntentExtras.PUZZLE_SOURCE_ID));
    }

    // ------------------------------------------------------------------ entry

    @Test
    public void valuesAndPencilMarksByKeypadKeysAndEveryLayoutAndOrder() {
        // Every assertion below reads a.
        openGame(SOURCE, 0);
        tap(R.id.buttonStart);
        ArrayList<Position> empty = emptyCells();
        Position a = empty.get(0);

        touchCell(a.row, a.col);
        // Key index 3 is the digit 4; a second digit in the same cell makes pencil marks "45".
        tapDigit(3);
        assertEquals("4", values(a));
        tapDigit(4);
        assertEquals("45", values(a));
        tap(R.id.input_clear);
        assertEquals("", values(a));
        // A long press sets the cell to that digit alone.
        assertTrue(activity.findViewById(R.id.input_2).performLongClick());
        assertEquals("2", values(a));
        tap(R.id.input_invert);
        // Invert fills the cell with every digit it lacked: with only 2 it gets the other eight.
        assertEquals("13456789", values(a));
        key(KeyEvent.KEYCODE_7);
        // The hardware 7 removes the 7 that invert put in.
        assertEquals("1345689", values(a));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(new Position(a.row + 1, a.col), ((MimevelPuzzleView) activity.findViewById(R.id.viewPuzzle)).getMarkedPosition());
        // Back on a and cleared, so the values-then-cell pass below starts from an empty cell.
        key(KeyEvent.KEYCODE_DPAD_UP);
        tap(R.id.input_clear);

        // The other keypads and input orders, chosen in the settings that the side menu opens.
        String[][] choices = { { "INVERT", "VALUES_THEN_CELL", "_r" }, { "CLASSIC_I", "AUTOMATIC", "_i" },
                { "INVERT_I", "CELL_THEN_VALUES", "_r_i" } };
        // Each entry is a keypad layout, an input order and the suffix that layout's key ids
        // carry, as in input_6_r.
        for (int i = 0; i < choices.length; i++) {
            // Row 10 opens the settings for a result; the new values are written straight to the
            // preferences and a cancel returned, after which the game reads them again.
            sideMenu(10);
            ShadowActivity.IntentForResult settings = screenOpened(SettingsActivity.class);
            prefs().edit().putString("keypad_disposition", choices[i][0]).putString("input_method", choices[i][1]).commit();
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            idle();
            // Each layout gets its own empty cell, so a's contents are known in the
            // values-then-cell pass.
            Position cell = empty.get(i + 1);
            if (choices[i][1].equals("VALUES_THEN_CELL")) {
                // Digits first, then each tapped cell takes them.
                tap(id("input_6" + choices[i][2]));
                tap(id("input_8" + choices[i][2]));
                touchCell(cell.row, cell.col);
                touchCell(a.row, a.col);
                assertEquals("68", values(a));
                tap(id("input_8" + choices[i][2]));
                touchCell(a.row, a.col);
                assertEquals("8", values(a));
            } else {
                touchCell(cell.row, cell.col);
                tap(id("input_6" + choices[i][2]));
            }
            // The layout name is the failure message, telling which keypad broke.
            assertEquals(choices[i][0], "6", values(cell).substring(0, 1));
        }
    }

    @Test
    public void wrongValueFlaggedAndTheCheckOfTheSideMenu() {
        // Automatic checking lets a wrong digit show as an error at once.
        prefs().edit().putBoolean("errors_control_automatically", true).commit();
        openGame(SOURCE, 0);
        tap(R.id.buttonStart);
        MimevelPuzzle solution = solution(SOURCE, 0);
        Position cell = emptyCells().get(0);
        // A digit already given as a clue in the row makes a sure conflict in any empty cell of
        // that row.
        int clueOfTheRow = rowClue(cell.row);

        touchCell(cell.row, cell.col);
        tapDigit(clueOfTheRow);
        assertTrue(board().hasErrors());
        // Row 6 runs the check in the background, so its toast is waited for in real time.
        sideMenu(6);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.warn_puzzle_errors), ShadowToast.getTextOfLatestToast());

        // Tapping the same digit again takes it out, leaving room for the right one.
        tapDigit(clueOfTheRow);
        tapDigit(solution.getValues(cell.row, cell.col).nextValue(0));
        assertFalse(board().hasErrors());
        sideMenu(6);
        // With no errors the check reports the number of cells still empty.
        assertEquals(String.format(string(R.string.info_puzzle_ok_n), emptyCells().size()),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoAndRedo() {
        openGame(SOURCE, 0);
        tap(R.id.buttonStart);
        assertFalse(activity.findViewById(R.id.input_undo).isEnabled());
        Position a = emptyCells().get(0), b = emptyCells().get(1);
        // a gets 4 and b gets 6, entered one after the other.
        touchCell(a.row, a.col);
        tapDigit(3);
        touchCell(b.row, b.col);
        tapDigit(5);

        tap(R.id.input_undo);
        assertEquals("", values(b));
        assertEquals("4", values(a));
        // Redo takes the invert key's place while it can be used.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_redo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.input_invert).getVisibility());
        tap(R.id.input_undo);
        assertEquals("", values(a));
        // Undo is disabled once no step is left to undo.
        assertFalse(activity.findViewById(R.id.input_undo).isEnabled());

        // Redo replays both steps in their order and hides again when nothing is left to redo.
        tap(R.id.input_redo);
        tap(R.id.input_redo);
        assertEquals("4", values(a));
        assertEquals("6", values(b));
        assertEquals(View.GONE, activity.findViewById(R.id.input_redo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_invert).getVisibility());
    }

    // ------------------------------------------------------------------ the screen as laid out

    @Test
    public void boardIsSquareSoTheSolversFillsLieOnTheirRows() {
        openGame(SOURCE, 0);
        tap(R.id.buttonStart);
        // The solver panel fills a cell from its row times the cell's width, as a square board has it.
        View board = activity.findViewById(R.id.viewPuzzle);
        // The w360dp qualifier at Robolectric's default density gives a 360 px wide board.
        assertEquals(360, board.getWidth());
        assertEquals(board.getWidth(), board.getHeight());
    }

    @Test
    public void handwritingKeyShowsItsWordOffAndOn() {
        // With this false, the key turns handwriting on at once; without it the first tap opens
        // the learning screen, as in handwrittenDigitEntered.
        prefs().edit().putBoolean("primera_vez_handwrite_preference", false).commit();
        openGame(SOURCE, 0);
        tap(R.id.buttonStart);
        ImageButton key = (ImageButton) activity.findViewById(R.id.input_handwrite);
        Bitmap off = ((BitmapDrawable) key.getDrawable()).getBitmap();
        tap(R.id.input_handwrite);
        assertTrue(GameConfig.handwriteEnabled);
        Bitmap on = ((BitmapDrawable) key.getDrawable()).getBitmap();
        for (Bitmap image : new Bitmap[] { off, on }) {
            // The word's letters cross the shape's middle line in another colour than its fill.
            int ink = 0;
            for (int x = 0; x < image.getWidth(); x++)
                if (image.getPixel(x, image.getHeight() / 2) != image.getPixel(0, 0))
                    ink++;
            assertTrue(ink > image.getWidth() / 8);
        }
        // The corner colour tells the two states apart.
        assertNotEquals(off.getPixel(0, 0), on.getPixel(0, 0));
    }

    // ------------------------------------------------------------------ the side menu

    @Test
    public void sideMenuComputesAndEliminatesPencilMarks() {
        // Marks change only through the menu here: automatic upkeep is off and the eliminate row
        // is on.
        prefs().edit().putBoolean("automaintain_annotations", false).putBoolean("enable_eliminate_values", true).commit();
        openGame(SOURCE, 0);
        tap(R.id.buttonStart);
        ArrayList<Position> empty = emptyCells();
        // Row 11 computes the marks; the 300 ms lets the posted work reach the board.
        sideMenu(11);
        advance(300);
        MimevelPuzzle solution = solution(SOURCE, 0);
        for (Position p : empty)
            assertTrue(board().getValues(p.row, p.col).contains(solution.getValues(p.row, p.col).nextValue(0)));

        // A value placed leaves its digit in the marks of its row until the menu removes it.
        Position cell = empty.get(0);
        int digit = solution.getValues(cell.row, cell.col).nextValue(0);
        touchCell(cell.row, cell.col);
        // Clearing first leaves the cell with the single placed digit, so it no longer counts
        // among the row's marks.
        tap(R.id.input_clear);
        tapDigit(digit);
        // rowMarks holds 1-based digits, hence digit + 1.
        assertTrue(rowMarks(cell.row).contains(String.valueOf(digit + 1)));
        // Row 5 removes the marks that placed values rule out; the extras show the row was offered
        // and enabled.
        Intent menu = sideMenu(5);
        assertTrue(menu.getBooleanExtra("eliminatevaluesvisible", false));
        assertTrue(menu.getBooleanExtra("eliminatevaluesenabled", false));
        advance(300);
        assertFalse(rowMarks(cell.row).contains(String.valueOf(digit + 1)));
    }

    @Test
    public void sideMenuPausesResetsAndOpensSettingsAndHandwriting() {
        openGame(SOURCE, 0);
        tap(R.id.buttonStart);
        Position cell = emptyCells().get(0);
        touchCell(cell.row, cell.col);
        // Index 0 enters the digit 1, and 5 s pass so the reset has both an entry and a time to
        // clear.
        tapDigit(0);
        advance(5000);

        // Row 7 pauses: the keypad hides and Start reads Resume. The same row from the top button,
        // whose intent now says paused, resumes.
        Intent menu = sideMenu(7);
        assertTrue(menu.getBooleanExtra("checkpuzzle", false));
        assertFalse(menu.getBooleanExtra("ispaused", true));
        assertEquals(string(R.string.button_resume_game), text(R.id.buttonStart));
        assertEquals(View.GONE, activity.findViewById(R.id.keypad).getVisibility());
        assertTrue(sideMenuFromTheTop(7).getBooleanExtra("ispaused", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keypad).getVisibility());

        // Reset asks first, then clears the entries and the clock.
        sideMenu(8);
        // The positive button confirms the reset.
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", values(cell));
        assertEquals(string(R.string.button_start_game), text(R.id.buttonStart));

        // Reset all, offered before play, forgets the source's games and goes to its first puzzle.
        tap(R.id.buttonNext);
        tap(R.id.buttonStart);
        touchCell(emptyCells().get(0).row, emptyCells().get(0).col);
        tapDigit(0);
        sideMenu(7);
        assertTrue(sideMenuFromTheTop(9).getBooleanExtra("resetallpuzzles", false));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("#1/3", text(R.id.labelPuzzleSource));
        // A new store is opened to read what the reset left.
        assertTrue(new PuzzleStore(RuntimeEnvironment.getApplication()).getUnsolvedGames().isEmpty());

        tap(R.id.buttonStart);
        // Row 12 opens the screen that learns handwritten digits, with the game's request code.
        sideMenu(12);
        ShadowActivity.IntentForResult handwriting = screenOpened(SetHandWriteActivity.class);
        assertEquals(MimevelActivity.REQUEST_SET_HANDWRITE, handwriting.requestCode);
        // Back without the nine digits taught: handwriting stays off.
        shadowOf(activity).receiveResult(handwriting.intent, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.handwrite_bad_setted), ShadowToast.getTextOfLatestToast());
        assertFalse(GameConfig.handwriteEnabled);
    }

    // ------------------------------------------------------------------ the solver panel

    @Test
    public void solverPanelStepsAndAppliesASingleAndLinksItsTutorialPage() {
        openGame(SOURCE, 0);
        tap(R.id.buttonStart);
        int emptyBefore = emptyCells().size();
        // The solver key opens the panel at the first page of the next hint.
        tap(R.id.input_solver);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_solver_layout).getVisibility());
        String title = text(R.id.tv_solver_title);
        String firstPage = text(R.id.tv_solver_text);
        // The tutorial page the link should open depends on the hint found: 3 for Full House, 7
        // for a naked single, otherwise 4.
        int page = title.equals("Full House") ? 3 : title.equals(string(R.string.naked_single_title)) ? 7 : 4;

        assertEquals(string(R.string.next), text(R.id.button_solver_ok));
        tap(R.id.button_solver_ok);
        assertEquals(string(R.string.previous), text(R.id.button_solver_anterior));
        // On the first page the left button reads Discard, and stepping back returns the first
        // page's text.
        tap(R.id.button_solver_anterior);
        assertEquals(firstPage, text(R.id.tv_solver_text));
        assertEquals(string(R.string.discard), text(R.id.button_solver_anterior));
        // Counts the pages from the first until the right button reads Apply.
        int pages = 1;
        while (!text(R.id.button_solver_ok).equals(string(R.string.apply))) {
            tap(R.id.button_solver_ok);
            pages++;
        }
        assertTrue(pages >= 3);
        tap(R.id.button_solver_ok);
        // Apply fills one cell; the 600 ms lets the panel close.
        advance(600);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_solver_layout).getVisibility());
        assertEquals(emptyBefore - 1, emptyCells().size());
        assertFalse(board().hasErrors());

        tap(R.id.input_solver);
        String next = text(R.id.tv_solver_title);
        // The next hint may be of another kind, so its page is worked out again.
        page = next.equals("Full House") ? 3 : next.equals(string(R.string.naked_single_title)) ? 7 : 4;
        tap(R.id.button_solver_link);
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(SudokuStrategy.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(page, tutorial.getIntExtra("PAGE_TUTO", -1));
        // The panel stays open across the visit to the tutorial.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_solver_layout).getVisibility());
        // The back key closes the open panel.
        key(KeyEvent.KEYCODE_BACK);
        advance(600);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_solver_layout).getVisibility());
    }

    @Test
    public void aPracticeOpenedFromTheTutorialLinkHandsTheSolverBack() {
        // A squiggly game, so its type and position grid differ from the practice's.
        openGame(SourceUtils.createGeneratorSourceId("squiggly_n_1"), 0);
        tap(R.id.buttonStart);
        tap(R.id.input_solver);
        tap(R.id.button_solver_link);
        // The game is paused as when the tutorial covers it.
        controller.pause();
        // The tutorial's practice button starts the practice of its page, with its own panel closed.
        Robolectric.buildActivity(MimevelActivityPracticeTechnique.class, new Intent()
                .putExtra(IntentExtras.PUZZLE_VARIANT, 3).putExtra(IntentExtras.START_PLAYING, true)
                .putExtra(IntentExtras.PUZZLE_SOURCE_ID, SourceUtils.forTutorial(3))).setup();
        // The practice runs with its own type in the shared GameConfig and the solver flag off.
        assertFalse(GameConfig.solverActive);
        assertEquals(PuzzleType.STANDARD, GameConfig.puzzleType);

        // Resuming the game brings back its squiggly type and position grid, with its panel
        // closed.
        controller.resume();
        advance(600);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_solver_layout).getVisibility());
        assertEquals(PuzzleType.SQUIGGLY, GameConfig.puzzleType);
        assertNotNull(GameConfig.positionGrid);
    }

    @Test
    public void solverPanelAppliesANakedPairToTheMarksOfAnImportedPuzzle() throws IOException {
        // The file's name sets its variant and level; the store imports it here, not at a menu
        // start.
        importPuzzle(".29..3..1..4.........97..483956...8.4.1.2..3..7.....1..4.1..86.91....4...5....1.3");
        NewGameActivity chooser = Robolectric.buildActivity(NewGameActivity.class).setup().get();
        ListView list = chooser.getListView();
        // The import folder adds a 15th row, at position 14, after the built-in ones.
        assertEquals(15, list.getCount());
        assertEquals("Imported Puzzles", list.getAdapter().getItem(14));
        list.performItemClick(null, 14, 14);
        Intent game = shadowOf(chooser).getNextStartedActivity();
        assertTrue(SourceUtils.isDbFolder(game.getStringExtra(IntentExtras.PUZZLE_SOURCE_ID)));
        open(game);
        assertEquals("Imported Puzzles #1/1", text(R.id.labelPuzzleSource));
        tap(R.id.buttonStart);
        sideMenu(11);
        advance(300);

        tap(R.id.input_solver);
        // After row 11 computed the marks, the first hint of this puzzle is a naked pair.
        assertEquals("Naked Pair", text(R.id.tv_solver_title));
        while (!text(R.id.button_solver_ok).equals(string(R.string.apply)))
            tap(R.id.button_solver_ok);
        // Before Apply, r3c1 (row index 2, column 0) still holds 1, 5 and 6.
        assertEquals("156", values(new Position(2, 0)));
        tap(R.id.button_solver_ok);
        advance(600);
        // r3c2 and r3c3 hold 3 and 6 in row 3 and in box 1, which both hold r3c1: its 6 goes once.
        assertEquals("15", values(new Position(2, 0)));
        assertEquals("36", values(new Position(2, 1)));
    }

    @Test
    public void solverPanelAppliesAForcingChainByRemovingTheDigitItDisproves() throws IOException {
        // Imported, started, and its marks computed as in the last test.
        playImported("..9483.7.....613....69..5......17.8..6.......872......24...5...9.....4.2......1.3");
        tap(R.id.input_solver);
        // Applies hints until a forcing chain is the next one, failing after 40 rounds so a puzzle
        // without one cannot loop forever.
        for (int n = 0; !text(R.id.tv_solver_title).equals(string(R.string.forcing_chain_title)); n++) {
            assertTrue(n < 40);
            applyHint();
            tap(R.id.input_solver);
        }
        // Its first chain once proved r4c1 = 3, and Apply took that 3 out of the cell.
        Map<Cell, BitSet> announced = ((SetHint) GameConfig.currentHint).getRemovablePotentials(0);
        applyHint();
        // Every announced digit must be gone from its cell after Apply.
        for (Map.Entry<Cell, BitSet> removed : announced.entrySet()) {
            String left = values(new Position(removed.getKey().getRow(), removed.getKey().getColumn()));
            removed.getValue().stream().forEach(d -> assertFalse(left.contains(String.valueOf(d))));
        }
        assertNull(board().getAll_needAnyCellAnotations());
    }

    // ------------------------------------------------------------------ saving and resuming

    @Test
    public void leftGameSavedEvery30sAndOnPauseThenResumedWithItsValuesAndTime() {
        // Puzzle number 1 is shown as #2.
        openGame(SOURCE, 1);
        tap(R.id.buttonStart);
        ArrayList<Position> empty = emptyCells();
        MimevelPuzzle solution = solution(SOURCE, 1);
        enter(empty.get(0), solution);
        // The entry made after 31 s saves the game with both values; 4 s later the third entry is
        // not saved yet, and leaving the screen saves all three.
        advance(31000);
        enter(empty.get(1), solution);
        assertEquals(2, filledInTheStore(1, empty));
        advance(4000);
        enter(empty.get(2), solution);
        assertEquals(2, filledInTheStore(1, empty));
        controller.pause().stop().destroy();
        assertEquals(3, filledInTheStore(1, empty));

        // The resume screen lists the one unsolved game saved above.
        ActivityController<ResumeGameActivity> resume = Robolectric.buildActivity(ResumeGameActivity.class).setup();
        ListView list = resume.get().getListView();
        assertEquals(1, list.getCount());
        assertEquals("Classic Very easy #2", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        open(shadowOf(resume.get()).getNextStartedActivity());
        assertEquals("#2/3", text(R.id.labelPuzzleSource));
        assertEquals(string(R.string.button_resume_game), text(R.id.buttonStart));
        // 31 s and 4 s of play give 0:35, restored from the store.
        assertEquals("0:35", ((View_Timer) activity.findViewById(R.id.viewTimer)).text);
        for (int i = 0; i < 3; i++)
            assertEquals(solution.getValues(empty.get(i).row, empty.get(i).col).nextValue(0) + 1 + "", values(empty.get(i)));
        tap(R.id.buttonStart);
        // Once Start resumes, 2.5 s later the timer reads 0:37.
        advance(2500);
        assertEquals("0:37", ((View_Timer) activity.findViewById(R.id.viewTimer)).text);
    }

    @Test
    public void backAndNextBrowseTheSourceWhileNotPlaying() {
        openGame(SOURCE, 0);
        tap(R.id.buttonNext);
        assertEquals("#2/3", text(R.id.labelPuzzleSource));
        // Back from #1 wraps to #3, and Next from #3 wraps to #1.
        tap(R.id.buttonBack);
        tap(R.id.buttonBack);
        assertEquals("#3/3", text(R.id.labelPuzzleSource));
        tap(R.id.buttonNext);
        assertEquals("#1/3", text(R.id.labelPuzzleSource));
        tap(R.id.buttonStart);
        // Browsing is hidden once play starts.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonNext).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonBack).getVisibility());
    }

    @Test
    public void rateScreenEveryEleventhStart() {
        openGame(SOURCE, 0);
        int prompts = 0;
        ArrayList<Integer> asked = new ArrayList<Integer>();
        // Each start pops every activity it opened, then row 7 pauses so Start can be pressed
        // again.
        for (int start = 1; start <= 13; start++) {
            tap(R.id.buttonStart);
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null)
                if (next.getComponent().getClassName().equals(RenviRio.class.getName()))
                    asked.add(start);
            sideMenu(7);
        }
        // The rate screen came at starts 2 and 13, eleven starts apart.
        assertEquals("[2, 13]", asked.toString());
    }

    // ------------------------------------------------------------------ handwriting

    @Test
    public void handwrittenDigitEntered() {
        openGame(SOURCE, 0);
        tap(R.id.buttonStart);
        // The first tap on the handwriting key opens the screen that learns the user's digits.
        tap(R.id.input_handwrite);
        ShadowActivity.IntentForResult setup = screenOpened(SetHandWriteActivity.class);
        // Nine digit shapes are taught straight into the first library, as the learning screen
        // would store them.
        for (int digit = 1; digit <= 9; digit++)
            GameConfig.gestureLibrary1.addGesture(String.valueOf(digit), SetHandWriteActivityTest.gesture(SetHandWriteActivityTest.SHAPES[digit - 1], new RectF(0, 0, 100, 100)));
        // The test shows that result code 8 turns handwriting on.
        shadowOf(activity).receiveResult(setup.intent, 8, null);
        idle();
        assertTrue(GameConfig.handwriteEnabled);

        // The 5 starts at its top right corner, in the cell.
        Position cell = null;
        // Takes the first empty cell with column at least 2 and row at most 6, so the box fits on
        // the board: it reaches 1.8 cells left of the centre and 1.55 cells below it.
        for (Position p : emptyCells())
            if (cell == null && p.col >= 2 && p.row <= 6)
                cell = p;
        MimevelPuzzleView view = (MimevelPuzzleView) activity.findViewById(R.id.viewPuzzle);
        PointF center = view.getCellCenter(cell);
        float size = view.getHeight() / 9f;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The box's right edge is the cell centre and its top lies a quarter cell above it, so its
        // top right corner is inside the cell; with 40 px cells it spans 72 px wide and 72 px
        // high.
        RectF box = new RectF(at[0] + center.x - 1.8f * size, at[1] + center.y - size / 4, at[0] + center.x,
                at[1] + center.y + 1.55f * size);
        stroke(SetHandWriteActivityTest.points(SetHandWriteActivityTest.SHAPES[4], box));
        assertEquals("5", values(cell));
    }

    // ------------------------------------------------------------------ the user's moves

    private Intent chooseNewGame(int variant, int level) {
        // The list position picks the variant and the dialog item the level; the chooser finishes
        // once a level is picked.
        NewGameActivity chooser = Robolectric.buildActivity(NewGameActivity.class).setup().get();
        chooser.getListView().performItemClick(null, variant, variant);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(level);
        assertTrue(chooser.isFinishing());
        return shadowOf(chooser).getNextStartedActivity();
    }

    private void openGame(String sourceId, int number) {
        open(new Intent(RuntimeEnvironment.getApplication(), MimevelActivity.class)
                .putExtra(IntentExtras.PUZZLE_SOURCE_ID, sourceId).putExtra(IntentExtras.PUZZLE_NUMBER, number));
    }

    private void open(Intent intent) {
        assertEquals(MimevelActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the game through create and resume; the idle that follows runs what it
        // posted.
        controller = Robolectric.buildActivity(MimevelActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** Opens the side menu from the keypad and taps the row that returns this code. */
    private Intent sideMenu(int row) {
        // Only the current layout's menu key is shown, so the one that is shown gets tapped.
        for (String layout : new String[] { "", "_r", "_i", "_r_i" })
            if (activity.findViewById(id("input_menu" + layout)).isShown())
                tap(id("input_menu" + layout));
        return menuReturns(row);
    }

    /** The same from the button above the board, there before play. */
    private Intent sideMenuFromTheTop(int row) {
        tap(R.id.buttonMenuSudokuSearch);
        return menuReturns(row);
    }

    private Intent menuReturns(int row) {
        // The side menu is started for a result; returning the row as the result code is how it
        // reports the choice.
        ShadowActivity.IntentForResult menu = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SideMenuActivity.class.getName(), menu.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(menu.intent, row, null);
        idle();
        return menu.intent;
    }

    /** The screen that the game started for a result, and its request code. */
    private ShadowActivity.IntentForResult screenOpened(Class<?> screen) {
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        return opened;
    }

    private void tap(int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // Hidden views fail here, so a test cannot tap a key the user could not see.
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    private void tapDigit(int index) {
        // Index 0 to 8 maps to the keys input_1 to input_9 of the default layout.
        tap(id("input_" + (index + 1)));
    }

    private void enter(Position cell, MimevelPuzzle solution) {
        touchCell(cell.row, cell.col);
        tapDigit(solution.getValues(cell.row, cell.col).nextValue(0));
    }

    private void key(int keyCode) {
        View board = activity.findViewById(R.id.viewPuzzle);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        // The board gets the key first; keys it does not take go to the activity, as unhandled
        // keys would.
        if (!board.dispatchKeyEvent(down))
            activity.onKeyDown(keyCode, down);
        idle();
    }

    /** A finger down and up on the cell, on the overlay that takes every touch. */
    private void touchCell(int row, int col) {
        MimevelPuzzleView view = (MimevelPuzzleView) activity.findViewById(R.id.viewPuzzle);
        PointF center = view.getCellCenter(new Position(row, col));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Two points at the cell centre make one finger down and up there.
        stroke(new float[] { at[0] + center.x, at[1] + center.y, at[0] + center.x, at[1] + center.y });
    }

    /** Touch events in window coordinates on the content, where the fingertip overlay lies on top. */
    private void stroke(float[] xy) {
        View content = activity.findViewById(android.R.id.content);
        int[] origin = new int[2];
        content.getLocationInWindow(origin);
        long down = SystemClock.uptimeMillis();
        // Two points give DOWN then UP, and more add MOVE events between them. All events share
        // one down time, with each point 10 ms after the last.
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The window coordinates are turned into the content view's own by taking away its
            // origin.
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, xy[2 * i] - origin[0], xy[2 * i + 1] - origin[1], 0);
            content.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    private void importPuzzle(String line) throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "import");
        folder.mkdirs();
        // The file name carries a level, which the import needs to take a file in.
        FileWriter writer = new FileWriter(new File(folder, "standard_n_3.txt"));
        writer.write(line + "\n");
        writer.close();
        PuzzleStore store = new PuzzleStore(RuntimeEnvironment.getApplication());
        store.importPuzzles(prefs());
        store.close();
    }

    /** The puzzle from the import folder, chosen from the new-game list, started, its pencil marks computed. */
    private void playImported(String line) throws IOException {
        importPuzzle(line);
        NewGameActivity chooser = Robolectric.buildActivity(NewGameActivity.class).setup().get();
        // Position 14 is the Imported Puzzles row.
        chooser.getListView().performItemClick(null, 14, 14);
        open(shadowOf(chooser).getNextStartedActivity());
        tap(R.id.buttonStart);
        // Row 11 computes the marks so the solver has candidates to work on.
        sideMenu(11);
        advance(300);
    }

    /** Steps the open solver panel to its last page and presses Apply. */
    private void applyHint() {
        while (!text(R.id.button_solver_ok).equals(string(R.string.apply)))
            tap(R.id.button_solver_ok);
        tap(R.id.button_solver_ok);
        advance(600);
    }

    // ------------------------------------------------------------------ reading the screen

    private MimevelPuzzle board() {
        return ((MimevelPuzzleView) activity.findViewById(R.id.viewPuzzle)).getPuzzle();
    }

    /** The digits of a cell, 1-based, in order. */
    private String values(Position cell) {
        // The set holds 0-based digits: {3, 4} reads as "45".
        ValueSet values = board().getValues(cell.row, cell.col);
        String digits = "";
        for (int d = 0; d < 9; d++)
            if (values.contains(d))
                digits += d + 1;
        return digits;
    }

    private String rowMarks(int row) {
        String marks = "";
        for (int col = 0; col < 9; col++)
            if (board().getValues(row, col).size() > 1)
                marks += values(new Position(row, col));
        return marks;
    }

    private int rowClue(int row) {
        // The loop stops only at a clue, so the row must hold one.
        for (int col = 0; ; col++)
            if (board().isClue(row, col))
                return board().getValues(row, col).nextValue(0);
    }

    private ArrayList<Position> emptyCells() {
        ArrayList<Position> empty = new ArrayList<Position>();
        for (int row = 0; row < 9; row++)
            for (int col = 0; col < 9; col++)
                if (board().getValues(row, col).isEmpty())
                    empty.add(new Position(row, col));
        return empty;
    }

    /** How many of the cells hold a value in the game that the store keeps. */
    private int filledInTheStore(int number, ArrayList<Position> cells) {
        // The puzzle is loaded fresh from its source and the store's saved state restored into it,
        // so only saved entries show.
        MimevelPuzzle saved = load(SOURCE, number);
        PuzzleStore store = new PuzzleStore(RuntimeEnvironment.getApplication());
        store.restoreGame(new PuzzleKey(SOURCE, number), saved, new Stopwatch(t -> { }));
        store.close();
        int filled = 0;
        for (Position p : cells)
            if (saved.getValues(p.row, p.col).size() == 1)
                filled++;
        return filled;
    }

    private static MimevelPuzzle load(String sourceId, int number) {
        PuzzleDefinition definition = PuzzleSources.open(RuntimeEnvironment.getApplication(), sourceId).load(number);
        return new MimevelPuzzle(null, definition.getPuzzle(), definition.getDifficulty());
    }

    private static MimevelPuzzle solution(String sourceId, int number) {
        MimevelPuzzle puzzle = load(sourceId, number);
        puzzle.computeSolution();
        // After this every cell holds its solution digit alone, read through nextValue(0).
        puzzle.resolve_from_solution();
        return puzzle;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private int id(String name) {
        // Looks up keys by name, for the layout suffixes and digit numbers built at run time.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long millis) {
        // Runs what falls due on the main looper within the given time and moves its clock on by
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the background task finish and its result reach the screen. */
    private static void waitFor(BooleanSupplier done) {
        // Allows 20 s of real time, sleeping 20 ms between idles so the background thread can make
        // progress.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("the screen did not move on", System.nanoTime() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
