/*
 * Drives the technique-practice activity under Robolectric, as a user would, and checks the board,
 * the solver panel, the keypad and the saved settings after each move. Each test calls open first:
 * it builds a fresh activity from tutorial intent extras and stores it in the shared activity
 * field that every helper reads. Moves go through tap, touch and stroke, which dispatch clicks or
 * touch events and then call settle, so that animations and posted work are done before the next
 * assertion. The static GameConfig fields and the default shared preferences persist between
 * tests, so freshState resets the fields before each test.
 */
package com.googlecode.mimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import app.sudoku.strategy.Hint;

import com.caa.sudoku.R;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.ValueSet;
import com.googlecode.mimevel.source.SourceUtils;
import com.pelsavia.tutorial.GameConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The practice of one technique, started as the strategy tutorial starts it, driven as a user
 * would: keypad and panel buttons, touches on the board through the fingertip view over it, and
 * strokes on the gesture overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /** Page 3, grid 1: row 1 starts "2.7", so r1c2 is empty and a 2 there repeats the clue. */
    private static final Position EMPTY = new Position(0, 1);
    /**
     * Cell r1c1, which holds the clue 2 that a 2 in EMPTY would repeat.
     */
    private static final Position CLUE = new Position(0, 0);

    /**
     * Set by open and read by every helper, so a test that calls a helper before open fails on a
     * null activity.
     */
    private MimevelActivityPracticeTechnique activity;

    @Before
    public void freshState() {
        // GameConfig is static: each test starts as a new install would.
        GameConfig.solverActive = false;
        GameConfig.currentHint = null;
        GameConfig.neededMarks = null;
        GameConfig.trivialSolution = null;
        GameConfig.wrongMarks = null;
        // Nulled so gestures saved by one test's handwriting setup are not carried into the next
        // test.
        GameConfig.gestureRatios = null;
        GameConfig.gestureLibrary1 = null;
        GameConfig.gestureLibrary2 = null;
        GameConfig.gestureLibrary3 = null;
        // As the main menu sets it from its default setting.
        GameConfig.animationEnabled = true;
    }

    /**
     * For each case, the title, the number of pages against the hint's step count, previous and
     * next, and what apply leaves on the board and on screen.
     */
    @Test
    public void solverPanelStepsThroughThePagesTechniqueAndAppliesIt() {
        // A single, a pointing, a wing, a unique rectangle and a chain: page, grid, title.
        int[][] cases = { { 4, 0, R.string.hidden_single_title }, { 10, 0, R.string.pointing_title },
                { 14, 0, R.string.xywing_title }, { 19, 0, R.string.unique_rectangle_type2_title },
                { 23, 2, R.string.forcing_chain_title } };
        for (int[] c : cases) {
            // Each case gets a new activity, so no panel or board state from the previous case
            // remains.
            open(c[0], c[1]);
            MimevelPuzzle puzzle = puzzle();
            tap(R.id.input_solver);
            assertEquals(activity.getString(c[2]), text(R.id.tv_solver_title));
            // Kept before apply so its cell and value can still be checked after the board
            // changes.
            Hint hint = GameConfig.currentHint;
            // The cells that lack an annotation before apply; the set after apply must be a
            // subset, so apply only removes candidates.
            List<Position> lacking = orEmpty(puzzle.getAll_needAnyCellAnotations());

            List<String> pages = new ArrayList<>();
            pages.add(text(R.id.tv_solver_text));
            // The ok button reads next until the last page, where it reads apply and the loop
            // stops.
            while (text(R.id.button_solver_ok).equals(activity.getString(R.string.next))) {
                tap(R.id.button_solver_ok);
                assertEquals(activity.getString(R.string.previous), text(R.id.button_solver_anterior));
                pages.add(text(R.id.tv_solver_text));
            }
            // One text per step, so a hint of three steps gives three pages.
            assertEquals(hint.getStepCount(), pages.size());
            assertNotEquals(pages.get(0), pages.get(pages.size() - 1));
            // Previous goes back a page and turns apply into next again.
            tap(R.id.button_solver_anterior);
            assertEquals(pages.get(pages.size() - 2), text(R.id.tv_solver_text));
            assertEquals(activity.getString(R.string.next), text(R.id.button_solver_ok));
            // This tap returns to the last page, where the button reads apply again.
            tap(R.id.button_solver_ok);

            String before = puzzle.stringRepresentation();
            // The second tap on the last page applies the hint.
            tap(R.id.button_solver_ok);
            assertNotEquals(before, puzzle.stringRepresentation());
            // Only candidates off the solution go, and a single places its value.
            assertTrue(lacking.containsAll(orEmpty(puzzle.getAll_needAnyCellAnotations())));
            // The ValueSet index is the digit minus one, so a hint value of 5 is checked as
            // digits(4).
            if (hint.getCell() != null)
                assertEquals(digits(hint.getValue() - 1),
                        puzzle.getValues(hint.getCell().getRow(), hint.getCell().getColumn()));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.labelCongrats).getVisibility());
            assertEquals(activity.getString(R.string.completed_technique), text(R.id.labelCongrats));
            assertEquals(View.GONE, activity.findViewById(R.id.keypad).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.fl_solver_layout).getVisibility());
        }
    }

    /**
     * Completes page 3, grid 1, restarts it from the congratulations screen, completes it again,
     * and then leaves through the tutorial button.
     */
    @Test
    public void backToPracticesRestartsAndBackToTutorialLeaves() {
        open(3, 1);
        String start = puzzle().stringRepresentation();
        assertEquals(activity.getString(R.string.full_house_title), solveWithThePanel());
        assertEquals(activity.getString(R.string.back_to_practices), text(R.id.buttonDismissCongrats));

        // Dismissing restores the starting board and shows the start button again, with the keypad
        // hidden.
        tap(R.id.buttonDismissCongrats);
        assertEquals(start, puzzle().stringRepresentation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonStart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.keypad).getVisibility());
        tap(R.id.buttonStart);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keypad).getVisibility());
        // The restarted practice can be completed again.
        assertEquals(activity.getString(R.string.full_house_title), solveWithThePanel());

        // After the second completion the menu button reads back_to_tutorial; dismissing and
        // tapping it finishes the activity.
        assertEquals(activity.getString(R.string.back_to_tutorial), text(R.id.buttonMenuSudokuSearch));
        tap(R.id.buttonDismissCongrats);
        tap(R.id.buttonMenuSudokuSearch);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachInputOrderOnEachKeypadLayout() {
        // Layouts and orders are paired by index, and CELL_THEN_VALUES appears twice, so it is
        // tried on two layouts.
        String[] layouts = { "CLASSIC", "INVERT", "CLASSIC_I", "INVERT_I" };
        String[] orders = { "CELL_THEN_VALUES", "VALUES_THEN_CELL", "AUTOMATIC", "CELL_THEN_VALUES" };
        // Each layout has its own id for the 2 key, in the same order as the layouts.
        int[] twoKeys = { R.id.input_2, R.id.input_2_r, R.id.input_2_i, R.id.input_2_r_i };
        for (int i = 0; i < layouts.length; i++) {
            // Written with commit before open, so the new activity starts with this layout and
            // input order.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("keypad_disposition", layouts[i]).putString("input_method", orders[i]).commit();
            open(3, 1);
            String start = puzzle().stringRepresentation();
            if (orders[i].equals("CELL_THEN_VALUES")) {
                // An empty cell tapped with no digit changes nothing; the digit then goes to it.
                touch(EMPTY);
                assertEquals(start, puzzle().stringRepresentation());
                tap(twoKeys[i]);
                assertEquals(digits(1), puzzle().getValues(EMPTY.row, EMPTY.col));
                // The clue is selected and then given a 2, which must leave it unchanged.
                touch(CLUE);
                tap(twoKeys[i]);
            } else {
                // With no cell marked the digit comes first, then each cell it goes to.
                if (orders[i].equals("VALUES_THEN_CELL")) {
                    touch(EMPTY);
                    assertEquals(start, puzzle().stringRepresentation());
                }
                tap(twoKeys[i]);
                assertEquals(start, puzzle().stringRepresentation());
                touch(EMPTY);
                assertEquals(digits(1), puzzle().getValues(EMPTY.row, EMPTY.col));
                // The 2 picked earlier is applied to the clue as well.
                touch(CLUE);
            }
            // A digit on a clue changes nothing.
            assertEquals(digits(1), puzzle().getValues(CLUE.row, CLUE.col));
            // Only the empty cell changes: a start string that begins "2.7" must now begin "227".
            assertEquals(start.replaceFirst("^2\\.", "22"), puzzle().stringRepresentation());
        }
    }

    /**
     * The first start after a completion shows the questions dialog; one answer for each question
     * is stored in the preferences.
     */
    @Test
    public void firstStartAsksTheFirstGameQuestionsAndStoresEachAnswer() {
        open(3, 1);
        solveWithThePanel();
        tap(R.id.buttonDismissCongrats);
        tap(R.id.buttonStart);
        Dialog questions = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pref_init_settings_0),
                ((TextView) questions.findViewById(R.id.tv_pregunta)).getText().toString());
        // Four clicks on the second radio button, one for each question in turn, before ok.
        for (int answer = 0; answer < 4; answer++)
            questions.findViewById(R.id.radioButton2).performClick();
        questions.findViewById(R.id.button_ok).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The defaults passed to getBoolean are true, so a false value shows that the answer was
        // written.
        assertFalse(prefs.getBoolean("automaintain_annotations", true));
        assertFalse(prefs.getBoolean("errors_control_automatically", true));
        assertEquals("VALUES_THEN_CELL", prefs.getString("input_method", null));
    }

    /**
     * Five entries (2, 5, invert, long press 7, clear) are undone and then redone past both ends
     * of the history.
     */
    @Test
    public void keypadKeysAndUndoRedoStepThroughTheEntries() {
        open(3, 1);
        touch(EMPTY);
        tap(R.id.input_2);
        // Keys 2 and 5 add indexes 1 and 4 to the cell.
        tap(R.id.input_5);
        assertEquals(digits(1, 4), puzzle().getValues(EMPTY.row, EMPTY.col));
        tap(R.id.input_invert);
        // Invert gives the complement of {1, 4}: the seven other indexes, that is the digits 1, 3,
        // 4, 6, 7, 8 and 9.
        assertEquals(digits(0, 2, 3, 5, 6, 7, 8), puzzle().getValues(EMPTY.row, EMPTY.col));
        // A long press puts the digit alone; the clear key empties the cell.
        activity.findViewById(R.id.input_7).performLongClick();
        settle();
        assertEquals(digits(6), puzzle().getValues(EMPTY.row, EMPTY.col));
        tap(R.id.input_clear);
        assertEquals(digits(), puzzle().getValues(EMPTY.row, EMPTY.col));
        // Nothing has been undone yet, so there is nothing to redo.
        assertEquals(View.GONE, activity.findViewById(R.id.input_redo).getVisibility());

        tap(R.id.input_undo);
        assertEquals(digits(6), puzzle().getValues(EMPTY.row, EMPTY.col));
        // Redo takes the invert key's place while there is something to redo.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_redo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.input_invert).getVisibility());
        // With the first undo, this makes six undos against five entries, so the cell ends empty
        // and undo is disabled.
        for (int i = 0; i < 5; i++)
            tap(R.id.input_undo);
        assertEquals(digits(), puzzle().getValues(EMPTY.row, EMPTY.col));
        assertFalse(activity.findViewById(R.id.input_undo).isEnabled());

        tap(R.id.input_redo);
        // Two redos replay 2 and 5, giving back {1, 4}.
        tap(R.id.input_redo);
        assertEquals(digits(1, 4), puzzle().getValues(EMPTY.row, EMPTY.col));
        // Four more redos replay invert, long press and clear, with one to spare, so the cell is
        // empty and redo is hidden.
        for (int i = 0; i < 4; i++)
            tap(R.id.input_redo);
        assertEquals(digits(), puzzle().getValues(EMPTY.row, EMPTY.col));
        assertEquals(View.GONE, activity.findViewById(R.id.input_redo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_invert).getVisibility());
    }

    /**
     * A 2 in EMPTY repeats the clue at CLUE, so the solver reports a duplicate instead of the
     * technique.
     */
    @Test
    public void wrongValueIsShownByTheSolverAndClearedByApply() {
        open(3, 1);
        touch(EMPTY);
        tap(R.id.input_2);
        tap(R.id.input_solver);
        assertEquals(activity.getString(R.string.duplicity_error_title), text(R.id.tv_solver_title));
        // Back closes the panel and leaves the board as it is.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_solver_layout).getVisibility());
        assertEquals(digits(1), puzzle().getValues(EMPTY.row, EMPTY.col));

        tap(R.id.input_solver);
        // Applying the duplicate report removes the wrong value.
        tap(R.id.button_solver_ok);
        assertEquals(digits(), puzzle().getValues(EMPTY.row, EMPTY.col));
        // The practice goes on: its technique is still to be applied.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keypad).getVisibility());
        assertEquals(activity.getString(R.string.full_house_title), solveWithThePanel());
    }

    /**
     * Stores handwritten digits through the setup activity, then checks that a stroke starting in
     * EMPTY enters a 2 there.
     */
    @Test
    public void handwrittenDigitGoesToTheCellItStartsIn() {
        open(3, 1);
        // The first use sends the user to the handwriting setup, and handwriting is on only once
        // it holds all nine digits.
        tap(R.id.input_handwrite);
        Intent setup = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SetHandWriteActivity.class.getName(), setup.getComponent().getClassName());
        // The first setup returns with no gestures saved, so the handwriting preference stays off.
        shadowOf(activity).receiveResult(setup, 8, null);
        settle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("handwrite_preference", false));

        tap(R.id.input_handwrite);
        setup = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The library is filled before the result is delivered, so on return the activity finds
        // all nine digits saved.
        for (int digit = 1; digit <= 9; digit++)
            GameConfig.gestureLibrary1.addGesture(String.valueOf(digit),
                    SetHandWriteActivityTest.gesture(SetHandWriteActivityTest.SHAPES[digit - 1], new RectF(0, 0, 300, 120)));
        shadowOf(activity).receiveResult(setup, 8, null);
        settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("handwrite_preference", false));

        // A 2 two cells wide, shaped as the saved ones, starting in the empty cell.
        float cell = activity.findViewById(R.id.viewPuzzle).getHeight() / 9;
        PointF at = windowPoint(EMPTY);
        // The rectangle's left edge lies at the cell's centre; with 100-pixel cells the 2 spans
        // from 16 above to 64 below the centre and 200 to its right.
        stroke(SetHandWriteActivityTest.points(SetHandWriteActivityTest.SHAPES[1],
                new RectF(at.x, at.y - 0.16f * cell, at.x + 2 * cell, at.y + 0.64f * cell)));
        assertEquals(digits(1), puzzle().getValues(EMPTY.row, EMPTY.col));
    }

    // ------------------------------------------------------------------ the user's moves

    private void open(int page, int number) {
        // START_PLAYING and the tutorial source for the page open the practice as the tutorial
        // does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MimevelActivityPracticeTechnique.class)
                .putExtra(IntentExtras.PUZZLE_VARIANT, page).putExtra(IntentExtras.PUZZLE_NUMBER, number)
                .putExtra(IntentExtras.START_PLAYING, true)
                .putExtra(IntentExtras.PUZZLE_SOURCE_ID, SourceUtils.forTutorial(page));
        // setup() takes the activity through create, start and resume before it is settled.
        activity = Robolectric.buildActivity(MimevelActivityPracticeTechnique.class, intent).setup().get();
        settle();
    }

    /** Opens the panel, steps through its pages and applies; returns the panel's title. */
    private String solveWithThePanel() {
        tap(R.id.input_solver);
        String title = text(R.id.tv_solver_title);
        // Each tap moves one page forward until the button reads apply.
        while (!text(R.id.button_solver_ok).equals(activity.getString(R.string.apply)))
            tap(R.id.button_solver_ok);
        tap(R.id.button_solver_ok);
        assertEquals(activity.getString(R.string.completed_technique), text(R.id.labelCongrats));
        return title;
    }

    /**
     * Any view id can be tapped; settle runs before the next read, so panels and keypads have
     * finished showing or hiding.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** A tap at the cell's centre, down and up, through the view that lies over the screen. */
    private void touch(Position cell) {
        PointF at = windowPoint(cell);
        // Two points give n = 2: a down at the centre and an up at the same place.
        stroke(new float[] { at.x, at.y, at.x, at.y });
    }

    /** Touch events on the content: down at the first point, moves, up at the last. */
    private void stroke(float[] xy) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The gesture overlay and the fingertip view must be the content's first two children,
        // because the strokes are aimed at them.
        assertTrue(content.getChildAt(0) instanceof GestureOverlayView);
        assertTrue(content.getChildAt(1) instanceof FingertipView);
        int[] origin = new int[2];
        // The window origin of the content is subtracted, so window points become content
        // coordinates.
        content.getLocationInWindow(origin);
        // All events share one down time and are spaced 10 ms apart.
        long down = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            // The first point is always a down and the last an up, with moves between them; a
            // single point sends only a down.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, xy[2 * i] - origin[0],
                    xy[2 * i + 1] - origin[1], 0);
            content.dispatchTouchEvent(event);
            // Each event is returned to the pool once it has been dispatched.
            event.recycle();
        }
        settle();
    }

    /**
     * The cell centre comes in board coordinates; adding the board's window location gives window
     * coordinates.
     */
    private PointF windowPoint(Position cell) {
        MimevelPuzzleView board = (MimevelPuzzleView) activity.findViewById(R.id.viewPuzzle);
        int[] at = new int[2];
        board.getLocationInWindow(at);
        PointF centre = board.getCellCenter(cell);
        return new PointF(centre.x + at[0], centre.y + at[1]);
    }

    /** Lets the clock run past the panel's and keypad's animations, and the frames with it. */
    private void settle() {
        stepAnimations(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        stepAnimations(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a drawn frame does to a view's running animation. */
    private static void stepAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null && !animation.hasEnded())
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                stepAnimations(((ViewGroup) view).getChildAt(i));
    }

    // ------------------------------------------------------------------ reading the screen

    private MimevelPuzzle puzzle() {
        // The model behind the board view is re-read on every call, so a newly opened activity
        // gives its own puzzle.
        return ((MimevelPuzzleView) activity.findViewById(R.id.viewPuzzle)).getPuzzle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Indexes are digits minus one: digits(1) is the digit 2, and digits() is an empty cell.
     */
    private static ValueSet digits(int... indexes) {
        ValueSet set = new ValueSet();
        for (int index : indexes)
            set.add(index);
        return set;
    }

    private static List<Position> orEmpty(List<Position> positions) {
        // A null list becomes an empty one, so containsAll can compare before and after even when
        // nothing is lacking.
        return positions == null ? new ArrayList<Position>() : positions;
    }
}
