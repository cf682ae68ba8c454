/*
 * Runs the screen on which one puzzle is played. It opens a PuzzleSource from intent extras or
 * saved instance state, builds a MimevelPuzzle, shows it in MimevelPuzzleView, and keeps progress
 * and stopwatch time in a PuzzleStore. Input from the digit keypad, hardware keys, touches on a
 * full-window FingertipView and handwritten strokes on a GestureOverlayView goes through an
 * EntryHandler, whose EntryContext turns cell changes into commands run by a History, so they can
 * be undone and redone. setGameState moves the screen between ready-to-play, playing and
 * completed, switching which controls show and starting or stopping the stopwatch. A solver panel,
 * fed by HintFinder and by static GameConfig fields shared with other screens, explains the next
 * step and can apply it; in auto-play mode its rounds repeat and a comma-separated log is written,
 * while banner ads load through a chain of three ad views, each tried when the one before reports
 * no fill.
 */
package com.googlecode.mimevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caa.sudoku.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.googlecode.mimevel.commands.CommandContext;
import com.googlecode.mimevel.commands.ComputeAllPencilMarksCommand;
import com.googlecode.mimevel.commands.ComputeAllPencilMarksSolverCommand;
import com.googlecode.mimevel.commands.EliminateAllWrongMarksSolverCommand;
import com.googlecode.mimevel.commands.EliminateValuesCommand;
import com.googlecode.mimevel.commands.SetValuesCommand;
import com.googlecode.mimevel.commands.SetValuesUpdatingAnnotationsCommand;
import com.googlecode.mimevel.db.PuzzleKey;
import com.googlecode.mimevel.db.PuzzleStats;
import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.history.Command;
import com.googlecode.mimevel.history.History;
import com.googlecode.mimevel.input.EntryContext;
import com.googlecode.mimevel.input.EntryHandler;
import com.googlecode.mimevel.server.MessageStore;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.Difficulty;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.PuzzleType;
import com.googlecode.mimevel.model.ValueSet;
import com.googlecode.mimevel.source.PuzzleDefinition;
import com.googlecode.mimevel.source.PuzzleSource;
import com.googlecode.mimevel.source.PuzzleSources;
import com.googlecode.mimevel.source.SourceUtils;
import com.renvirio.java.RenviRio;
import com.pelsavia.tutorial.GameConfig;
import com.pelsavia.tutorial.SudokuStrategy;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.Hint;
import app.sudoku.strategy.SetHint;
import app.sudoku.strategy.SingleHint;
import app.sudoku.strategy.StrategyNames;
import app.sudoku.strategy.rules.FishHint;
import app.sudoku.strategy.rules.HiddenSingleHint;
import app.sudoku.strategy.rules.XyRule;
import app.sudoku.strategy.rules.chains.ChainHint;
import app.sudoku.strategy.rules.chains.ChainLink;
import app.sudoku.strategy.rules.chains.ForcingChainHint;
import app.sudoku.strategy.rules.chains.ForcingChainRule;
import app.sudoku.strategy.rules.uniqueness.UniqueLoopHint;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the main activity of the Mimevel application, which is used to play puzzles.
 */
public class MimevelActivity extends Activity implements View.OnTouchListener, View.OnKeyListener, TimeListener {
    private static final String LOG_TAG = MimevelActivity.class.getName();

    /**
     * Dialog ids passed to showDialog by resetAllPuzzles and resetPuzzle and matched again in
     * onCreateDialog.
     */
    private static final int DIALOG_RESET_PUZZLE = 0;
    private static final int DIALOG_RESET_ALL = 1;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell which
     * screen returned.
     */
    public static final int REQUEST_APPLICATION_SETTINGS = 0;
    public static final int REQUEST_SIDE_MENU = 1;
    public static final int REQUEST_SET_HANDWRITE = 888;

    /**
     * True from the moment a finger goes down in handwriting mode until it lifts, a stroke ends or
     * the handwriting setup screen returns; while it is true onTouch leaves events alone.
     */
    public boolean gestureInProgress;

    /**
     * INITIALIZED and RESTORED are only ever stored straight into gameState before the first
     * setGameState call, whose switch has no case for them and throws; they make the first real
     * state differ from the field, so setGameState redraws the grid.
     */
    private static final int GAME_STATE_INITIALIZED = 0;

    private static final int GAME_STATE_RESTORED = 1;

    private static final int GAME_STATE_READY_TO_PLAY = 2;

    /**
     * PLAYING is the only state with the keypad shown, the stopwatch started and the screen kept
     * on.
     */
    private static final int GAME_STATE_PLAYING = 3;

    /**
     * Entered from refreshControls once a filled grid is solved; it shows the congratulation text
     * and its dismiss button.
     */
    private static final int GAME_STATE_COMPLETED = 4;

    private GestureOverlayView gestureOverlay;
    /**
     * Stroke that no library recognized, rebuilt at 0.6 scale in onGestureEnded; shown in the
     * wrong-gesture dialog and stored under the digit the user picks there.
     */
    private Gesture wrongGesture;

    /**
     * Set when the handwrite button sends the user to the first-time setup screen; if still set
     * when that screen returns with enough gestures, handwriting is toggled.
     */
    private boolean awaitingHandwriteResult;
    /**
     * From the check_learning_handwrite preference: when true an unrecognized large stroke opens
     * the wrong-gesture dialog, when false it only counts toward the learning dialog.
     */
    private boolean learningHandwriting;
    /**
     * Last stroke matched in the user's own library, kept until enterDigit, clearMarkedCell or
     * handleUndo rates it through commitPendingGesture.
     */
    private Gesture pendingGesture;
    /**
     * Name of that matched entry; the empty string means no gesture awaits a rating.
     */
    private String pendingGestureName;
    /**
     * One flag per digit button of the wrong-gesture dialog; each click clears the previous flag
     * before setting its own, so at most one is true.
     */
    private boolean[] selectedDigits;
    /**
     * Cell under the latest handwriting-mode touch, kept after the finger lifts; null until the
     * first touch lands on the grid.
     */
    private Position touchedPosition;
    /**
     * Copy of touchedPosition taken when a user-library stroke is recognized; comparing it with
     * touchedPosition later tells whether the next entry stays on the same cell.
     */
    private Position markedPosition;

    // Persistent State
    // --------------------------------------------------------------------------------

    private PuzzleStore puzzleStore;
    /**
     * Opened in loadPuzzleSource and closed in onDestroy; getPuzzleKey, the puzzle label and the
     * statistics all read its source id.
     */
    private PuzzleSource puzzleSource;
    private int puzzleNumber; // index of currently loaded puzzle
    /**
     * Replaced on every loadPuzzle; the grid view, the history and the entry context all reach the
     * puzzle through this field.
     */
    private MimevelPuzzle puzzle;

    // Auto-Saved State
    // --------------------------------------------------------------------------------

    private Mimevel_CustomView wrongGestureView;

    /**
     * Built with this activity as its listener, so onTimeChanged repaints the timer text.
     */
    private Stopwatch stopwatch = new Stopwatch(this);

    /**
     * Commands get this context and read puzzle and stopwatch through it when they run, so after
     * loadPuzzle swaps the puzzle they act on the new one; loadPuzzle clears the history for each
     * new puzzle.
     */
    private History<CommandContext> history = new History<>(new CommandContext() {
        @Override
        public MimevelPuzzle getPuzzle() {
            return puzzle;
        }

        @Override
        public Stopwatch getClock() {
            return stopwatch;
        }
    });

    // Views
    // --------------------------------------------------------------------------------

    private ViewGroup background;
    private ViewGroup adsContainer;
    private TextView difficultyLabel;
    private TextView sourceLabel;
    private MimevelPuzzleView puzzleView;
    View_Timer timerView;
    private ViewGroup keypad;

    /**
     * Buttons for digits 1 to 9 at indexes 0 to 8; setupKeypad refills the array from whichever of
     * the four keypad layouts is shown.
     */
    private KeypadToggleButton[] digitButtons;
    private ImageButton undoButton;
    private ImageButton redoButton;
    /**
     * In the two non-inverted layouts this button is hidden while a redo is possible; in the
     * inverted layouts the handwrite button is hidden instead.
     */
    KeypadButton invertButton;
    private ImageButton handwriteButton;
    private TextView congratsLabel;
    private Button dismissCongratsButton;
    private ImageButton backButton;
    private ImageButton nextButton;
    private Button startButton;
    private Button menuButton;
    /**
     * Full-window overlay added on top of the content in onCreate; its touch events reach onTouch,
     * and it draws the cursor over the cell under the finger when handwriting is off.
     */
    private FingertipView fingertipView;
    /**
     * The toast now shown, or null; cancelToast keeps at most one on screen.
     */
    private Toast toast;
    /**
     * Fallback chain of ad views: primary first, then secondary, then tertiary, each loaded only
     * after the one before reports no fill.
     */
    private AdView primaryAdView;
    private AdView secondaryAdView;
    private AdView tertiaryAdView;
    /**
     * Created in setupSolverButtons, which runs only when GameConfig.solverEnabled is set.
     */
    HintFinder hintFinder;
    TextView solverText;
    TextView solverTitle;
    Button solverOkButton;
    Button solverPreviousButton;
    Button solverLinkButton;

    /**
     * Set by startSolver from checkForOneError; while true, applying the step touches the first
     * error cell and closing the panel clears the error marks.
     */
    boolean solverFoundError;
    /**
     * Units found for a type 2 hint in showSolverStep and highlighted again on its second page.
     */
    ArrayList<Board.Unit> hintUnits;
    /**
     * Set by openTutorial so that the onPause caused by the strategy screen leaves the solver
     * panel open; onPause clears it again.
     */
    private boolean tutorialOpened;
    /**
     * Entry order last read from the input_method preference; updateInputMethod builds a new
     * entryHandler only when it changes.
     */
    private CellEntryOrder cellEntryOrder;
    private EntryHandler entryHandler;
    /**
     * Always built for CELL_THEN_VALUES, whatever the user's preference, so the solver can touch a
     * cell and then enter its values.
     */
    private EntryHandler solverEntryHandler;

    /**
     * Set to this in onCreate and onResume; listeners and the solver use it to read strings and
     * start activities.
     */
    public Context context;
    // --------------------------------------------------------------------------------

    private long animationDuration = 500L;
    /**
     * Current state, written at the end of setGameState or directly before its first call.
     */
    private int gameState;
    /**
     * True only while enterDigit runs its automatic check; checkPuzzle then shows no toast.
     * ComputeSolutionTask copies it in onPreExecute because the flag is reset before the task
     * finishes.
     */
    private boolean silentCheck = false;
    /**
     * From errors_control_automatically; when true each entered digit triggers a silent
     * checkSolution(false, false).
     */
    private boolean autoCheckErrors = true;
    /**
     * True for the CLASSIC_I and reverse-inverted keypads; picks whether the handwrite or the
     * invert button gives way to redo.
     */
    private boolean invertedKeypad = false;
    /**
     * Milliseconds between repeated puzzle moves while next or back is held. Each repeat takes 50
     * off while it is at least 100, so the gaps run 450, 400, ... 100, 50 and then stay at 50;
     * ACTION_UP sets it back to 500.
     */
    private int repeatDelay = 500;
    /**
     * Runs both repeaters on the UI thread; postAtTime uses the uptimeMillis clock, matching the
     * times computed here.
     */
    private Handler repeatHandler = new Handler(); // Used to schedule repeated key pressing
    /**
     * Reposts itself after every move, so it keeps stepping until the touch listener removes it on
     * ACTION_UP.
     */
    private Runnable nextPuzzleRepeater = new Runnable() {
        @Override
        public void run() {
            moveToPuzzle(1);  // next puzzle
            if (repeatDelay >= 100) {  // accelerate faster if key still pressed
                repeatDelay = repeatDelay - 50;
            }

            repeatHandler.postAtTime(this, SystemClock.uptimeMillis() + repeatDelay);
        }
    };

    /**
     * Same loop as nextPuzzleRepeater, stepping backward; both share repeatDelay.
     */
    private Runnable previousPuzzleRepeater = new Runnable() {
        @Override
        public void run() {

            moveToPuzzle(-1);  // previous puzzle
            if (repeatDelay >= 100) {  // accelerate faster if key still pressed
                repeatDelay = repeatDelay - 50;
            }

            repeatHandler.postAtTime(this, SystemClock.uptimeMillis() + repeatDelay);
        }
    };
    /**
     * Name of the chosen ColorTheme, compared as a string in many places; read in
     * setupGestureOverlay and again in applyColorTheme.
     */
    private String colorTheme = "CLASSIC";
    /**
     * Scratch arrays filled by getLocationOnScreen for each touch and toast, used to turn overlay
     * coordinates into puzzle view coordinates and back.
     */
    private final int[] fingertipLocation = new int[2];
    private final int[] viewLocation = new int[2];
    /**
     * Step of the initial settings dialog; startGame sets it to 0 before showing the dialog and
     * each answer increments it before acting, so the first answer is handled as step 1.
     */
    int initialSettingsStep = 1;

    /**
     * Bridge through which the EntryHandler reads the puzzle and drives keypad toggles, cursor and
     * digit highlight; setValues goes through the activity so every entry becomes an undoable
     * command.
     */
    private final EntryContext entryContext = new EntryContext() {

        @Override
        public int getSize() {
            return puzzle.getSize();
        }

        @Override
        public void setToggle(int digitIdx, int enabled) {
            // The handler passes the toggle state as an int, handed on unchanged to the button.
            digitButtons[digitIdx].setChecked(enabled);
        }

        @Override
        public int getKeyCount() {
            return digitButtons.length;
        }

        @Override
        public ValueSet getValues(Position position) {
            return puzzle.getValues(position.row, position.col);
        }

        @Override
        public void selectCell(Position pos) {
            puzzleView.setMarkedPosition(pos);
            // Moving the cursor hides any toast about the previous cell.
            cancelToast();
        }

        @Override
        public void setValues(Position pos, ValueSet newValues) {
            MimevelActivity.this.setValues(pos, newValues);
        }

        @Override
        public void setHighlightedDigit(Integer digit) {
            puzzleView.setHighlightedDigit(digit);
        }

        @Override
        public boolean isClue(Position pos) {
            return puzzle.isClue(pos.row, pos.col);
        }

        @Override
        public Position getMarkedPosition() {
            return puzzleView.getMarkedPosition();
        }
    };
    /**
     * From long_click_enabled; when false a long press on a digit falls back to normal click
     * handling.
     */
    private boolean longClickEnabled = true;
    /**
     * Time of the last periodic save made by refreshControls.
     */
    private long lastAutoSave = System.currentTimeMillis();

    /**
     * Rows for the puzzle now being solved in auto-play; flushSessionLog moves them into
     * accumulatedLog.
     */
    String solverLog;
    /**
     * Row counter: each appended row takes the current count and then increments it, and
     * finishSolverCheck stops once it passes 150.
     */
    int solverStepCount;
    /**
     * Set when auto-play stops at the step cap; writeSolverFile then writes a single BUCLE row
     * instead of the rows gathered.
     */
    private boolean solverLooped;
    /**
     * Rows of all flushed puzzles, written out by finishPuzzleAndExit.
     */
    String accumulatedLog = "";

    // Helper methods
    // --------------------------------------------------------------------------------

    private void showToastResource(int messageResId) {
        // Loads the text resource and shows it through the normal, non-shaking toast path.
        CharSequence message = getText(messageResId);
        showToast(message);
    }

    private void showToast(CharSequence message) {
        // Passes false for isError; the shaking variant comes from showShakingToast.
        showToastAbovePuzzle(message, false);
    }

    private void loadPuzzleSource(String puzzleSourceId, int number) {
        // The source must be set before loadPuzzle, since createPuzzle and getPuzzleKey read it.
        puzzleSource = PuzzleSources.open(this, puzzleSourceId);
        loadPuzzle(number);
    }

    private void showToastAbovePuzzle(CharSequence message, boolean isError) {
        // Drops the previous toast so the new one is not queued behind it.
        cancelToast();

        fingertipView.getLocationOnScreen(fingertipLocation);
        timerView.getLocationOnScreen(viewLocation);
        // Offset from the top of the full-window fingertip overlay: the timer's screen y minus the
        // overlay's, minus 17 dp, so the toast sits just above the timer. Example: timer at 400
        // px, overlay at 50 px, density 2 gives 400 - 50 - 34 = 316.
        int yOffset = viewLocation[1] - fingertipLocation[1] - PuzzleUtils.dpToPixels(this, 17);

        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }

    private boolean hasSavedPuzzle(Bundle savedInstanceState) {
        // A bundle counts only if onSaveInstanceState wrote a source id, which it does only when a
        // source was open.
        return savedInstanceState != null && savedInstanceState.getString("puzzleSourceId") != null;
    }

    private void showErrorToastResource(int messageResId) {
        CharSequence message = getText(messageResId);
        showShakingToast(message);
    }

    private void showShakingToast(CharSequence message) {
        // Shakes the grid with the shakeit animation and shows the toast at the same place as
        // other messages.
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shakeit);
        puzzleView.startAnimation(shake);
        showToastAbovePuzzle(message, true);
    }

    private void loadBanner(AdView adView, String adUnitId) {
        // Sets an adaptive size and the unit id, requests an ad and puts the view into the
        // adviewplacement frame, replacing whatever ad view was there; any exception is printed
        // and ignored.
        try {
            adView.setAdSize(createAdSize());
            adView.setAdUnitId(adUnitId);

            // Request an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            if ((adView.getAdSize() != null) || (adView.getAdUnitId() != null)) {
                adView.loadAd(adRequest);
            }

            ((FrameLayout) findViewById(R.id.adviewplacement)).removeAllViews();
            ((FrameLayout) findViewById(R.id.adviewplacement)).addView(adView);

            // Sets the ad strip background unless the animated ZEN_GARDEN theme is in use, which
            // applyColorTheme gives its own drawable.
            if (!GameConfig.animationEnabled || !colorTheme.equals("ZEN_GARDEN")) {
                if (colorTheme.equals("CLASSIC")) {
                    adsContainer.setBackgroundResource(R.drawable.blue);
                } else {
                    adsContainer.setBackgroundColor(Color.parseColor("#6A777F"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Tasks
    // --------------------------------------------------------------------------------

    private void showCongratsMessage() {
        // Builds an HTML string of the congratulation text, the statistics title and the
        // statistics details separated by blank lines; Html.fromHtml turns the br tags into line
        // breaks.
        String message;
        Resources res = getResources();

        message = res.getString(R.string.message_congrats);
        message += "<br/><br/>";
        message += getStatisticsTitle();
        message += "<br/><br/>";
        message += getStatisticsDetails();

        congratsLabel.setText(Html.fromHtml(message));
    }

    private void highlightCompletedDigits() {
        // Counts, per digit, the cells holding exactly that one value; a digit button is
        // highlighted when its count equals the grid size. Example on 9x9: digit index 4 placed in
        // all nine cells lights button 5, eight cells leaves it off.
        int size = puzzle.getSize();
        int[] digitCounts = new int[size];

        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                ValueSet values = puzzle.getValues(row, col);
                if (values.size() == 1) {
                    int digit = values.nextValue(0);
                    // Values outside 0..size-1 are skipped so digitCounts is never indexed out of
                    // range.
                    if (digit > -1 & digit < size) {
                        digitCounts[digit]++;
                    }
                }
            }
        }

        for (int digit = 0; digit < size; digit++) {
            boolean highlighted = digitCounts[digit] == size;
            digitButtons[digit].setHighlighted(highlighted);
        }
    }

    private void refreshControls() {
        // Runs after every successful command, undo or redo; redo is hidden entirely when nothing
        // can be redone.
        undoButton.setEnabled(history.canUndo());
        redoButton.setEnabled(history.canRedo());
        redoButton.setVisibility(history.canRedo() ? View.VISIBLE : View.GONE);

        // Saves at most once per 30 seconds while moves are made, besides the saves on pause and
        // on completion.
        if (System.currentTimeMillis() > (lastAutoSave + 30000L)) {
            lastAutoSave = System.currentTimeMillis();
            savePuzzleState();
        }

        if (invertedKeypad) {
            handwriteButton.setVisibility(history.canRedo() ? View.GONE : View.VISIBLE);
        } else {
            invertButton.setVisibility(history.canRedo() ? View.GONE : View.VISIBLE);
        }

        // A full grid is either solved, which ends the game, or wrong, which only shows a toast.
        if (puzzle.isCompletelyFilled()) {
            if (puzzle.isSolved()) {
                // Time is stopped and saved before switching to COMPLETED, so the stored game
                // holds the final time; the return skips the digit highlight and redraw below,
                // since setGameState redraws on the state change.
                stopwatch.stop();
                savePuzzleState();
                setGameState(GAME_STATE_COMPLETED);
                if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN")) {
                    findViewById(R.id.ll_nueva_partida).setBackgroundDrawable(getResources().getDrawable(R.drawable.keypad_background));
                }
                // Clears any stroke left on the overlay and disables it, so no more handwriting is
                // taken on a solved grid.
                gestureOverlay.cancelClearAnimation();
                gestureOverlay.clear(true);
                gestureOverlay.setEnabled(false);
                return;
            }
            showToastResource(R.string.info_invalid_solution);
        }

        // Reached for unfilled grids and for filled but wrong ones.
        highlightCompletedDigits();

        puzzleView.invalidate();
        entryHandler.refresh();
    }

    private void moveToPuzzle(int offset) {
        // Wraps around the source. Example with 50 puzzles: from 0 with offset -1, index -1 + 50 =
        // 49; from 49 with offset +1, 50 - 50 = 0. One wrap is applied, enough for the offsets of
        // plus or minus 1 used here.
        int index = puzzleNumber + offset;
        int count = puzzleSource.numberOfPuzzles();
        if (index < 0) {
            index += count;
        }

        if (index >= count) {
            index -= count;
        }

        openPuzzle(index);
    }

    private void togglePauseResume() {
        // Pausing stops the stopwatch, saves and returns to READY_TO_PLAY, whose start button then
        // reads resume; any state other than playing or ready throws.
        if (gameState == GAME_STATE_PLAYING) {
            // pause the game
            stopwatch.stop();
            savePuzzleState();
            setGameState(GAME_STATE_READY_TO_PLAY);
        } else if (gameState == GAME_STATE_READY_TO_PLAY) {
            // resume paused game
            setGameState(GAME_STATE_PLAYING);
        } else {
            throw new IllegalStateException("pause/resume");
        }
    }

    private void savePuzzleState() {
        // The save is keyed by source id and puzzle number.
        PuzzleKey key = getPuzzleKey();
        puzzleStore.saveGame(key, puzzle, stopwatch);
    }

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private void checkPuzzle(boolean checkForCompletePuzzle, boolean checkPencilMarks) {
        // The grid is always redrawn after the check; only the toast is skipped while the solver
        // panel is active or a silent check runs.
        boolean hasErrors = puzzle.checkForErrors(checkForCompletePuzzle, checkPencilMarks);
        if (!GameConfig.solverActive && !silentCheck) {
            if (hasErrors) {
                showErrorToastResource(R.string.warn_puzzle_errors);
            } else if (puzzle.getMissingValuesCount() == 1) {
                showToastResource(R.string.info_puzzle_ok_1);
            } else {
                String message = String.format(getText(R.string.info_puzzle_ok_n).toString(), puzzle.getMissingValuesCount());
                showToast(message);
            }
        }

        puzzleView.invalidate();
    }

    private void loadPreferences() {
        // Reread after settings, handwriting setup or the initial settings dialog. setupKeypad
        // comes first because the keypad layout preference decides which buttons the fields and
        // listeners point at.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        longClickEnabled = sharedPreferences.getBoolean("long_click_enabled", true);

        setupKeypad();
        learningHandwriting = sharedPreferences.getBoolean("check_learning_handwrite", true);
        autoCheckErrors = sharedPreferences.getBoolean("errors_control_automatically", false);

        applyColorTheme();
        updateInputMethod();
        updateTimerVisibility(gameState);

        puzzleView.invalidate();
    }

    private MimevelPuzzle createPuzzle(int number) {
        // A fresh puzzle from the source definition; saved progress is laid over it later by
        // restoreAutoSavedPuzzle.
        PuzzleDefinition definition = puzzleSource.load(number);
        return new MimevelPuzzle(definition.getName(), definition.getPuzzle(), definition.getDifficulty());
    }

    private Dialog createResetAllDialog() {
        // Folder sources and built-in variations get different warning texts.
        int resId =
                SourceUtils.isDbFolder(puzzleSource.getSourceId()) ?
                        R.string.message_reset_all_puzzles_in_folder
                        : R.string.message_reset_all_puzzles_in_variation;

        return new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.dialog_reset_all_puzzles)
                .setMessage(resId)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirmed: resets every saved game of the source and opens puzzle 0.
                        resetAllPuzzles(true);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* do nothing. */
                    }
                })
                .create();
    }

    private Dialog createResetPuzzleDialog() {
        // Shown only when the puzzle was modified; OK resets it and cancel does nothing.
        return new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.dialog_reset_puzzle)
                .setMessage(R.string.message_reset_puzzle)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPuzzle(true);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* do nothing. */
                    }
                })
                .create();
    }

    private void updateInputMethod() {
        // Defaults to CELL_THEN_VALUES; valueOf throws for a stored name the enum lacks. The entry
        // handler is rebuilt only when the order changes, so its state survives a settings round
        // trip; the solver handler is rebuilt on every call.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String prefName = pref.getString("input_method", CellEntryOrder.CELL_THEN_VALUES.name());

        CellEntryOrder newOrder = CellEntryOrder.valueOf(prefName);
        if (newOrder != cellEntryOrder) {
            cellEntryOrder = newOrder;

            entryHandler = newOrder.createHandler(entryContext);
            entryHandler.activate();
        }

        solverEntryHandler = CellEntryOrder.CELL_THEN_VALUES.createHandler(entryContext);

        solverEntryHandler.activate();
    }

    private void pauseAdViews() {
        // Each ad view is paused on its own and exceptions are ignored, so one failing view does
        // not stop the others.
        if (primaryAdView != null) {
            try {
                primaryAdView.pause();
            } catch (Exception e) {
            }
        }
        if (secondaryAdView != null) {
            try {
                secondaryAdView.pause();
            } catch (Exception e) {
            }
        }
        if (tertiaryAdView != null) {
            try {
                tertiaryAdView.pause();
            } catch (Exception e) {
            }
        }
    }

    private void restoreOrStart(Bundle icicle) {
        // A saved bundle wins over the intent, so a recreated activity returns to the puzzle it
        // showed.
        if (hasSavedPuzzle(icicle)) {
            restoreFromBundle(icicle);
        } else {
            startFromIntent();
        }
    }

    private void resetFolderPuzzles() {
        // Deletes stored games of this source only, then starts again from its first puzzle.
        String sourceId = puzzleSource.getSourceId();
        puzzleStore.resetPuzzles(sourceId);
        openPuzzle(0);
    }

    private void startFromIntent() {
        // Without a source extra the generator source named standard_n_1 is used; without a
        // number, puzzle 0.
        Intent intent = getIntent();
        String puzzleSourceId = intent.getStringExtra(IntentExtras.PUZZLE_SOURCE_ID);

        if (puzzleSourceId == null) {
            puzzleSourceId = SourceUtils.createGeneratorSourceId("standard_n_1");
        }

        int number = intent.getIntExtra(IntentExtras.PUZZLE_NUMBER, 0);
        loadPuzzleSource(puzzleSourceId, number);
        // Set directly so the following setGameState sees a change and redraws the grid.
        gameState = GAME_STATE_INITIALIZED;

        // The START_PLAYING extra skips the start screen and begins play at once.
        if (getIntent().getBooleanExtra(IntentExtras.START_PLAYING, false)) {
            setGameState(GAME_STATE_PLAYING);
        } else {
            setGameState(GAME_STATE_READY_TO_PLAY);
        }
    }

    private void restoreFromBundle(Bundle savedInstanceState) {
        // Reads the keys written by onSaveInstanceState.
        String sourceId = savedInstanceState.getString("puzzleSourceId");
        int number = savedInstanceState.getInt("puzzleNumber");
        loadPuzzleSource(sourceId, number);

        // RESTORED differs from every state setGameState accepts, so the saved state is always
        // applied as a change.
        gameState = GAME_STATE_RESTORED;
        int savedGameState = savedInstanceState.getInt("gameState");
        setGameState(savedGameState);
    }

    private void applyColorTheme() {
        // Builds the puzzle style from three preferences and the chosen ColorTheme, then styles
        // the surrounding views by theme name; valueOf throws for stored names the enums lack.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        DefaultPuzzleTheme.StyleBuilder styleBuilder = new DefaultPuzzleTheme.StyleBuilder(getResources());
        styleBuilder.coloredRegions = PuzzleTypeRule.valueOf(sharedPreferences.getString(
                "colored_regions", PuzzleTypeRule.STANDARD_X_HYPER_SQUIGGLY.name()));

        styleBuilder.highlightDigits = CandidateMode.valueOf(sharedPreferences.getString(
                "highlight_digits_2", CandidateMode.ONLY_SINGLE_VALUES.name()));

        ColorTheme theme = ColorTheme.valueOf(sharedPreferences.getString(
                "color_theme", ColorTheme.ZEN_GARDEN.name()));

        // Kept as a string for the theme name checks done here and elsewhere.
        colorTheme = sharedPreferences.getString("color_theme", ColorTheme.ZEN_GARDEN.name());

        theme.apply(styleBuilder);
        applyTheme(styleBuilder.build());
        // The animated ZEN_GARDEN theme uses drawables; DARK and CLASSIC make the two panel
        // backgrounds fully transparent. Other themes leave these views as the layout set them.
        if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN")) {
            findViewById(R.id.ll_feedback_superior).setBackgroundDrawable(getResources().getDrawable(R.drawable.keypad_background));
            findViewById(R.id.ll_nueva_partida).setBackgroundDrawable(getResources().getDrawable(R.drawable.keypad_background));
            background.setBackgroundDrawable(getResources().getDrawable(R.drawable.blurbg));
            adsContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.banner_bajo));
            findViewById(R.id.buttonDismissCongrats).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue));
            findViewById(R.id.buttonStart).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue));
            findViewById(R.id.buttonMenuSudokuSearch).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_white));
            findViewById(R.id.buttonNext).setBackgroundColor(Color.parseColor("#00000000"));
            findViewById(R.id.buttonBack).setBackgroundColor(Color.parseColor("#00000000"));
        } else if (colorTheme.equals("DARK")) {
            findViewById(R.id.ll_feedback_superior).setBackgroundColor(Color.parseColor("#00000000"));
            findViewById(R.id.ll_nueva_partida).setBackgroundColor(Color.parseColor("#00000000"));
            adsContainer.setBackgroundColor(Color.parseColor("#6A777F"));
        } else if (colorTheme.equals("CLASSIC")) {
            findViewById(R.id.ll_feedback_superior).setBackgroundColor(Color.parseColor("#00000000"));
            findViewById(R.id.ll_nueva_partida).setBackgroundColor(Color.parseColor("#00000000"));
            adsContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue));
        }
        // Runs last so the solver panel is styled with the theme name just read.
        if (GameConfig.solverEnabled) {
            setupSolverViews();
        }
    }

    private boolean restoreAutoSavedPuzzle() {
        // False when puzzle or stopwatch is null or restoreGame returns false; loadPuzzle then
        // resets the stopwatch.
        PuzzleKey key = getPuzzleKey();
        return puzzle != null && stopwatch != null && puzzleStore.restoreGame(key, puzzle, stopwatch);
    }

    private void deleteAutoSave() {
        // Removes the stored game for the current source and number.
        PuzzleKey key = getPuzzleKey();
        puzzleStore.deleteGame(key);
    }

    private void resumeAdViews() {
        if (primaryAdView != null) {
            try {
                primaryAdView.resume();
            } catch (Exception e) {
            }
        }
        if (secondaryAdView != null) {
            try {
                secondaryAdView.resume();
            } catch (Exception e) {
            }
        }
        if (tertiaryAdView != null) {
            try {
                tertiaryAdView.resume();
            } catch (Exception e) {
            }
        }
    }

    private void destroyAdViews(boolean ad1, boolean ad2, boolean ad3) {
        // The flags pick which views to destroy: the fallback chain passes true for views that
        // already failed, and onDestroy passes true for all three.
        if (ad1 && (primaryAdView != null)) {
            try {
                primaryAdView.destroy();
            } catch (Exception e) {
            }
        }
        if (ad2 && (secondaryAdView != null)) {
            try {
                secondaryAdView.destroy();
            } catch (Exception e) {
            }
        }
        if (ad3 && (tertiaryAdView != null)) {
            try {
                tertiaryAdView.destroy();
            } catch (Exception e) {
            }
        }
    }

    private void setValues(Position pos, ValueSet newValues) {
        // The preference is read on every entry, so a settings change applies to the next value;
        // either command goes through executeCommand and the history.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        Command<CommandContext> command;
        if (sp.getBoolean("automaintain_annotations", true)) {
            command = new SetValuesUpdatingAnnotationsCommand(pos, newValues);
        } else {
            command = new SetValuesCommand(pos, newValues);
        }

        executeCommand(command);
    }

    private void setKeepScreenOn(boolean screenOn) {
        // Set on the puzzle view, so the flag holds while that view is on screen.
        puzzleView.setKeepScreenOn(screenOn);
    }

    private void loadPuzzle(int number) {
        // puzzleNumber must be set before restoreAutoSavedPuzzle, whose key is built from it. The
        // history is cleared and the undo, redo, invert and handwrite buttons are put back to the
        // state of an empty history.
        puzzleNumber = number;
        puzzle = createPuzzle(number);
        history.clear();

        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        redoButton.setVisibility(View.GONE);
        invertButton.setVisibility(View.VISIBLE);
        handwriteButton.setVisibility(View.VISIBLE);

        puzzleView.setPuzzle(puzzle);

        difficultyLabel.setText(getDifficultyText());
        sourceLabel.setText(getPuzzleLabel());

        // With no saved game the stopwatch is reset, so time from the previous puzzle is not
        // carried over.
        if (!restoreAutoSavedPuzzle()) {
            Log.w(LOG_TAG, "unable to restore auto-saved puzzle");
            stopwatch.reset();
        }
    }

    private void setGameState(int gameState) {
        // The screen stays on only while playing.
        setKeepScreenOn(gameState == GAME_STATE_PLAYING);

        switch (gameState) {
            // The start button reads reset for a solved puzzle, resume once time has run, start
            // otherwise; startGame acts on the same cases.
            case GAME_STATE_READY_TO_PLAY:
                if (puzzle.isSolved()) {
                    startButton.setText(R.string.button_reset_game);
                } else if (stopwatch.getElapsed() > 0L) {
                    startButton.setText(R.string.button_resume_game);
                } else {
                    startButton.setText(R.string.button_start_game);
                }
                break;

            case GAME_STATE_PLAYING:
                // A puzzle not restored from the store is saved as soon as play starts.
                if (!puzzle.isRestored()) {
                    savePuzzleState();
                }
                if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN")) {
                    findViewById(R.id.ll_nueva_partida).setBackgroundColor(Color.parseColor("#00000000"));
                }
                if (GameConfig.handwriteEnabled) {
                    gestureOverlay.setEnabled(true);
                } else {
                    gestureOverlay.setEnabled(false);
                }
                // The solver gets the puzzle's regions, which a practice may have replaced.
                if (GameConfig.solverEnabled) {
                    shareSolverRegions();
                }
                stopwatch.start();
                break;

            case GAME_STATE_COMPLETED:
                showCongratsMessage();
                break;

            default:
                // INITIALIZED, RESTORED and any unknown value land here.
                throw new IllegalStateException();
        }

        // On screens whose height is less than 1.5 times their width the difficulty label is
        // hidden while playing.
        boolean hideDifficulty = (gameState == GAME_STATE_PLAYING) && !isTallScreen();
        difficultyLabel.setVisibility(hideDifficulty ? View.GONE : View.VISIBLE);

        congratsLabel.setVisibility(gameState == GAME_STATE_COMPLETED ? View.VISIBLE : View.GONE);
        dismissCongratsButton.setVisibility(gameState == GAME_STATE_COMPLETED ? View.VISIBLE : View.GONE);
        backButton.setVisibility(gameState == GAME_STATE_READY_TO_PLAY ? View.VISIBLE : View.GONE);
        startButton.setVisibility(gameState == GAME_STATE_READY_TO_PLAY ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(gameState == GAME_STATE_READY_TO_PLAY ? View.VISIBLE : View.GONE);
        menuButton.setVisibility(gameState == GAME_STATE_READY_TO_PLAY ? View.VISIBLE : View.GONE);
        backButton.setEnabled(gameState == GAME_STATE_READY_TO_PLAY);
        nextButton.setEnabled(gameState == GAME_STATE_READY_TO_PLAY);

        // The keypad shows only while playing; in every other state the solver panel is hidden
        // too.
        boolean showKeypad = (gameState == GAME_STATE_PLAYING);
        keypad.setVisibility(showKeypad ? View.VISIBLE : View.GONE);
        if (showKeypad) {
            highlightCompletedDigits();
        } else {
            findViewById(R.id.fl_solver_layout).setVisibility(View.GONE);
        }

        // The paused look matches the resume case of the start button: ready, unsolved and some
        // time spent.
        puzzleView.setPaused(gameState == GAME_STATE_READY_TO_PLAY && !puzzle.isSolved() && stopwatch.getElapsed() > 0L);
        puzzleView.setPreview(gameState == GAME_STATE_READY_TO_PLAY);

        // Any state change on a solved puzzle hides the solver panel.
        if (puzzle.isSolved()) {
            findViewById(R.id.fl_solver_layout).setVisibility(View.GONE);
        }

        updateTimerVisibility(gameState);

        // Compares with the old state before it is overwritten below, so the assignment must stay
        // last.
        if (this.gameState != gameState) {
            puzzleView.invalidate();
        }

        this.gameState = gameState;
    }

    private void applyTheme(PuzzleTheme theme) {
        // The background comes from the theme; the ad strip background is chosen by theme name.
        background.setBackgroundDrawable(theme.getBackground());

        if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN")) {
            adsContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.banner_bajo));
        } else if (!colorTheme.equals("ClASSIC")) {
            adsContainer.setBackgroundColor(Color.parseColor("#6A777F"));
        } else {
            adsContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue));
        }

        difficultyLabel.setTextColor(theme.getDifficultyTextColor());
        sourceLabel.setTextColor(theme.getSourceTextColor());
        // Timer paint, label colors and grid all take the theme's values.
        timerView.set_paint(theme.getTimerPaint());

        puzzleView.setTheme(theme);
    }

    private void executeCommand(Command<CommandContext> command) {
        // Controls refresh only when the history reports the command succeeded.
        boolean successful = history.execute(command);
        if (successful) {
            refreshControls();
        }
    }

    private void updateTimerVisibility(int gameState) {
        // The timer always shows outside play; while playing it follows show_timer. INVISIBLE
        // keeps its space, so the layout does not shift when it hides.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean timerRequested = sharedPreferences.getBoolean("show_timer", true);

        boolean visible = timerRequested | (gameState != GAME_STATE_PLAYING);
        timerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private AdSize createAdSize() {
        // Ad width in dp: the placement's width, or the screen width while the placement is not
        // laid out yet, divided by density. Example: width 0 on a 1080 px screen at density 2.75
        // gives 392 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        float adWidthPixels = findViewById(R.id.adviewplacement).getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private PuzzleKey getPuzzleKey() {
        return new PuzzleKey(puzzleSource.getSourceId(), puzzleNumber);
    }

    private String getDifficultyText() {
        // UNKNOWN gives an empty label; other values index the difficulties array by ordinal, so
        // the array must follow the enum's order.
        Difficulty difficulty = puzzle.getDifficulty();
        if (difficulty == Difficulty.UNKNOWN) {
            return "";
        }

        String[] difficultyArr = getResources().getStringArray(R.array.difficulties);
        return difficultyArr[difficulty.ordinal()];
    }

    private String getPuzzleTitle() {
        // puzzle might have a name set
        String name = puzzle.getName();
        if (name != null && name.length() > 0) {
            return name;
        }

        PuzzleType type = puzzle.getPuzzleType();
        return PuzzleUtils.getPuzzleName(getResources(), type);
    }

    private String getPuzzleLabel() {
        String text;

        // Shows the 1-based position and the count, e.g. "#3/50" for index 2 of 50; folder sources
        // are prefixed with their translated name.
        int number = puzzleNumber + 1;
        text = "#" + number + "/" + puzzleSource.numberOfPuzzles();

        String sourceId = puzzleSource.getSourceId();

        if (SourceUtils.isDbFolder(sourceId)) {
            String puzzleSourceName = PuzzleUtils.translate(puzzleStore, sourceId);
            text = puzzleSourceName + " " + text;
        }
        return text;
    }

    private String getStatisticsDetails() {
        // Totals for the whole source, with times formatted by TimeFormat.
        PuzzleStats stats = puzzleStore.getStats(puzzleSource.getSourceId());

        return getResources().getString(R.string.message_statistics_details, stats.solvedCount,
                TimeFormat.format(stats.getTotalTime()), TimeFormat.format(stats.bestTime));
    }

    private String getStatisticsTitle() {
        // Folder sources use their translated name; other sources use the puzzle title and
        // difficulty.
        String puzzleSourceId = puzzleSource.getSourceId();
        Resources res = getResources();

        if (SourceUtils.isDbFolder(puzzleSourceId)) {
            String variant = PuzzleUtils.translate(puzzleStore, puzzleSourceId);
            return res.getString(R.string.message_statistics_title_db, variant);
        }

        String variant = getPuzzleTitle();
        String difficulty = getDifficultyText();
        return res.getString(R.string.message_statistics_title_assets, variant, difficulty);
    }

    private void openPuzzle(int index) {
        // Loads, reactivates the entry handler for the new puzzle and shows the start screen.
        loadPuzzle(index);

        entryHandler.activate();
        setGameState(GAME_STATE_READY_TO_PLAY);
    }

    private boolean isTallScreen() {
        // Tall means height at least 1.5 times width. Example: 1920/1080 is about 1.78, tall;
        // 1280/800 is 1.6, tall; in landscape the ratio is below 1, so never tall.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float longEdge = dm.heightPixels;
        float shortEdge = dm.widthPixels;

        float ratio = longEdge / shortEdge;

        return ratio >= 1.5f;
    }

    private void setupSolverViews() {
        // Looks up the panel views and sets backgrounds and text colors for ZEN_GARDEN, DARK or
        // CLASSIC; other themes keep the layout's look. Called from applyColorTheme, so the fields
        // are set before setupSolverButtons attaches listeners.
        solverLinkButton = (Button) findViewById(R.id.button_solver_link);
        solverOkButton = (Button) findViewById(R.id.button_solver_ok);
        solverPreviousButton = (Button) findViewById(R.id.button_solver_anterior);
        solverText = (TextView) findViewById(R.id.tv_solver_text);
        solverTitle = (TextView) findViewById(R.id.tv_solver_title);
        if (colorTheme.equals("ZEN_GARDEN")) {
            findViewById(R.id.ll_solver).setBackgroundResource(R.drawable.solver_background_zen);
            findViewById(R.id.ll_solver).setPadding(0, 0, 0, 0);
            findViewById(R.id.rl_botones_solver).setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_zen));
            solverTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_zen));

            solverPreviousButton.setTextColor(Color.parseColor("#fcfcfc"));
            solverLinkButton.setTextColor(Color.parseColor("#fcfcfc"));
            solverOkButton.setTextColor(Color.parseColor("#fcfcfc"));
            solverText.setTextColor(Color.parseColor("#fcfcfc"));
            solverTitle.setTextColor(Color.parseColor("#fcfcfc"));

        } else if (colorTheme.equals("DARK")) {
            findViewById(R.id.ll_solver).setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_background_dark));
            findViewById(R.id.ll_solver).setPadding(0, 0, 0, 0);
            findViewById(R.id.rl_botones_solver).setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_dark));
            solverTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_dark));

            solverPreviousButton.setTextColor(Color.parseColor("#f7f9db"));
            solverLinkButton.setTextColor(Color.parseColor("#f7f9db"));
            solverOkButton.setTextColor(Color.parseColor("#f7f9db"));
            solverText.setTextColor(Color.parseColor("#fcfcfc"));
            solverTitle.setTextColor(Color.parseColor("#f7f9db"));
        } else if (colorTheme.equals("CLASSIC")) {
            findViewById(R.id.ll_solver).setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_background_classic));
            findViewById(R.id.ll_solver).setPadding(0, 0, 0, 0);
            findViewById(R.id.rl_botones_solver).setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_classic));
            solverTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_classic));

            solverPreviousButton.setTextColor(Color.parseColor("#fcfcfc"));
            solverLinkButton.setTextColor(Color.parseColor("#fcfcfc"));
            solverOkButton.setTextColor(Color.parseColor("#fcfcfc"));
            solverText.setTextColor(Color.parseColor("#030303"));
            solverTitle.setTextColor(Color.parseColor("#fcfcfc"));
        }
    }

    public void startSolver() {
        // Marks the solver active at page 0, shows the panel, clears and disables the handwriting
        // overlay and resets both entry handlers. The panel then shows the first matching case: a
        // wrong value, wrong pencil marks, or the next hint, needed marks or a single-value cell,
        // falling back to the human-mind summary when none exists. The apply branch of
        // onClickNextSolver checks the same fields in the same order.
        GameConfig.solverActive = true;
        GameConfig.solverStep = 0;
        findViewById(R.id.fl_solver_layout).setVisibility(View.VISIBLE);
        gestureOverlay.cancelClearAnimation();
        gestureOverlay.clear(true);
        gestureOverlay.setEnabled(false);

        entryHandler.reset();
        entryHandler.clear();
        solverEntryHandler.reset();
        solverEntryHandler.clear();

        solverOkButton.setText(getString(R.string.apply));
        solverPreviousButton.setText(getString(R.string.discard));

        // The solution is computed here on the calling thread, unlike the background
        // ComputeSolutionTask.
        if (!puzzle.hasSolution()) {
            puzzle.computeSolution();
        }

        if (puzzle.hasSolution()) {
            solverFoundError = puzzle.checkForOneError(true);
            puzzleView.invalidate();
        }
        if (solverFoundError) {
            puzzleView.invalidate();
            setupErrorSummary();
        } else if ((GameConfig.wrongMarks = puzzle.getAll_isActualMarksOk()) != null) {
            showSolverMarksError();
        } else {
            // Hints, needed marks and a single-value cell are all gathered before choosing;
            // showSolverStep decides between them.
            hintFinder.findHints(puzzle);
            GameConfig.neededMarks = puzzle.getAll_needAnyCellAnotations();
            GameConfig.trivialSolution = puzzle.anyTrivialSolution();
            // With nothing found the human-mind title is shown, which finishSolverCheck treats as
            // the end of auto-play.
            if (!hintFinder.hasHints() && GameConfig.neededMarks == null && GameConfig.trivialSolution == null) {
                showSolverHumanMindSummary();
            } else {
                showSolverStep();
                puzzleView.invalidate();
            }
        }
    }

    public void startWrongGestureAnimation() {
        // Gives the custom view the points of the overlay's first stroke and repaints it from a
        // background thread every 50 ms; postInvalidate may be called off the UI thread. The loop
        // ends when the view's animation is set to null, as onTouch does on the next touch, or its
        // alpha drops below 0.
        wrongGestureView.set_gesture_wrong_animation(gestureOverlay.getGesture().getStrokes().get(0).points);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (wrongGestureView.gestureWrongAnimation != null && wrongGestureView.animationAlpha >= 0) {
                    try {
                        Thread.sleep(50L);
                        wrongGestureView.postInvalidate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * One round of the automatic solver, run on the UI thread. animateSolverIn opens the panel and
     * finds the next step, and that step is logged. The OK button is then pressed until it reads
     * apply, walking through every page of a multi-page hint, and pressed once more to apply the
     * step. Rounds repeat through startSolutionTask until one of three things happens: the puzzle
     * is solved, no step is found (the human-mind title is shown), or more than 150 steps have
     * been logged. Then the log is written and the activity finishes.
     */
    public void finishSolverCheck() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the panel, which runs startSolver and picks the step, then logs one row
                // naming it: a single-value cell, the current hint's strategy, or the panel title
                // for errors, marks and the human-mind case.
                if (!puzzle.isSolved()) {
                    animateSolverIn();
                    if (GameConfig.trivialSolution != null) {
                        appendSolverLog("Solucion Trivial");
                    } else if (GameConfig.currentHint != null) {
                        appendSolverStep(GameConfig.currentHint.getType());
                    } else {
                        appendSolverLog(solverTitle.getText().toString());
                    }
                }

                boolean continueSolving = false;
                boolean keepSolving;
                if (puzzle.isSolved()) {
                    keepSolving = false;
                } else {
                    // Whether to go on is decided from the title read now, before the step is
                    // applied; the human-mind title stops the run.
                    keepSolving = !solverTitle.getText().equals(getString(R.string.human_mind_title));
                }

                // Each press turns one page of a multi-page hint, and the last page relabels the
                // button apply.
                while (!solverOkButton.getText().equals(context.getString(R.string.apply))) {
                    onClickNextSolver(solverOkButton);
                }

                // This press applies the step and starts closing the panel.
                onClickNextSolver(solverOkButton);

                if (!puzzle.isSolved()) {
                    // More than 150 logged rows on an unsolved puzzle ends auto-play, and
                    // writeSolverFile then writes a BUCLE row.
                    if (solverStepCount > 150) {
                        solverLooped = true;
                    } else {
                        continueSolving = keepSolving;
                    }
                }
                // The next round runs from a fresh thread that posts back to the UI thread, so
                // rounds do not nest on the call stack.
                if (continueSolving) {
                    startSolutionTask();
                } else {
                    if (puzzle.isSolved()) {
                        // Log rows are comma separated: puzzle type, GameConfig.defaultProfileName,
                        // difficulty, 1-based puzzle number, step name or outcome, step count. A
                        // solved puzzle ends with a Resuelto row and an unsolved one with a Human
                        // Brain row.
                        solverLog = solverLog + puzzle.getPuzzleType().name() + "," + GameConfig.defaultProfileName + "," + puzzle.getDifficulty() + "," + (puzzleNumber + 1) + ",Resuelto," + solverStepCount + "\n";
                    } else {
                        solverLog = solverLog + puzzle.getPuzzleType().name() + "," + GameConfig.defaultProfileName + "," + puzzle.getDifficulty() + "," + (puzzleNumber + 1) + ",Human Brain," + solverStepCount + "\n";
                    }

                    // Flushes the rows into accumulatedLog, writes the file and closes the
                    // activity.
                    finishPuzzleAndExit();
                }
            }
        });
    }

    public void animateSolverIn() {
        // startSolver runs first so the panel's content is ready as it slides in from one full
        // width to the left; the keypad fades out over the same 500 ms and becomes INVISIBLE when
        // the fade ends.
        startSolver();
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(animationDuration);

        Animation fadeOut = new AlphaAnimation(1, 0);  //to change the visibility from visible to invisible
        fadeOut.setDuration(animationDuration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.keypad).setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.fl_solver_layout).startAnimation(slideIn);
        findViewById(R.id.keypad).startAnimation(fadeOut);
    }

    public void reloadGestureLibrary() {
        // Reloads the user's gesture library and its ratios from the store after a gesture is
        // added or removed.
        GameConfig.gestureLibrary2 = puzzleStore.getGestureLibrary(1);
        GameConfig.gestureLibrary2.load();
        GameConfig.gestureRatios = puzzleStore.getGestureRatios();
    }

    public void showHandwriteHint() {
        // Clears the selection and replays the stroke that was not recognized.
        entryHandler.clear();
        startWrongGestureAnimation();
    }

    public Dialog createInitialSettingsDialog() {
        // A dialog that cannot be cancelled. Each radio click increments initialSettingsStep and
        // saves the answer under that step's key, step 1 automaintain_annotations, step 2
        // errors_control_automatically, step 3 input_method, while showing the next question. From
        // step 4 on nothing is stored; the options hide and OK appears. The first radio stores
        // true or CELL_THEN_VALUES, the second false or VALUES_THEN_CELL.
        final Dialog dialog = new Dialog(this, R.style.NewDialog_custom_animation_bottom);
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_initial_settings, null);
        final TextView title = (TextView) view.findViewById(R.id.tv_pregunta);
        final RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.radioButton1);
        final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.radioButton2);
        Button ok = (Button) view.findViewById(R.id.button_ok);

        radioButton1.setText(R.string.enable);
        radioButton2.setText(R.string.disable);

        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                initialSettingsStep++;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                if (initialSettingsStep == 1) {
                    title.setText(R.string.pref_init_settings_1);
                    editor.putBoolean("automaintain_annotations", true);
                } else if (initialSettingsStep == 2) {
                    title.setText(R.string.pref_init_settings_2);
                    editor.putBoolean("errors_control_automatically", true);
                } else if (initialSettingsStep == 3) {
                    // From this step on the two options carry the entry order labels.
                    radioButton1.setText(R.string.cell_then_values);
                    radioButton2.setText(R.string.value_then_cells);
                    title.setText(R.string.pref_init_settings_3);

                    editor.putString("input_method", CellEntryOrder.CELL_THEN_VALUES.name());
                } else {
                    title.setMovementMethod(LinkMovementMethod.getInstance());
                    title.setText(R.string.pref_init_settings_end);
                    view.findViewById(R.id.rg_opciones).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_text_bottom).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_ok).setVisibility(View.VISIBLE);
                }
                editor.commit();
                // Unchecking both lets the same option be picked again for the next question.
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
            }
        });
        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                initialSettingsStep++;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                if (initialSettingsStep == 1) {
                    title.setText(R.string.pref_init_settings_1);
                    editor.putBoolean("automaintain_annotations", false);
                } else if (initialSettingsStep == 2) {
                    title.setText(R.string.pref_init_settings_2);
                    editor.putBoolean("errors_control_automatically", false);
                } else if (initialSettingsStep == 3) {
                    radioButton1.setText(R.string.cell_then_values);
                    radioButton2.setText(R.string.value_then_cells);
                    title.setText(R.string.pref_init_settings_3);

                    editor.putString("input_method", CellEntryOrder.VALUES_THEN_CELL.name());
                } else {
                    title.setMovementMethod(LinkMovementMethod.getInstance());
                    title.setText(R.string.pref_init_settings_end);
                    view.findViewById(R.id.rg_opciones).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_text_bottom).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_ok).setVisibility(View.VISIBLE);
                }
                editor.commit();
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Applies the stored answers at once.
                dialog.dismiss();
                loadPreferences();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }

    public void finishPuzzleAndExit() {
        // Moves the current puzzle's rows into accumulatedLog first; the file write and finish
        // then run on the UI thread.
        flushSessionLog();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                writeSolverFile(accumulatedLog);
                finish();
            }
        });
    }

    // Protected call-backs
    // --------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings and handwriting setup both reload preferences. Side menu results are action
        // codes; codes 5 and 11 run their command 200 ms later, and codes not listed are ignored.
        switch (requestCode) {
            case REQUEST_APPLICATION_SETTINGS:
                loadPreferences();
                break;

            case REQUEST_SIDE_MENU:
                switch (resultCode) {
                    case 5:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                eliminateValues();
                            }
                        }, 200L);
                        break;

                    case 6:
                        checkSolution(true, true);
                        break;

                    case 7:
                        togglePauseResume();
                        break;

                    case 8:
                        // Passing false lets a modified puzzle ask before resetting.
                        resetPuzzle(false);
                        break;

                    case 9:
                        // Passing false always asks before resetting the whole source.
                        resetAllPuzzles(false);
                        break;

                    case 10:
                        openSettings();
                        break;

                    case 11:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                computePencilMarks();
                            }
                        }, 200L);
                        break;

                    case 12:
                        Intent creationIntent = new Intent(context, SetHandWriteActivity.class);
                        startActivityForResult(creationIntent, REQUEST_SET_HANDWRITE);
                        break;
                }
                break;

            case REQUEST_SET_HANDWRITE:
                // The handwriting setup must leave at least nine entries in gestureLibrary1; fewer
                // shows a toast and cancels the pending toggle. Enough entries clears the
                // first-time flag and stores it.
                int requiredGestures = 9;

                loadPreferences();
                if (GameConfig.gestureLibrary1.getGestureEntries().size() < requiredGestures) {
                    Toast.makeText(this, getString(R.string.handwrite_bad_setted), Toast.LENGTH_LONG).show();
                    awaitingHandwriteResult = false;
                } else {
                    GameConfig.firstTimeHandwrite = false;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean("primera_vez_handwrite_preference", GameConfig.firstTimeHandwrite);
                    editor.commit();
                }
                // Set only when the handwrite button opened setup; a failed setup cleared it
                // above.
                if (awaitingHandwriteResult) {
                    toggleHandwrite();
                }
                awaitingHandwriteResult = false;
                gestureInProgress = false;
                break;
        }
    }

    public void onClickNextSolver(View view) {
        // Ignored unless the solver is active. The button's label chooses the action: apply
        // performs the step and closes the panel, next turns one page of the hint.
        if (GameConfig.solverActive) {
            Button button = (Button) view;
            if (button.getText().equals(context.getString(R.string.apply))) {
                if (solverFoundError) {
                    // Touches the first cell reported wrong and calls clearSelection on it through
                    // the solver handler.
                    solverEntryHandler.touchCell(puzzle.getCellErrors().iterator().next(), true);
                    solverEntryHandler.clearSelection();
                } else if (GameConfig.wrongMarks != null) {
                    // Wrong marks and needed marks are applied as commands, so they go through the
                    // history and can be undone.
                    EliminateAllWrongMarksSolverCommand command = new EliminateAllWrongMarksSolverCommand(puzzle.values, GameConfig.wrongMarks);
                    executeCommand(command);
                } else if (GameConfig.neededMarks != null) {
                    ComputeAllPencilMarksSolverCommand command = new ComputeAllPencilMarksSolverCommand(puzzle.values, GameConfig.neededMarks);
                    executeCommand(command);
                } else if (GameConfig.trivialSolution != null) {
                    solverEntryHandler.touchCell(GameConfig.trivialSolution, true);
                    // Enters the cell's remaining value, the lowest in its set.
                    solverEntryHandler.enterValue(puzzle.getValues(GameConfig.trivialSolution.row, GameConfig.trivialSolution.col).nextValue(0));
                } else if (GameConfig.currentHint != null) {
                    if (GameConfig.currentHint.getCell() != null) {
                        Position position = new Position(GameConfig.currentHint.getCell().getRow(), GameConfig.currentHint.getCell().getColumn());

                        solverEntryHandler.touchCell(position, true);
                        solverEntryHandler.clearSelection();
                        // Hint values are 1-based and the handler takes 0-based digits.
                        solverEntryHandler.enterValue(GameConfig.currentHint.getValue() - 1);
                    } else if (GameConfig.currentHint.getRule() instanceof ForcingChainRule) {
                        if (GameConfig.currentHint instanceof ForcingChainHint) {
                            // GameConfig.chain was stored reversed in showSolverStep, so index 0
                            // is the last link of the chain walked from its first start.
                            solverEntryHandler.touchCell(new Position(GameConfig.chain.get(0).cell.getRow(), GameConfig.chain.get(0).cell.getColumn()), true);
                            solverEntryHandler.enterValue(GameConfig.chain.get(0).value - 1);
                        }
                    } else {
                        // Every highlighted cell gets each index from 0 to 8 that its
                        // candidateValueSets entry contains entered once.
                        for (int i = 0; i < puzzleView.positions.size(); i++) {
                            solverEntryHandler.touchCell(puzzleView.positions.get(i), true);
                            for (int j = 0; j < 9; j++) {
                                if (puzzleView.candidateValueSets.get(i).contains(j)) {
                                    solverEntryHandler.enterValue(j);
                                }
                            }
                        }
                    }
                }

                // Closing resets the shared GameConfig hint fields once the slide-out ends.
                closeSolverPanel();
            } else if (button.getText().equals(getString(R.string.next))) {

                // Example with getStepCount() 3: page 0 shows next and discard; the first press
                // moves to page 1 and relabels discard as previous; the second reaches page 2 = 3
                // - 1 and relabels next as apply.
                GameConfig.solverStep++;

                if (GameConfig.solverStep == 1) {
                    solverPreviousButton.setText(getString(R.string.previous));
                }
                if (GameConfig.solverStep == GameConfig.currentHint.getStepCount() - 1) {
                    solverOkButton.setText(getString(R.string.apply));
                }

                // Some hint types add highlights on a given page: type 1 on page 1, types 15 to 17
                // and type 2 on page 2.
                if (GameConfig.solverStep == 1 && GameConfig.currentHint.getType() == 1) {
                    puzzleView.set_positions_numero(hintFinder.findPeers());
                } else if (GameConfig.solverStep == 2 && (GameConfig.currentHint.getType() == 15 || GameConfig.currentHint.getType() == 16 || GameConfig.currentHint.getType() == 17)) {
                    ArrayList<Board.Unit> units = new ArrayList<Board.Unit>();
                    for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                        units.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
                    }

                    puzzleView.set_positions(units, false);
                }
                if (GameConfig.solverStep == 2 && GameConfig.currentHint.getType() == 2) {
                    puzzleView.set_positions_numero(hintUnits);
                }

                // Forcing chains use the full explanation, other hints the summary, as in
                // showSolverStep.
                if (GameConfig.currentHint.getRule() instanceof ForcingChainRule) {
                    solverText.setText(hintFinder.getExplanation(context));
                } else {
                    solverText.setText(hintFinder.getSummary(context));
                }
                puzzleView.invalidate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is applied before super.onCreate and before any content view is set.
        PuzzleUtils.applyFullscreen(this);

        super.onCreate(savedInstanceState);
        // Listeners created below use context before onResume runs.
        context = this;

        if (GameConfig.animationEnabled) {
            this.overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
        }

        // The store must exist before gesture resources load; setupGestureOverlay sets the content
        // view, so every findViewById below depends on it running first.
        puzzleStore = new PuzzleStore(this);
        PuzzleUtils.loadGestureResources(this, puzzleStore);
        setupGestureOverlay();

        primaryAdView = new AdView(this);
        secondaryAdView = new AdView(this);
        tertiaryAdView = new AdView(this);

        // No fill on the primary view waits 5 s, destroys it and loads the secondary; other error
        // codes end the chain here.
        primaryAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            destroyAdViews(true, false, false);
                            loadBanner(secondaryAdView, GameConfig.adUnitIdSecondary);
                        }
                    }, 5000L);
                }
            }

            @Override
            public void onAdLoaded() {
                // Counts the impression and hides the placeholder banner behind the ad.
                recordImpression();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.freesudokubanner).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        // No fill here destroys primary and secondary after 5 s and loads the tertiary view.
        secondaryAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            destroyAdViews(true, true, false);
                            loadBanner(tertiaryAdView, GameConfig.adUnitIdTertiary);
                        }
                    }, 5000L);
                }
            }

            @Override
            public void onAdLoaded() {
                recordImpression();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.freesudokubanner).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        // Last in the chain, so it has no failure handler.
        tertiaryAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                recordImpression();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.freesudokubanner).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        background = (ViewGroup) findViewById(R.id.background);

        adsContainer = (ViewGroup) findViewById(R.id.adsContainerXML);

        difficultyLabel = (TextView) findViewById(R.id.labelPuzzleDifficulty);
        sourceLabel = (TextView) findViewById(R.id.labelPuzzleSource);

        puzzleView = (MimevelPuzzleView) findViewById(R.id.viewPuzzle);
        // Hardware keys reach onKey while the grid has focus.
        puzzleView.setOnKeyListener(this);

        timerView = (View_Timer) findViewById(R.id.viewTimer);

        // setupKeypad assigns keypad, which the panel sizing below reads, so it must come first.
        setupKeypad();

        // Keep the solver panel as tall as the keypad.
        syncViewHeight(keypad, findViewById(R.id.fl_solver_layout));

        menuButton = (Button) findViewById(R.id.buttonMenuSudokuSearch);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                openSideMenu();
            }
        });

        congratsLabel = (TextView) findViewById(R.id.labelCongrats);
        dismissCongratsButton = (Button) findViewById(R.id.buttonDismissCongrats);
        dismissCongratsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                dismissCongrats();
            }
        });

        backButton = (ImageButton) findViewById(R.id.buttonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                moveToPuzzle(-1);
            }
        });

        nextButton = (ImageButton) findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                moveToPuzzle(+1);
            }
        });

        // ACTION_DOWN schedules the repeater 200 ms out and returning false lets the normal click
        // still move one puzzle. A short tap moves once; a hold moves again after 200 ms and keeps
        // going faster.
        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    repeatHandler.removeCallbacks(nextPuzzleRepeater);
                    repeatHandler.postAtTime(nextPuzzleRepeater, SystemClock.uptimeMillis() + 200L);
                } else if (action == MotionEvent.ACTION_UP) {
                    repeatHandler.removeCallbacks(nextPuzzleRepeater);
                    repeatDelay = 500;
                }
                return false;
            }
        });

        // Mirror of the next button's listener, stepping backward.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    repeatHandler.removeCallbacks(previousPuzzleRepeater);
                    repeatHandler.postAtTime(previousPuzzleRepeater, SystemClock.uptimeMillis() + 200L);
                } else if (action == MotionEvent.ACTION_UP) {
                    repeatHandler.removeCallbacks(previousPuzzleRepeater);
                    repeatDelay = 500;
                }
                return false;
            }
        });

        startButton = (Button) findViewById(R.id.buttonStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                startGame();
            }
        });

        // Added on top of all content at full-window size, so it sees touches anywhere; onTouch
        // maps them to cells.
        fingertipView = new FingertipView(this);
        fingertipView.setOnTouchListener(this);
        addContentView(fingertipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Theme before puzzle: applyColorTheme reads colorTheme and finds the solver views that
        // setGameState and setupSolverButtons use.
        applyColorTheme();
        restoreOrStart(savedInstanceState);
        // Builds the entry handlers after the puzzle exists and before their state is restored
        // below.
        updateInputMethod();
        // Restores selection, highlighted digit and history, then sets undo and redo buttons as
        // refreshControls does, without its autosave or completion check.
        if (hasSavedPuzzle(savedInstanceState)) {
            entryHandler.restoreState(savedInstanceState);
            if (savedInstanceState.containsKey("highlightedDigit")) {
                puzzleView.setHighlightedDigit(savedInstanceState.getInt("highlightedDigit"));
            }
            history.restoreInstanceState(savedInstanceState.getBundle("history"));
            undoButton.setEnabled(history.canUndo());
            redoButton.setEnabled(history.canRedo());
            redoButton.setVisibility(history.canRedo() ? View.VISIBLE : View.GONE);
            if (invertedKeypad) {
                handwriteButton.setVisibility(history.canRedo() ? View.GONE : View.VISIBLE);
            } else {
                invertButton.setVisibility(history.canRedo() ? View.GONE : View.VISIBLE);
            }
        }

        // Needs the solver views found by applyColorTheme; hands this puzzle's regions to the
        // solver.
        if (GameConfig.solverEnabled) {
            setupSolverButtons();
            shareSolverRegions();
        }

        // Ads load on devices not marked unsupported, and on legacy devices in any case.
        if (!GameConfig.isUnsupportedDevice() || GameConfig.isLegacyDevice()) {
            loadBanner(primaryAdView, GameConfig.adUnitIdPrimary);
        }

        // Automatic play flow.
        if (GameConfig.autoPlay) {
            // Auto-play: clears the logs, loads GameConfig.autoPuzzleNumber in place of the
            // intent's puzzle, starts the game and the first solver round.
            solverLooped = false;
            accumulatedLog = "";
            flushSessionLog();
            loadPuzzle(GameConfig.autoPuzzleNumber);
            startGame();
            startSolutionTask();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for ids it does not know.
        switch (id) {
            case DIALOG_RESET_ALL:
                return createResetAllDialog();

            case DIALOG_RESET_PUZZLE:
                return createResetPuzzleDialog();

            default:
                return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Ads are destroyed first, then source and store are closed when set.
        destroyAdViews(true, true, true);
        super.onDestroy();
        if (puzzleSource != null) {
            puzzleSource.close();
        }
        if (puzzleStore != null) {
            puzzleStore.close();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Keys act only while playing and only on key-down, so each press enters once.
        if (gameState != GAME_STATE_PLAYING) {
            return false;
        }

        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // KEYCODE_1 to KEYCODE_9 are consecutive, so key 1 maps to digit 0 and key 9 to
                // digit 8.
                enterDigit(keyCode - KeyEvent.KEYCODE_1);
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
                // Cursor moves are row and column deltas: up is -1 row, right is +1 column.
                entryHandler.moveCursor(-1, 0);
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                entryHandler.moveCursor(1, 0);
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                entryHandler.moveCursor(0, -1);
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                entryHandler.moveCursor(0, 1);
                return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu opens the side menu; back closes an open solver panel instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openSideMenu();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && GameConfig.solverActive) {
            closeSolverPanel();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Only a running game is stopped and saved. The solver panel closes unless the pause came
        // from opening its tutorial.
        pauseAdViews();
        super.onPause();

        if (gameState == GAME_STATE_PLAYING) {
            stopwatch.stop();
            savePuzzleState();

            if (GameConfig.solverActive && !tutorialOpened) {
                closeSolverPanel();
            }
            tutorialOpened = false;
        }

        setKeepScreenOn(false);
    }

    /**
     * Hands the puzzle's type to the solver through GameConfig, which the practice screen also
     * sets. For squiggly puzzles the irregular regions are copied into GameConfig.positionGrid:
     * each region whose type is "area" becomes one row of nine positions. For other puzzle types
     * the field is cleared.
     */
    private void shareSolverRegions() {
        // puzzleType is refreshed on every call; positionGrid is filled only for squiggly puzzles.
        GameConfig.puzzleType = puzzle.getPuzzleType();
        if (GameConfig.isSquigglyPuzzle()) {
            // Expects at most nine regions of type area, each with at least nine positions, as a
            // 9x9 squiggly grid has; more would run past the arrays.
            GameConfig.positionGrid = new Position[9][9];

            for (int i = 0, areaIndex = 0; i < puzzle.getPuzzleProblem().getRegions().length; i++) {
                if (puzzle.getPuzzleProblem().getRegions()[i].type == "area") {
                    GameConfig.positionGrid[areaIndex] = new Position[9];
                    for (int j = 0; j < 9; j++) {
                        GameConfig.positionGrid[areaIndex][j] = new Position(puzzle.getPuzzleProblem().getRegions()[i].positions[j].row, puzzle.getPuzzleProblem().getRegions()[i].positions[j].col);
                    }
                    areaIndex++;
                }
            }
        } else {
            GameConfig.positionGrid = null;
        }
    }

    @Override
    protected void onResume() {
        // Resumes ads, rereads two preferences and, while playing, restarts time and the
        // handwriting overlay.
        super.onResume();

        resumeAdViews();

        // Reload preferences since they might have changed
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        learningHandwriting = sp.getBoolean("check_learning_handwrite", true);
        autoCheckErrors = sp.getBoolean("errors_control_automatically", false);
        if (GameConfig.solverEnabled) {
            // A practice started from the tutorial used the solver meanwhile: its own hint replaced
            // this panel's, so the panel closes, and the solver gets this puzzle's regions back.
            if (!GameConfig.solverActive && findViewById(R.id.fl_solver_layout).getVisibility() == View.VISIBLE)
                closeSolverPanel();
            shareSolverRegions();
        }
        if (gameState == GAME_STATE_PLAYING) {
            setKeepScreenOn(true);

            // The overlay takes strokes only with handwriting on and no solver panel active.
            if (GameConfig.handwriteEnabled) {
                if (!GameConfig.solverEnabled) {
                    gestureOverlay.setEnabled(true);
                } else if (!GameConfig.solverActive) {
                    gestureOverlay.setEnabled(true);
                }
            } else {
                gestureOverlay.setEnabled(false);
            }

            if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN")) {
                findViewById(R.id.ll_nueva_partida).setBackgroundColor(Color.parseColor("#00000000"));
            }

            // Time resumes only for a game that was being played.
            stopwatch.start();
        }

        context = this;
        MessageStore.storeMessages(PreferenceManager.getDefaultSharedPreferences(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved without a source, so hasSavedPuzzle later finds no source id and the
        // intent is used again.
        super.onSaveInstanceState(outState);

        if (puzzleSource != null) {
            outState.putString("puzzleSourceId", puzzleSource.getSourceId());
            outState.putInt("puzzleNumber", puzzleNumber);
            outState.putInt("gameState", gameState);
            Integer highlightedDigit = puzzleView.getHighlightedDigit();
            if (highlightedDigit != null) {
                outState.putInt("highlightedDigit", highlightedDigit);
            }
            outState.putBundle("history", history.saveInstanceState());
            entryHandler.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // While the solver panel is open touches are left alone.
        if (GameConfig.solverEnabled && GameConfig.solverActive) {
            return false;
        }

        if (GameConfig.handwriteEnabled) {
            // One touch sequence at a time while handwriting; outside play touches are ignored.
            if (this.gestureInProgress) {
                return false;
            }
            if (gameState != GAME_STATE_PLAYING) {
                return false;
            }

            fingertipView.getLocationOnScreen(fingertipLocation);
            puzzleView.getLocationOnScreen(viewLocation);

            // Turns overlay coordinates into puzzle view coordinates. Example: overlay at (0, 0)
            // on screen, grid at (20, 300), touch at (120, 450) gives (100, 150) inside the grid.
            float touchX = event.getX() + fingertipLocation[0] - viewLocation[0];
            float touchY = event.getY() + fingertipLocation[1] - viewLocation[1];

            // findPosition takes a fraction of a cell width and a jitter size in pixels, 10 dp
            // here, and returns null off the grid.
            float distanceThreshold = 0.5f; // fraction of cell width
            int vibrationSize = PuzzleUtils.dpToPixels(this, 10);

            // map the touch event to a puzzle cell
            Position position = puzzleView.findPosition(touchX, touchY, distanceThreshold, vibrationSize);

            int act = event.getAction();
            // outside of the grid and press down event
            if (position == null && act == MotionEvent.ACTION_DOWN) {
                // A press that starts off the grid is not handled.
                return false;
            }

            // Clue cells are passed as not modifiable.
            boolean modifiable = position != null && !puzzle.isClue(position.row, position.col);
            if (position != null) {
                touchedPosition = new Position(position.row, position.col);
            }

            // finger down
            if (act == MotionEvent.ACTION_DOWN) {
                // A new touch stops the wrong-stroke replay, whose thread loops while the
                // animation is non-null.
                if (wrongGestureView.gestureWrongAnimation != null) {
                    wrongGestureView.gestureWrongAnimation = null;
                }
                fingertipView.hide();
                entryHandler.reset();

                this.gestureInProgress = true;
                // In handwriting mode the cell is touched on down as well as on up.
                entryHandler.touchCell(position, modifiable);
                return false;
            }
            // finger up
            else if (act == MotionEvent.ACTION_UP) {
                // Releasing off the grid passes a null position.
                this.gestureInProgress = false;
                entryHandler.touchCell(position, modifiable);
            } else {
                // Moves and cancels hide the cursor and reset the handler.
                fingertipView.hide();
                entryHandler.reset();
            }

            return true;
        }

        if (gameState != GAME_STATE_PLAYING) {
            return false;
        }

        fingertipView.getLocationOnScreen(fingertipLocation);
        puzzleView.getLocationOnScreen(viewLocation);

        float touchX = event.getX() + fingertipLocation[0] - viewLocation[0];
        float touchY = event.getY() + fingertipLocation[1] - viewLocation[1];

        float distanceThreshold = 0.5f; // fraction of cell width
        int vibrationSize = PuzzleUtils.dpToPixels(this, 10);

        // map the touch event to a puzzle cell
        Position position = puzzleView.findPosition(touchX, touchY, distanceThreshold, vibrationSize);
        int act = event.getAction();
        // outside of the grid and press down event
        if (position == null && act == MotionEvent.ACTION_DOWN) {
            return false;
        }

        boolean modifiable = position != null && !puzzle.isClue(position.row, position.col);

        // finger down or moving
        if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE) {
            // While the finger is down the cursor is drawn at the cell centre, converted back into
            // overlay coordinates; off the grid it hides.
            if (position != null) {
                PointF pos = puzzleView.getCellCenter(position);
                pos.x += viewLocation[0] - fingertipLocation[0];
                pos.y += viewLocation[1] - fingertipLocation[1];
                fingertipView.show(pos, modifiable);
            } else {
                fingertipView.hide();
            }
            // Nothing is selected until the finger lifts.
            entryHandler.reset();

            return true;
        }
        // finger up
        else if (act == MotionEvent.ACTION_UP) {
            fingertipView.hide();
            // Lifting selects the cell under the finger, or passes null when off the grid.
            entryHandler.touchCell(position, modifiable);
        } else {
            fingertipView.hide();
            entryHandler.reset();
        }

        return true;
    }

    public void setupErrorSummary() {
        // Picks the duplicate-value or simple-error texts; both titles lead the link button to
        // tutorial page 0.
        if (puzzle.is_error_duplicidad()) {
            solverText.setText(getString(R.string.duplicity_error_summary));
            solverTitle.setText(getString(R.string.duplicity_error_title));
            solverLinkButton.setText(getString(R.string.duplicity_error_strategy));
        } else {
            solverText.setText(getString(R.string.simple_error_summary));
            solverTitle.setText(getString(R.string.simple_error_title));
            solverLinkButton.setText(getString(R.string.simple_error_strategy));
        }
    }

    public void setupGestureOverlay() {
        // Reads colorTheme, wraps one of three layouts in a GestureOverlayView and makes the
        // overlay the content view; the solver layouts are used when the solver is on, the
        // non-relative one on legacy devices.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        colorTheme = sharedPreferences.getString("color_theme", ColorTheme.ZEN_GARDEN.name());

        gestureOverlay = PuzzleUtils.createGestureOverlay(this);
        // Strokes stay on screen for GameConfig.delay before fading.
        gestureOverlay.setFadeOffset(GameConfig.delay);

        View content;

        if (GameConfig.solverEnabled) {
            if (GameConfig.isLegacyDevice()) {
                content = getLayoutInflater().inflate(R.layout.mimevel_new_norelative, null);
            } else {
                content = getLayoutInflater().inflate(R.layout.mimevel_new, null);
            }
        } else {
            content = getLayoutInflater().inflate(R.layout.mimevel, null);
        }

        gestureOverlay.addView(content);
        // The overlay is the root, so later findViewById calls search the layout inflated inside
        // it.
        setContentView(gestureOverlay);
        gestureOverlay.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent motionEvent) {
            }

            @Override
            public void onGesture(GestureOverlayView overlay, MotionEvent motionEvent) {
            }

            @Override
            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent motionEvent) {
            }

            @Override
            public void onGestureEnded(GestureOverlayView overlay, MotionEvent motionEvent) {
                // Judges a finished stroke by its first stroke's bounding box against a cell, a
                // ninth of the grid view's height. Strokes over three quarters of a cell on either
                // axis go to three libraries in turn, font, handwriting and the user's own, each
                // with its own score threshold; the first whose top prediction passes handles the
                // stroke and returns. Example with a 900 px grid: cell 100, recognition from 75
                // px.
                gestureInProgress = false;

                // recognizeStroke reads this path later in this method.
                PuzzleUtils.strokeData = new PointPath(overlay.getGesture().getStrokes().get(0).points);
                float lengthY = overlay.getGesture().getStrokes().get(0).boundingBox.height();
                float lengthX = overlay.getGesture().getStrokes().get(0).boundingBox.width();
                float cellSize = puzzleView.getHeight() / 9;
                float minSize = 3.0f * cellSize / 4.0f;
                if ((lengthY > minSize) || (lengthX > minSize)) {
                    // Font library first, judged against the font threshold.
                    ArrayList<Prediction> predictions = GameConfig.gestureLibrary1.recognize(overlay.getGesture());

                    Prediction prediction = null;
                    if (predictions.size() > 0)
                        prediction = predictions.get(0);
                    if ((prediction != null) && (prediction.score > GameConfig.fontScoreThreshold)) {
                        // The font and handwriting libraries are read by parsing their labels as
                        // integers, so every entry there must be named with a plain number or this
                        // throws. A top guess of 1 or 7 with other candidates present goes to
                        // PuzzleUtils.recognizeStroke, which works on the stroke path stored in
                        // strokeData above. If recognizeStroke returns neither digit, the recognizer's
                        // own label is used, with the same height rule.
                        if (((Integer.parseInt(prediction.name) == 1) || (Integer.parseInt(prediction.name) == 7)) && (predictions.size() > 1)
                                && (prediction.score - predictions.get(1).score < GameConfig.scoreDeltaThreshold)) {
                            int guess = PuzzleUtils.recognizeStroke();
                            if (guess == 1 || guess == 7) {
                                // A 1 is entered only when the stroke is over two cells tall, e.g.
                                // above 200 px with 100 px cells; a shorter 1 is dropped.
                                if (guess != 1 || lengthY > (cellSize * 2)) {
                                    enterDigit(guess - 1);
                                }
                            } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10
                                    && (Integer.parseInt(prediction.name) != 1 || lengthY > (cellSize * 2))) {
                                enterDigit(Integer.parseInt(prediction.name) - 1);
                            }
                        } else if (((Integer.parseInt(prediction.name) == 4) || (Integer.parseInt(prediction.name) == 9)) && (predictions.size() > 1)
                                && (prediction.score - predictions.get(1).score < GameConfig.scoreDeltaThreshold)) {
                            // For a close 4 or 9, recognizeStroke decides; this pair has no height
                            // rule.
                            int guess = PuzzleUtils.recognizeStroke();
                            if (guess == 4 || guess == 9) {
                                enterDigit(guess - 1);
                            } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10) {
                                enterDigit(Integer.parseInt(prediction.name) - 1);
                            }
                        } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10
                                && (Integer.parseInt(prediction.name) != 1 || lengthY > (cellSize * 2))) {
                            enterDigit(Integer.parseInt(prediction.name) - 1);
                        }
                        return;
                    }

                    // Reached only when the font library's top score did not pass; the same rules
                    // apply with the handwriting threshold.
                    predictions = GameConfig.gestureLibrary3.recognize(overlay.getGesture());

                    prediction = null;
                    if (predictions.size() > 0)
                        prediction = predictions.get(0);
                    if ((prediction != null) && (prediction.score > GameConfig.handwritingScoreThreshold)) {
                        if (((Integer.parseInt(prediction.name) == 1) || (Integer.parseInt(prediction.name) == 7)) && (predictions.size() > 1)
                                && (prediction.score - predictions.get(1).score < GameConfig.scoreDeltaThreshold)) {
                            int guess = PuzzleUtils.recognizeStroke();
                            if (guess == 1 || guess == 7) {
                                if (guess != 1 || lengthY > (cellSize * 2)) {
                                    enterDigit(guess - 1);
                                }
                            } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10
                                    && (Integer.parseInt(prediction.name) != 1 || lengthY > (cellSize * 2))) {
                                enterDigit(Integer.parseInt(prediction.name) - 1);
                            }
                        } else if (((Integer.parseInt(prediction.name) == 4) || (Integer.parseInt(prediction.name) == 9)) && (predictions.size() > 1)
                                && (prediction.score - predictions.get(1).score < GameConfig.scoreDeltaThreshold)) {
                            int guess = PuzzleUtils.recognizeStroke();
                            if (guess == 4 || guess == 9) {
                                enterDigit(guess - 1);
                            } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10) {
                                enterDigit(Integer.parseInt(prediction.name) - 1);
                            }
                        } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10
                                && (Integer.parseInt(prediction.name) != 1 || lengthY > (cellSize * 2))) {
                            enterDigit(Integer.parseInt(prediction.name) - 1);
                        }
                        return;
                    }

                    // The user's own library; its entry names start with the digit, read with
                    // Character.getNumericValue.
                    predictions = GameConfig.gestureLibrary2.recognize(overlay.getGesture());
                    prediction = null;
                    if (predictions.size() > 0)
                        prediction = predictions.get(0);
                    if ((prediction != null) && (prediction.score > GameConfig.userScoreThreshold)) {
                        if (Character.getNumericValue(prediction.name.charAt(0)) > 0 && Character.getNumericValue(prediction.name.charAt(0)) < 10) {
                            if ((Character.getNumericValue(prediction.name.charAt(0)) == 1 && lengthY > (cellSize * 2)) || (Character.getNumericValue(prediction.name.charAt(0)) != 1)) {
                                enterDigit(Character.getNumericValue(prediction.name.charAt(0)) - 1);
                            }

                            // Stores where and what was recognized so the next digit entry, clear
                            // or undo can rate this match through commitPendingGesture.
                            if (touchedPosition != null) {
                                markedPosition = new Position(touchedPosition.row, touchedPosition.col);
                            }
                            pendingGestureName = prediction.name;
                            if (!pendingGestureName.equals("")) {
                                pendingGesture = overlay.getGesture();
                            }
                        }
                        return;
                    }

                    // No library passed. A stroke over two cells on either axis is handled as a
                    // failed digit.
                    if ((lengthY > (cellSize * 2)) || (lengthX > (cellSize * 2))) {
                        Dialog dialog;
                        if (learningHandwriting) {
                            ArrayList<GesturePoint> scaledPoints = new ArrayList<GesturePoint>();
                            // The points array holds x,y pairs, hence the step of 2; each point is
                            // scaled to 0.6 and gets its index as timestamp.
                            for (int i = 0; i < overlay.getGesture().getStrokes().get(0).points.length; i = i + 2) {
                                scaledPoints.add(new GesturePoint(overlay.getGesture().getStrokes().get(0).points[i] * 0.6f, overlay.getGesture().getStrokes().get(0).points[i + 1] * 0.6f, i));
                            }

                            GestureStroke stroke = new GestureStroke(scaledPoints);
                            wrongGesture = new Gesture();
                            wrongGesture.addStroke(stroke);

                            dialog = createGestureWrongDialog();
                        } else {
                            // When the count reaches 4 the learning dialog shows and the count
                            // drops to -4, so the next one comes after eight more failed strokes.
                            GameConfig.wrongGestureCount++;
                            showHandwriteHint();
                            if (GameConfig.wrongGestureCount != 4) {
                                return;
                            }
                            GameConfig.wrongGestureCount = -4;
                            dialog = createLearningDialog();
                        }
                        dialog.show();
                        return;
                    }

                    // Unrecognized strokes under half a cell on both axes are ignored.
                    if (!(lengthY > (cellSize / 2)) && !(lengthX > (cellSize / 2))) {
                        return;
                    }
                    // Once the tutorial has shown three times it is skipped; the hint replay shows
                    // instead, and only when learning is off.
                    if (GameConfig.tinyGestureCount >= 3) {
                        if (!learningHandwriting) {
                            showHandwriteHint();
                        }
                        return;
                    }
                } else if ((!(lengthY > (cellSize / 2)) && !(lengthX > (cellSize / 2))) || GameConfig.tinyGestureCount >= 3) {
                    return;
                }

                // Remaining strokes, from half a cell up to two cells, clear the overlay and show
                // the tiny-number tutorial, counted in tinyGestureCount. Example with 100 px
                // cells: 60 px shows it, 40 px is ignored, 250 px unrecognized goes to the
                // failed-digit path.
                overlay.cancelClearAnimation();
                overlay.clear(true);

                Dialog dialog = createTutorialDialog(0);
                dialog.show();
                GameConfig.tinyGestureCount++;
            }
        });

        gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            }
        });

        // Nine flags, one per digit button of the wrong-gesture dialog; the empty name means no
        // pending gesture.
        selectedDigits = new boolean[9];
        pendingGestureName = "";

        PuzzleUtils.initPatterns();
        // Found after setContentView, inside the overlay's layout.
        wrongGestureView = (Mimevel_CustomView) findViewById(R.id.wrong_gesture_view);
    }

    public void setupHandwriteButton() {
        // First use opens the handwriting setup and toggles on its return; later clicks toggle
        // directly.
        handwriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (GameConfig.firstTimeHandwrite) {
                    awaitingHandwriteResult = true;
                    Intent creationIntent = new Intent(context, SetHandWriteActivity.class);
                    startActivityForResult(creationIntent, REQUEST_SET_HANDWRITE);
                } else {
                    toggleHandwrite();
                }
            }
        });
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads both flags from preferences; the overlay is enabled only with handwriting on while
        // playing, disabled otherwise.
        GameConfig.handwriteEnabled = sharedPreferences.getBoolean("handwrite_preference", false);
        GameConfig.firstTimeHandwrite = sharedPreferences.getBoolean("primera_vez_handwrite_preference", true);

        if (GameConfig.handwriteEnabled) {
            handwriteButton.setImageResource(R.drawable.handwrite_on);
            if (gameState == GAME_STATE_PLAYING) {
                gestureOverlay.setEnabled(true);
                return;
            }
        } else {
            handwriteButton.setImageResource(R.drawable.handwrite);
        }
        gestureOverlay.setEnabled(false);
    }

    public void syncViewHeight(final View source, final View target) {
        // The listener stays registered, so the target follows every later height change of the
        // source.
        ViewTreeObserver vto = source.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = target.getLayoutParams();
                // Setting the same height again would ask for another layout pass, and so on
                // without end.
                if (params.height != source.getHeight()) {
                    params.height = source.getHeight();
                    target.setLayoutParams(params);
                }
            }
        });
    }

    public void setupKeypad() {
        // Shows one of four keypad layouts from keypad_disposition and points the button fields at
        // it: CLASSIC, INVERT, CLASSIC_I, and any other value gives the reverse-inverted layout.
        // Listeners are attached again on every call.
        keypad = (ViewGroup) findViewById(R.id.keypad);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        longClickEnabled = sharedPreferences.getBoolean("long_click_enabled", true);

        digitButtons = new KeypadToggleButton[9];

        KeypadButton clear;
        ImageButton solver;
        KeypadButton menu;

        if (sharedPreferences.getString("keypad_disposition", "CLASSIC").equals("CLASSIC")) {
            invertedKeypad = false;
            findViewById(R.id.keypad_reverse).setVisibility(View.GONE);
            findViewById(R.id.keypad_classic).setVisibility(View.VISIBLE);
            findViewById(R.id.keypad_classic_inv).setVisibility(View.GONE);
            findViewById(R.id.keypad_reverse_inv).setVisibility(View.GONE);

            digitButtons[0] = (KeypadToggleButton) findViewById(R.id.input_1);
            digitButtons[1] = (KeypadToggleButton) findViewById(R.id.input_2);
            digitButtons[2] = (KeypadToggleButton) findViewById(R.id.input_3);
            digitButtons[3] = (KeypadToggleButton) findViewById(R.id.input_4);
            digitButtons[4] = (KeypadToggleButton) findViewById(R.id.input_5);
            digitButtons[5] = (KeypadToggleButton) findViewById(R.id.input_6);
            digitButtons[6] = (KeypadToggleButton) findViewById(R.id.input_7);
            digitButtons[7] = (KeypadToggleButton) findViewById(R.id.input_8);
            digitButtons[8] = (KeypadToggleButton) findViewById(R.id.input_9);

            clear = (KeypadButton) findViewById(R.id.input_clear);
            solver = (ImageButton) findViewById(R.id.input_solver);
            invertButton = (KeypadButton) findViewById(R.id.input_invert);
            menu = (KeypadButton) findViewById(R.id.input_menu);

            undoButton = (ImageButton) findViewById(R.id.input_undo);
            redoButton = (ImageButton) findViewById(R.id.input_redo);
            handwriteButton = (ImageButton) findViewById(R.id.input_handwrite);
        } else if (sharedPreferences.getString("keypad_disposition", "CLASSIC").equals("INVERT")) {
            invertedKeypad = false;
            findViewById(R.id.keypad_classic).setVisibility(View.GONE);
            findViewById(R.id.keypad_reverse).setVisibility(View.VISIBLE);
            findViewById(R.id.keypad_classic_inv).setVisibility(View.GONE);
            findViewById(R.id.keypad_reverse_inv).setVisibility(View.GONE);

            digitButtons[0] = (KeypadToggleButton) findViewById(R.id.input_1_r);
            digitButtons[1] = (KeypadToggleButton) findViewById(R.id.input_2_r);
            digitButtons[2] = (KeypadToggleButton) findViewById(R.id.input_3_r);
            digitButtons[3] = (KeypadToggleButton) findViewById(R.id.input_4_r);
            digitButtons[4] = (KeypadToggleButton) findViewById(R.id.input_5_r);
            digitButtons[5] = (KeypadToggleButton) findViewById(R.id.input_6_r);
            digitButtons[6] = (KeypadToggleButton) findViewById(R.id.input_7_r);
            digitButtons[7] = (KeypadToggleButton) findViewById(R.id.input_8_r);
            digitButtons[8] = (KeypadToggleButton) findViewById(R.id.input_9_r);

            clear = (KeypadButton) findViewById(R.id.input_clear_r);
            solver = (ImageButton) findViewById(R.id.input_solver_r);
            invertButton = (KeypadButton) findViewById(R.id.input_invert_r);
            menu = (KeypadButton) findViewById(R.id.input_menu_r);
            undoButton = (ImageButton) findViewById(R.id.input_undo_r);
            redoButton = (ImageButton) findViewById(R.id.input_redo_r);
            handwriteButton = (ImageButton) findViewById(R.id.input_handwrite_r);
        } else {
            // Example: "CLASSIC_I" picks the _i buttons; any other stored value picks the _r_i
            // ones.
            boolean classicInverted = sharedPreferences.getString("keypad_disposition", "CLASSIC").equals("CLASSIC_I");
            invertedKeypad = true;
            if (classicInverted) {
                findViewById(R.id.keypad_classic).setVisibility(View.GONE);
                findViewById(R.id.keypad_reverse).setVisibility(View.GONE);
                findViewById(R.id.keypad_classic_inv).setVisibility(View.VISIBLE);
                findViewById(R.id.keypad_reverse_inv).setVisibility(View.GONE);
                digitButtons[0] = (KeypadToggleButton) findViewById(R.id.input_1_i);
                digitButtons[1] = (KeypadToggleButton) findViewById(R.id.input_2_i);
                digitButtons[2] = (KeypadToggleButton) findViewById(R.id.input_3_i);
                digitButtons[3] = (KeypadToggleButton) findViewById(R.id.input_4_i);
                digitButtons[4] = (KeypadToggleButton) findViewById(R.id.input_5_i);
                digitButtons[5] = (KeypadToggleButton) findViewById(R.id.input_6_i);
                digitButtons[6] = (KeypadToggleButton) findViewById(R.id.input_7_i);
                digitButtons[7] = (KeypadToggleButton) findViewById(R.id.input_8_i);
                digitButtons[8] = (KeypadToggleButton) findViewById(R.id.input_9_i);

                clear = (KeypadButton) findViewById(R.id.input_clear_i);
                solver = (ImageButton) findViewById(R.id.input_solver_i);
                invertButton = (KeypadButton) findViewById(R.id.input_invert_i);
                menu = (KeypadButton) findViewById(R.id.input_menu_i);
                undoButton = (ImageButton) findViewById(R.id.input_undo_i);
                redoButton = (ImageButton) findViewById(R.id.input_redo_i);
                handwriteButton = (ImageButton) findViewById(R.id.input_handwrite_i);
            } else {
                findViewById(R.id.keypad_classic).setVisibility(View.GONE);
                findViewById(R.id.keypad_reverse).setVisibility(View.GONE);
                findViewById(R.id.keypad_classic_inv).setVisibility(View.GONE);
                findViewById(R.id.keypad_reverse_inv).setVisibility(View.VISIBLE);
                digitButtons[0] = (KeypadToggleButton) findViewById(R.id.input_1_r_i);
                digitButtons[1] = (KeypadToggleButton) findViewById(R.id.input_2_r_i);
                digitButtons[2] = (KeypadToggleButton) findViewById(R.id.input_3_r_i);
                digitButtons[3] = (KeypadToggleButton) findViewById(R.id.input_4_r_i);
                digitButtons[4] = (KeypadToggleButton) findViewById(R.id.input_5_r_i);
                digitButtons[5] = (KeypadToggleButton) findViewById(R.id.input_6_r_i);
                digitButtons[6] = (KeypadToggleButton) findViewById(R.id.input_7_r_i);
                digitButtons[7] = (KeypadToggleButton) findViewById(R.id.input_8_r_i);
                digitButtons[8] = (KeypadToggleButton) findViewById(R.id.input_9_r_i);

                clear = (KeypadButton) findViewById(R.id.input_clear_r_i);
                solver = (ImageButton) findViewById(R.id.input_solver_r_i);
                invertButton = (KeypadButton) findViewById(R.id.input_invert_r_i);
                menu = (KeypadButton) findViewById(R.id.input_menu_r_i);
                undoButton = (ImageButton) findViewById(R.id.input_undo_r_i);
                redoButton = (ImageButton) findViewById(R.id.input_redo_r_i);
                handwriteButton = (ImageButton) findViewById(R.id.input_handwrite_r_i);
            }
        }

        for (int digit = 0; digit < 9; digit++) {
            // Copied into a final local so each listener keeps its own digit.
            final int d = digit;
            digitButtons[digit].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    enterDigit(d);
                }
            });
            digitButtons[digit].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View clicked) {
                    // Clears the marked cell first, then enters the digit into it.
                    if (longClickEnabled) {
                        clearMarkedCell();
                        enterDigit(d);
                        return true;
                    }
                    // Returning false lets the press be handled as a normal click.
                    return false;
                }
            });
        }
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                clearMarkedCell();
            }
        });
        solver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Opens the panel only when the solver exists and is not already open.
                if (GameConfig.solverEnabled && !GameConfig.solverActive) {
                    animateSolverIn();
                }
            }
        });
        invertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                invertValues();
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                openSideMenu();
            }
        });
        // Must follow the lookups above, since it uses this layout's handwrite button.
        setupHandwriteButton();
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                handleUndo();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                redoLastAction();
            }
        });
    }

    public void showSolverHumanMindSummary() {
        // finishSolverCheck reads this title to stop auto-play.
        solverText.setText(getString(R.string.human_mind_summary));
        solverTitle.setText(getString(R.string.human_mind_title));
        solverLinkButton.setText(getString(R.string.link_mind_strategy));
    }

    public void openTutorial(int page) {
        // Lays out the tutorial board at the size of the parent container, marks tutorialOpened so
        // onPause keeps the solver panel, and opens the strategy screen at the given page.
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.parentContainerXML);

        int windowHeight = parent.getHeight();

        GameConfig.layoutBoard(parent.getWidth(), windowHeight);

        tutorialOpened = true;

        Intent intent = new Intent(context, SudokuStrategy.class);
        intent.putExtra("PAGE_TUTO", page);
        startActivity(intent);
    }

    public void showSolverNeedMarksSummary() {
        solverText.setText(getString(R.string.marks_need_summary));
        solverTitle.setText(getString(R.string.marks_need_title));
        solverLinkButton.setText(getString(R.string.marks_error_strategy));
    }

    public void setupSolverButtons() {
        // The link button opens a tutorial page chosen by the panel's title text, so titles must
        // equal the strings compared; unmatched titles open nothing. The previous button discards
        // on page 0 and otherwise steps back; OK goes to onClickNextSolver.
        hintFinder = new HintFinder();
        solverLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (!solverTitle.getText().equals(getString(R.string.link_mind_strategy))) {
                    if (solverTitle.getText().equals(getString(R.string.duplicity_error_title)) || solverTitle.getText().equals(getString(R.string.simple_error_title)))
                        openTutorial(0);
                    else if (solverTitle.getText().equals(getString(R.string.marks_error_title)) || solverTitle.getText().equals(getString(R.string.marks_need_title)) || solverTitle.getText().equals(getString(R.string.trivial_solution_title)))
                        openTutorial(2);
                    else if (solverTitle.getText().equals(StrategyNames.getInstance().fullHouse))
                        openTutorial(3);
                    else if (solverTitle.getText().equals(getString(R.string.cross_hatching_title)) || solverTitle.getText().equals(getString(R.string.hidden_single_title)) || solverTitle.getText().equals(getString(R.string.hidden_single_anotations_title)))
                        openTutorial(4);
                    else if (solverTitle.getText().equals(getString(R.string.naked_single_title)))
                        openTutorial(7);
                    else if (solverTitle.getText().equals(context.getString(R.string.hidden_pairs_title)) || solverTitle.getText().equals(context.getString(R.string.hidden_triplets_title)) || solverTitle.getText().equals(getString(R.string.hidden_quads_title)) || solverTitle.getText().equals(context.getString(R.string.hidden_sets_title)))
                        openTutorial(8);
                    else if (solverTitle.getText().equals(getString(R.string.naked_pairs_title)) || solverTitle.getText().equals(getString(R.string.naked_triplets_title)) || solverTitle.getText().equals(getString(R.string.naked_quads_title)) || solverTitle.getText().equals(getString(R.string.naked_sets_title)))
                        openTutorial(9);
                    else if (solverTitle.getText().equals(getString(R.string.pointing_title)))
                        openTutorial(10);
                    else if (solverTitle.getText().equals(getString(R.string.claiming_title)))
                        openTutorial(11);
                    else if (solverTitle.getText().equals(getString(R.string.xwing_title)))
                        openTutorial(12);
                    else if (solverTitle.getText().equals(getString(R.string.swordfish_title)) || solverTitle.getText().equals(getString(R.string.jellyfish_title)))
                        openTutorial(13);
                    else if (solverTitle.getText().equals(getString(R.string.xywing_title)))
                        openTutorial(14);
                    else if (solverTitle.getText().equals(getString(R.string.xyzwing_title)))
                        openTutorial(15);
                    else if (solverTitle.getText().equals(getString(R.string.unique_rectangle_type1_title)))
                        openTutorial(17);
                    else if (solverTitle.getText().equals(getString(R.string.unique_rectangle_type2_title)))
                        openTutorial(19);
                    else if (solverTitle.getText().equals(getString(R.string.turbot_fish_title)))
                        openTutorial(21);
                    else if (solverTitle.getText().equals(getString(R.string.forcing_chain_title)) || solverTitle.getText().equals(getString(R.string.forcing_x_chain_title)) || solverTitle.getText().equals(getString(R.string.forcing_y_chain_title)))
                        openTutorial(23);
                }
            }
        });
        solverPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Mirror of the next path: page 0 relabels previous as discard and drops the
                // page-1 highlight of type 1; page 1 of type 2 drops its page-2 highlight; page 1
                // of types 15 to 17 returns to the units filtered as in showSolverStep.
                if (GameConfig.solverActive) {
                    Button button = (Button) clicked;
                    if (button.getText().equals(context.getString(R.string.discard))) {
                        closeSolverPanel();
                    } else if (button.getText().equals(context.getString(R.string.previous))) {
                        GameConfig.solverStep--;

                        if (GameConfig.solverStep == 0) {
                            solverPreviousButton.setText(getString(R.string.discard));
                            if (GameConfig.currentHint.getType() == 1) {
                                puzzleView.set_positions_numero();
                            }
                        } else if (GameConfig.solverStep == 1 && GameConfig.currentHint.getType() == 2) {
                            puzzleView.set_positions_numero();
                        } else if (GameConfig.solverStep == 1 && (GameConfig.currentHint.getType() == 15 || GameConfig.currentHint.getType() == 16 || GameConfig.currentHint.getType() == 17)) {
                            ArrayList<Board.Unit> units = new ArrayList<Board.Unit>();

                            if (((SetHint) GameConfig.currentHint).regionType == Board.Row.class) {
                                for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                                    if (((SetHint) GameConfig.currentHint).getUnits()[i].getKind() == 2) {
                                        units.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
                                    }
                                }
                            } else {
                                for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                                    if (((SetHint) GameConfig.currentHint).getUnits()[i].getKind() == 1) {
                                        units.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
                                    }
                                }
                            }

                            puzzleView.set_positions(units, false);
                        }
                        // Leaving the last page relabels apply as next. Example with 3 pages: back
                        // from page 2 to page 1 = 3 - 2.
                        if (GameConfig.solverStep == GameConfig.currentHint.getStepCount() - 2) {
                            solverOkButton.setText(getString(R.string.next));
                        }

                        if (GameConfig.currentHint.getRule() instanceof ForcingChainRule) {
                            solverText.setText(hintFinder.getExplanation(context));
                        } else {
                            solverText.setText(hintFinder.getSummary(context));
                        }
                        puzzleView.invalidate();
                    }
                }
            }
        });

        solverOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The same handler that auto-play presses directly.
                onClickNextSolver(clicked);
            }
        });
    }

    public void writeSolverFile(String log) {
        // Appends the log to solver.txt in a fixed folder on external storage; errors are only
        // logged.
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FreeSudoku" + File.separator;

        if (solverLooped) {
            // After a loop the file gets one BUCLE row for the current puzzle in place of the
            // accumulated rows.
            log = puzzle.getPuzzleType().name() + "," + GameConfig.defaultProfileName + "," + puzzle.getDifficulty() + "," + (puzzleNumber + 1) + ",BUCLE," + solverStepCount + "\n";
        }

        File dir = new File(context.getFilesDir() + File.separator + "solversudoku" + File.separator);
        dir.mkdirs();
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(externalPath + "solver.txt", true)));
            writer.write(log);
            writer.close();
        } catch (Exception e) {
            Log.e("Ficheros",
                    "Error al escribir fichero a memoria externa "
                            + e.getMessage() + "\n" + e.toString());
        }
    }

    public void showSolverStep() {
        // Stores the hint in GameConfig.currentHint, fills title and text, and sets the grid
        // highlights for its kind; each case returns once its highlights are set. Callers reach
        // here only when a hint, needed marks or a single-value cell exists; with no hint, the
        // single-value or needed-marks check below returns before currentHint is read.
        Hint hint = hintFinder.getCurrentHint();
        GameConfig.currentHint = hint;
        boolean hasHint;

        if (hint != null) {
            // Hints with pages start on next; otherwise the button keeps the apply label set by
            // startSolver.
            if (hint.getStepCount() > 0) {
                solverOkButton.setText(getString(R.string.next));
            }

            String explanation;
            if (GameConfig.currentHint.getRule() instanceof ForcingChainRule) {
                explanation = hintFinder.getExplanation(context);
            } else {
                explanation = hintFinder.getSummary(context);
            }
            if (explanation != "") {
                solverText.setText(explanation);
            } else {
                solverText.setText(GameConfig.currentHint.toString());
            }
            solverTitle.setText(hintFinder.getTitle(context));
            solverLinkButton.setText(getString(R.string.link_tutorial));
            hasHint = true;
        } else {
            hasHint = false;
        }

        // A single-value cell takes over the panel unless marks are needed first.
        if (GameConfig.neededMarks == null && GameConfig.trivialSolution != null) {
            showSolverTrivialSolution();
            solverLinkButton.setText(getString(R.string.marks_error_strategy));
            solverOkButton.setText(getString(R.string.apply));
            return;
        }

        // Type 0 needs no extra highlights.
        if (hasHint && GameConfig.currentHint.getType() == 0) {
            GameConfig.neededMarks = null;
            GameConfig.trivialSolution = null;
            return;
        }

        if (hasHint && GameConfig.currentHint.getType() == 1) {
            puzzleView.set_positions(hintFinder.findPeers(), true);
            puzzleView.set_positions_numero();

            if (GameConfig.isSquigglyPuzzle()) {
                puzzleView.set_positions_squiggly(hintFinder.getSquigglyPositions(), false);
            } else {
                puzzleView.set_lista_posiciones_region_celda_pista(0, false);
            }

            GameConfig.neededMarks = null;
            GameConfig.trivialSolution = null;
            return;
        }

        // Types 2 and 22 that need no marks are shown before the needed-marks check; the same
        // types that need marks are only shown after it, when no marks are needed.
        if (hasHint && GameConfig.currentHint.getType() == 2 && !((HiddenSingleHint) GameConfig.currentHint).needsMarks) {
            puzzleView.set_positions_numero();
            puzzleView.set_lista_posiciones_region_celda_pista(GameConfig.currentHint.getRegionIndex(), false);
            hintUnits = hintFinder.findGroupsAt(GameConfig.currentHint.getUnits()[0], puzzleView.numberPositions);
            puzzleView.set_positions(hintUnits, true);
            GameConfig.neededMarks = null;
            GameConfig.trivialSolution = null;
            return;
        }

        if (hasHint && GameConfig.currentHint.getType() == 22 && !((SingleHint) GameConfig.currentHint).needsMarks) {
            ArrayList<Board.Unit> units = hintFinder.getGroupsFor(GameConfig.currentHint.getCell());
            hintFinder.removeRedundant(units);
            puzzleView.set_positions(units, false);
            GameConfig.neededMarks = null;
            GameConfig.trivialSolution = null;
            return;
        }

        // With marks needed and no earlier case, the panel asks to fill them in.
        if (GameConfig.neededMarks != null) {
            showSolverNeedMarksSummary();
            solverLinkButton.setText(getString(R.string.marks_error_strategy));
            solverOkButton.setText(getString(R.string.apply));
            return;
        }

        if (hasHint && GameConfig.currentHint.getType() == 2 && ((HiddenSingleHint) GameConfig.currentHint).needsMarks) {
            puzzleView.set_positions_numero();
            puzzleView.set_lista_posiciones_region_celda_pista(GameConfig.currentHint.getRegionIndex(), false);
            hintUnits = hintFinder.findGroupsAt(GameConfig.currentHint.getUnits()[0], puzzleView.numberPositions);
            puzzleView.set_positions(hintUnits, true);
            GameConfig.neededMarks = null;
            GameConfig.trivialSolution = null;
            return;
        }

        if (hasHint && GameConfig.currentHint.getType() == 22 && ((SingleHint) GameConfig.currentHint).needsMarks) {
            ArrayList<Board.Unit> units = hintFinder.getGroupsFor(GameConfig.currentHint.getCell());
            hintFinder.removeRedundant(units);
            puzzleView.set_positions(units, false);
            GameConfig.neededMarks = null;
            GameConfig.trivialSolution = null;
            return;
        }

        // These set-hint cases cast the hint to SetHint and pass its units, cells and the
        // removable potentials of index 0 to the view.
        if (hasHint && (GameConfig.currentHint.getType() == 18 || GameConfig.currentHint.getType() == 19
                || GameConfig.currentHint.getType() == 20 || GameConfig.currentHint.getType() == 21)) {
            puzzleView.set_positions(new ArrayList<Board.Unit>(Arrays.asList(((SetHint) GameConfig.currentHint).getUnits())), false);
            puzzleView.set_lista_posiciones_celdas_multivalues_general(new ArrayList<Board.Unit>(Arrays.asList(((SetHint) GameConfig.currentHint).getUnits())), ((SetHint) GameConfig.currentHint).getCells(), false, ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
            puzzleView.set_multivalues_correct(((SetHint) GameConfig.currentHint).getCells());
            return;
        }

        if (hasHint && (GameConfig.currentHint.getType() == 15 || GameConfig.currentHint.getType() == 16
                || GameConfig.currentHint.getType() == 17)) {
            ArrayList<Board.Unit> units = new ArrayList<Board.Unit>();
            // Row-type sets keep units of kind 2, others units of kind 1.
            if (((SetHint) GameConfig.currentHint).regionType == Board.Row.class) {
                for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                    if (((SetHint) GameConfig.currentHint).getUnits()[i].getKind() == 2) {
                        units.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
                    }
                }
            } else {
                for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                    if (((SetHint) GameConfig.currentHint).getUnits()[i].getKind() == 1) {
                        units.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
                    }
                }
            }
            puzzleView.set_positions(units, false);
            puzzleView.set_lista_posiciones_celdas_multivalues_general(new ArrayList<Board.Unit>(Arrays.asList(((SetHint) GameConfig.currentHint).getUnits())), ((SetHint) GameConfig.currentHint).getCells(), false, ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
            puzzleView.set_multivalues_correct(((SetHint) GameConfig.currentHint).getCells());
            return;
        }

        // Unit 0 is highlighted one way, then both units the other way.
        if (hasHint && (GameConfig.currentHint.getType() == 13 || GameConfig.currentHint.getType() == 14)) {
            ArrayList<Board.Unit> units = new ArrayList<Board.Unit>();
            units.add(((SetHint) GameConfig.currentHint).getUnits()[0]);
            puzzleView.set_positions(units, false);

            units.add(((SetHint) GameConfig.currentHint).getUnits()[1]);
            puzzleView.set_positions(units, true);

            puzzleView.set_lista_posiciones_celdas_multivalues_general(new ArrayList<Board.Unit>(Arrays.asList(((SetHint) GameConfig.currentHint).getUnits())), ((SetHint) GameConfig.currentHint).getCells(), false, ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
            puzzleView.set_multivalues_correct(((SetHint) GameConfig.currentHint).getCells());
            return;
        }

        if (hasHint && GameConfig.currentHint.getRule().toString().equals(GameConfig.directIntersectionName)) {
            ArrayList<Board.Unit> units = new ArrayList<Board.Unit>();
            for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                units.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
            }
            puzzleView.set_positions(units, false);
            puzzleView.set_lista_posiciones_celdas_multivalues_general(new ArrayList<Board.Unit>(Arrays.asList(((SetHint) GameConfig.currentHint).getUnits())), ((SetHint) GameConfig.currentHint).getCells(), false, ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
            return;
        }

        // Types 29 and 30 skip this block and reach the XY case at the end, which casts the rule
        // to XyRule and the hint to FishHint.
        if (GameConfig.currentHint.getType() != 29 && GameConfig.currentHint.getType() != 30) {
            if (hasHint && (GameConfig.currentHint.getType() == 7 || GameConfig.currentHint.getType() == 8
                    || GameConfig.currentHint.getType() == 9 || GameConfig.currentHint.getType() == 10)) {
                ArrayList<Board.Unit> units = new ArrayList<Board.Unit>();
                for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                    units.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
                }
                puzzleView.set_positions(units, false);
                puzzleView.set_lista_posiciones_celdas_multivalues_general(new ArrayList<Board.Unit>(Arrays.asList(((SetHint) GameConfig.currentHint).getUnits())), ((SetHint) GameConfig.currentHint).getCells(), true, ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
                puzzleView.set_multivalues_correct(((SetHint) GameConfig.currentHint).getCells());
                return;
            }

            if (hasHint && (GameConfig.currentHint.getType() == 3 || GameConfig.currentHint.getType() == 4
                    || GameConfig.currentHint.getType() == 5 || GameConfig.currentHint.getType() == 6)) {
                ArrayList<Board.Unit> units = new ArrayList<Board.Unit>();
                for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                    units.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
                }
                puzzleView.set_positions(units, false);
                puzzleView.set_cells_aux_direct_hidden(new ArrayList<Board.Unit>(Arrays.asList(((SetHint) GameConfig.currentHint).getUnits())), ((SetHint) GameConfig.currentHint).getCells(), true, ((SetHint) GameConfig.currentHint).getSelectedPotentials(0));
                return;
            }

            if (hasHint && GameConfig.currentHint.getRule().toString().equals(GameConfig.uniquePatternsName)) {
                Hint loopHint = GameConfig.currentHint;
                if (loopHint instanceof UniqueLoopHint) {
                    puzzleView.set_cells_unique_loops(((SetHint) loopHint).getCells(), false);
                } else {
                    puzzleView.set_cells_unique_loops(((SetHint) loopHint).getCells(), true);

                    ArrayList<Board.Unit> chosen = hintFinder.findCommonGroup(((SetHint) GameConfig.currentHint).getCells());
                    puzzleView.set_lista_posiciones_celdas_multivalues_unique2(chosen, ((SetHint) GameConfig.currentHint).getCells(), false, null);
                    puzzleView.set_positions(chosen, false);
                }

                // Copies the view's selected cells into an array for set_multivalues_correct.
                int size = puzzleView.selectedCells.size();
                Cell[] corrected = new Cell[size];
                for (int i = 0; i < size; i++) {
                    corrected[i] = puzzleView.selectedCells.get(i);
                }
                puzzleView.set_multivalues_correct(corrected);
                return;
            }

            // Walks the chain from the first start and inserts each link at the front, reversing
            // it. Example: links A, B, C become [C, B, A]; the apply step uses index 0.
            if (GameConfig.currentHint.getRule() instanceof ForcingChainRule
                    && GameConfig.currentHint instanceof ForcingChainHint) {
                Collection<ChainLink> starts = ((ForcingChainHint) GameConfig.currentHint).getChainStarts();
                Collection<ChainLink> chain = ((ForcingChainHint) GameConfig.currentHint).getChain(starts.iterator().next());
                GameConfig.chain = new ArrayList<ChainLink>();
                for (ChainLink node : chain) {
                    GameConfig.chain.add(0, node);
                }
            } else {
                // Any other hint reaching here adds no highlights.
                if (!(GameConfig.currentHint.getRule() instanceof ForcingChainRule)) {
                    return;
                }
                if (!(GameConfig.currentHint instanceof ChainHint)) {
                    return;
                }
                Collection<ChainLink> starts = ((ChainHint) GameConfig.currentHint).getChainStarts();
                Collection<ChainLink> chain = ((ChainHint) GameConfig.currentHint).getChain(starts.iterator().next());
                GameConfig.chain = new ArrayList<ChainLink>();
                for (ChainLink node : chain) {
                    GameConfig.chain.add(0, node);
                }
            }

            puzzleView.set_turbot_fish_multivalues(GameConfig.chain);
            return;
        }

        // Simple XY hints mark all cells; others drop the first. Example: three cells give an
        // array of cells 1 and 2.
        if (((XyRule) GameConfig.currentHint.getRule()).simple) {
            puzzleView.set_positions(hintFinder.findLinkedGroups(((FishHint) GameConfig.currentHint).getCells(), -1), false);
            puzzleView.set_multivalues_correct(((FishHint) GameConfig.currentHint).getCells());
        } else {
            puzzleView.set_positions(hintFinder.findChainGroups(((FishHint) GameConfig.currentHint).getCells(), -1), false);
            Cell[] corrected = new Cell[((FishHint) GameConfig.currentHint).getCells().length - 1];
            for (int i = 1; i < ((FishHint) GameConfig.currentHint).getCells().length; i++) {
                corrected[i - 1] = ((FishHint) GameConfig.currentHint).getCells()[i];
            }
            puzzleView.set_multivalues_correct(corrected);
        }

        puzzleView.set_lista_posiciones_celdas_multivalues(((FishHint) GameConfig.currentHint).getRemovablePotentials(0).keySet(), ((FishHint) GameConfig.currentHint).getCells());
    }

    public void closeSolverPanel() {
        // Slides the panel out to the left over 500 ms: as it starts, error marks are cleared if
        // errors were shown; when it ends the panel hides, the shared hint fields are cleared and
        // handwriting returns on an unsolved puzzle. solverActive is cleared at once, before the
        // animation ends.
        Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideOut.setDuration(animationDuration);

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (solverFoundError) {
                    puzzle.clearErrors();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.fl_solver_layout).setVisibility(View.GONE);
                GameConfig.currentHint = null;
                GameConfig.wrongMarks = null;
                GameConfig.neededMarks = null;
                GameConfig.trivialSolution = null;
                if (!puzzle.isSolved() && GameConfig.handwriteEnabled) {
                    gestureOverlay.setEnabled(true);
                }
                puzzleView.invalidate();
            }
        });

        Animation fadeIn = new AlphaAnimation(0, 1);  //to change the visibility from invisible to visible
        fadeIn.setDuration(animationDuration);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.keypad).setVisibility(View.VISIBLE);
                entryHandler.activate();
            }
        });
        findViewById(R.id.fl_solver_layout).startAnimation(slideOut);
        // A solved puzzle keeps the keypad hidden, so the entry handler is not reactivated.
        if (!puzzle.isSolved()) {
            findViewById(R.id.keypad).startAnimation(fadeIn);
        }
        GameConfig.solverActive = false;
    }

    public void showSolverTrivialSolution() {
        // Puts the cell's remaining value, 1-based, in place of NUMBER_SOL. Example: value index 4
        // shows as 5.
        solverText.setText(getString(R.string.trivial_solution_summary).replace("NUMBER_SOL", String.valueOf(puzzle.getValues(GameConfig.trivialSolution.row, GameConfig.trivialSolution.col).nextValue(0) + 1)));
        solverTitle.setText(getString(R.string.trivial_solution_title));
        solverLinkButton.setText(getString(R.string.marks_error_strategy));
    }

    public void showSolverMarksError() {
        solverText.setText(getString(R.string.marks_error_summary));
        solverTitle.setText(getString(R.string.marks_error_title));
        solverLinkButton.setText(getString(R.string.marks_error_strategy));
    }

    public void startSolutionTask() {
        // Runs one round. finishSolverCheck posts its work to the UI thread, so this thread only
        // starts it; exceptions thrown while posting are dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    finishSolverCheck();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public void flushSessionLog() {
        // Moves the current rows into accumulatedLog and resets the row buffer and step count for
        // the next puzzle.
        if (solverLog != null && solverLog != "") {
            accumulatedLog = accumulatedLog + solverLog;
        }
        solverLog = "";

        solverStepCount = 0;
    }

    public void saveRateCounter(int count) {
        // Stored in the PreferenciasSudoku file, separate from the default preferences.
        SharedPreferences settings = getSharedPreferences("PreferenciasSudoku", MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putInt("contadorPleaseEnterRate", count);
        preferencesEditor.commit();
    }

    public int getPleaseRateCounter() {
        SharedPreferences settings = getSharedPreferences("PreferenciasSudoku", MODE_PRIVATE);

        // Defaults to 9, so the first maybePromptRating call raises it to 10 without prompting.
        return settings.getInt("contadorPleaseEnterRate", 9);
    }

    public void maybePromptRating() {
        // Example: 9 becomes 10 with no prompt; 10 prompts and resets to 0; 0 through 9 count up,
        // so after the first prompt one comes every eleventh call. Values above 10 never prompt
        // and are left unchanged.
        int count = getPleaseRateCounter();
        if (count == 10) {
            saveRateCounter(0);
            GameConfig.showRateUs = true;
        }
        if (count < 10) {
            GameConfig.showRateUs = false;
            count++;
            saveRateCounter(count);
        }
        if (count > 10) {
            GameConfig.showRateUs = false;
        }

        if (GameConfig.showRateUs) {
            Intent creationIntent = new Intent(this, RenviRio.class);
            startActivity(creationIntent);
        }
    }

    public Dialog createLearningDialog() {
        // Shows the learning checkbox preset from the preference; OK saves it and updates
        // learningHandwriting.
        final Dialog dialog = new Dialog(this, R.style.NewDialog_custom_animation_bottom);
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_activate_learning, null);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBox learningCheckBox = (CheckBox) view.findViewById(R.id.cb_learning);
        learningCheckBox.setChecked(preferences.getBoolean("check_learning_handwrite", true));
        Button ok = (Button) view.findViewById(R.id.button_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("check_learning_handwrite", ((CheckBox) view.findViewById(R.id.cb_learning)).isChecked());
                editor.commit();

                learningHandwriting = ((CheckBox) view.findViewById(R.id.cb_learning)).isChecked();
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }

    public Dialog createTutorialDialog(int type) {
        // The type picks the text; the previous button is hidden and OK only dismisses.
        final Dialog dialog = new Dialog(this, R.style.NewDialog_custom_animation_bottom);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_tutorial, null);

        switch (type) {
            case 0:
                ((TextView) view.findViewById(R.id.tv_tuto)).setText(getString(R.string.tiny_number_written));
                break;
            case 1:
                ((TextView) view.findViewById(R.id.tv_tuto)).setText(getString(R.string.box_unselected));
                break;
            case 2:
                ((TextView) view.findViewById(R.id.tv_tuto)).setText(getString(R.string.handwrite_must_write));
                break;
        }
        Button previous = (Button) view.findViewById(R.id.button_anterior);
        previous.setVisibility(View.INVISIBLE);
        Button ok = (Button) view.findViewById(R.id.button_ok);
        ok.setText(getString(R.string.got_it));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }

    public Dialog createGestureWrongDialog() {
        // Lets the user say which digit an unrecognized stroke was. Digit buttons are found by the
        // names button_1 to button_9 and parse their own label, so each label must be its digit.
        // The stroke is drawn into the dialog's overlay 500 ms after creation by a one-shot timer;
        // that overlay is disabled, so it only displays.
        final Dialog dialog = new Dialog(this, R.style.NewDialog_custom_animation_bottom);
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_gesture_wrong, null);

        for (int i = 0; i < selectedDigits.length; i++) {
            selectedDigits[i] = false;
        }

        for (int i = 0; i < 9; i++) {
            view.findViewById(getResources().getIdentifier("button_" + (i + 1), "id", getPackageName()))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            int selected = -1;
                            for (int j = 0; j < selectedDigits.length; j++) {
                                if (selectedDigits[j]) {
                                    selected = j;
                                    break;
                                }
                            }

                            // Deselects the previous choice so one digit is chosen at a time.
                            if (selected != -1) {
                                view.findViewById(getResources().getIdentifier("button_" + (selected + 1), "id", getPackageName()))
                                        .setBackgroundResource(R.drawable.rectangle_wrong_numbers);
                                selectedDigits[selected] = false;
                            }
                            selected = Integer.parseInt(((Button) clicked).getText().toString());
                            view.findViewById(getResources().getIdentifier("button_" + selected, "id", getPackageName()))
                                    .setBackgroundResource(R.drawable.rectangle_wrong_numbers_selected);
                            selectedDigits[selected - 1] = true;
                        }
                    });
        }
        final Handler handler = new Handler();
        final Timer timer = new Timer(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((GestureOverlayView) view.findViewById(R.id.gestureOverlayView)).setGesture(wrongGesture);
                            }
                        });
                    }
                });
                // Cancels the timer after its only run.
                timer.cancel();
            }
        }, 500L);

        // Discarding clears the stroke on the main overlay too.
        view.findViewById(R.id.tv_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                gestureOverlay.cancelClearAnimation();
                gestureOverlay.clear(true);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_add_gesture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                int selected = -1;
                for (int j = 0; j < selectedDigits.length; j++) {
                    if (selectedDigits[j]) {
                        selected = j;
                        break;
                    }
                }

                // Without a choice a prompt shows and the dialog stays. With one, the digit is
                // entered, the stroke is stored in the store and in the user library under the
                // 1-based digit, and the library is reloaded; storage errors are ignored.
                if (selected != -1) {
                    enterDigit(selected);
                    try {
                        puzzleStore.storeGesture(wrongGesture, selected + 1);
                        GameConfig.gestureLibrary2.addGesture(String.valueOf(selected + 1), wrongGesture);
                        GameConfig.gestureLibrary2.save();
                        reloadGestureLibrary();
                    } catch (Exception e) {
                    }
                    dialog.dismiss();
                } else {
                    view.findViewById(R.id.tv_gnr_medio).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(view);
        view.findViewById(R.id.gestureOverlayView).setEnabled(false);
        return dialog;
    }

    public void recordImpression() {
        // Adds one to the total and weekly impression counters in the default preferences.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("total_impresions", settings.getInt("total_impresions", 0) + 1);
        editor.putInt("impresiones_semanales", settings.getInt("impresiones_semanales", 0) + 1);

        editor.commit();
    }

    public void openSideMenu() {
        // Passes which actions fit the current state; paused follows the same rule as
        // setGameState. The choice comes back in onActivityResult.
        try {
            Intent intent = new Intent(this, SideMenuActivity.class);

            boolean canCheckSolution = gameState == GAME_STATE_PLAYING;
            boolean isPaused = gameState == GAME_STATE_READY_TO_PLAY && !puzzle.isSolved() && stopwatch.getElapsed() > 0L;
            boolean canPauseResume = (gameState == GAME_STATE_PLAYING) || isPaused;
            boolean canResetPuzzle = gameState == GAME_STATE_PLAYING;
            boolean canResetAllPuzzles = gameState == GAME_STATE_READY_TO_PLAY;

            intent.putExtra("checkpuzzle", canCheckSolution);
            intent.putExtra("ispaused", isPaused);
            intent.putExtra("pauseresumevisible", canPauseResume);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean eliminateValuesVisible =
                    (gameState == GAME_STATE_PLAYING)
                            && sharedPreferences.getBoolean("enable_eliminate_values", false);
            intent.putExtra("eliminatevaluesvisible", eliminateValuesVisible);
            intent.putExtra("eliminatevaluesenabled", puzzle.canEliminateValues());

            boolean computePencilMarksVisible =
                    (gameState == GAME_STATE_PLAYING)
                            && sharedPreferences.getBoolean("enable_compute_pencil_marks", true);
            intent.putExtra("computepencilmarksvisible", computePencilMarksVisible);

            intent.putExtra("resetpuzzle", canResetPuzzle);
            intent.putExtra("resetallpuzzles", canResetAllPuzzles);

            startActivityForResult(intent, REQUEST_SIDE_MENU);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appendSolverStep(int type) {
        // Logs a row with the strategy name for the hint type, then increments the step count.
        solverLog = solverLog + puzzle.getPuzzleType().name() + "," + GameConfig.defaultProfileName + "," + puzzle.getDifficulty() + "," + (puzzleNumber + 1) + "," + StrategyNames.getInstance().getStrategyName(type) + "," + solverStepCount + "\n";

        solverStepCount = solverStepCount + 1;
    }

    public void appendSolverLog(String message) {
        // Same row layout with free text in place of the strategy name.
        solverLog = solverLog + puzzle.getPuzzleType().name() + "," + GameConfig.defaultProfileName + "," + puzzle.getDifficulty() + "," + (puzzleNumber + 1) + "," + message + "," + solverStepCount + "\n";

        solverStepCount = solverStepCount + 1;
    }

    // Actions
    // --------------------------------------------------------------------------------

    void checkSolution(boolean checkAgainstSolution, boolean checkPencilMarks) {
        // Preferences can narrow the check: pencil marks are checked only when caller and
        // check_pencil_marks both allow it, and a check against the solution needs
        // check_against_solution too. Without a solution one is computed in the background first.
        // Example: enterDigit passes false, false, so only checkPuzzle(false, false) runs.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        boolean checkAgainstSolutionPref = sp.getBoolean("check_against_solution", true);

        boolean checkPencilMarksPref = sp.getBoolean("check_pencil_marks", false);

        if (!checkPencilMarks) {
            checkPencilMarksPref = false;
        }

        if (checkAgainstSolutionPref && checkAgainstSolution) {
            if (puzzle.hasSolution()) {
                checkPuzzle(true, checkPencilMarksPref);
            } else {
                new ComputeSolutionTask().execute();
            }
        } else {
            checkPuzzle(false, checkPencilMarksPref);
        }
    }

    void clearMarkedCell() {
        // Outside play nothing happens. A pending recognized gesture is rated 0 if the touch is
        // still on its cell, 1 otherwise.
        if (gameState != GAME_STATE_PLAYING) {
            return;
        }

        entryHandler.clearSelection();
        if (pendingGestureName != "") {
            int result;
            if (markedPosition != null && touchedPosition != null && markedPosition.same_position(touchedPosition)) {
                result = 0;
            } else {
                result = 1;
            }
            commitPendingGesture(result);
        }

        cancelToast();
    }

    void computePencilMarks() {
        // Runs as a command, so it can be undone.
        executeCommand(new ComputeAllPencilMarksCommand());
    }

    void dismissCongrats() {
        setGameState(GAME_STATE_READY_TO_PLAY);
    }

    void eliminateValues() {
        executeCommand(new EliminateValuesCommand());
    }

    public void toggleHandwrite() {
        // Flips handwriting, saves the preference and updates the icon; the overlay is enabled
        // only while playing.
        GameConfig.handwriteEnabled = !GameConfig.handwriteEnabled;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("handwrite_preference", GameConfig.handwriteEnabled);
        editor.commit();

        if (GameConfig.handwriteEnabled) {
            handwriteButton.setImageResource(R.drawable.handwrite_on);
            if (gameState == GAME_STATE_PLAYING) {
                gestureOverlay.setEnabled(true);
            } else {
                gestureOverlay.setEnabled(false);
            }
        } else {
            handwriteButton.setImageResource(R.drawable.handwrite);
            gestureOverlay.setEnabled(false);
        }
    }

    void handleUndo() {
        // The pending gesture is rated even if nothing was undone.
        boolean success = history.undo();
        if (success) {
            refreshControls();
        }

        if (pendingGestureName != "") {
            int result;
            if (markedPosition != null && touchedPosition != null && markedPosition.same_position(touchedPosition)) {
                result = 0;
            } else {
                result = 1;
            }
            commitPendingGesture(result);
        }
    }

    void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, REQUEST_APPLICATION_SETTINGS);
    }

    // timer update callback from Timer implementation

    @Override
    public void onTimeChanged(long totalMillis) {
        // postInvalidate may be called off the UI thread.
        timerView.text = TimeFormat.format(totalMillis);
        timerView.postInvalidate();
    }

    void redoLastAction() {
        boolean success = history.redo();
        if (success) {
            refreshControls();
        }
    }

    void resetAllPuzzles(boolean confirmed) {
        // Unconfirmed calls only show the dialog, whose OK calls back with true.
        if (confirmed) {
            resetFolderPuzzles();
        } else {
            showDialog(DIALOG_RESET_ALL);
        }
    }

    void resetPuzzle(boolean confirmed) {
        // An unmodified puzzle resets without asking. The stored game is deleted before openPuzzle
        // reloads the puzzle from its source.
        if (!confirmed && puzzle.isModified()) {
            showDialog(DIALOG_RESET_PUZZLE);
            return;
        }

        stopwatch.stop();
        deleteAutoSave();
        openPuzzle(puzzleNumber);
    }

    void startGame() {
        // A solved puzzle on the start screen is reset, asking first if modified; in auto-play it
        // is reset without asking and play starts. The first game ever, with no stored games and
        // the flag unset, shows the initial settings dialog once, since the flag is stored before
        // it opens.
        if (!GameConfig.autoPlay) {
            maybePromptRating();
        }

        if (gameState == GAME_STATE_READY_TO_PLAY && puzzle.isSolved()) {
            if (!GameConfig.autoPlay) {
                resetPuzzle(false);
            } else {
                resetPuzzle(true);
                setGameState(GAME_STATE_PLAYING);
            }
        } else {
            setGameState(GAME_STATE_PLAYING);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        if (puzzleStore.countGames() == 0L && !settings.getBoolean("initial_game_settings", false)) {
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("initial_game_settings", true);
            editor.commit();
            initialSettingsStep = 0;
            Dialog dialog = createInitialSettingsDialog();
            dialog.show();
        }
    }

    void invertValues() {
        // Outside play the invert button does nothing.
        if (gameState != GAME_STATE_PLAYING) {
            return;
        }

        entryHandler.invert();
        cancelToast();
    }

    public void commitPendingGesture(int result) {
        // Only names longer than one character are rated. update_ratio takes the result and
        // returns the new ratio; below GameConfig.minGestureRatio the entry is removed from
        // library and store, otherwise the ratio is saved and reloaded. The name is cleared in
        // every case.
        if (pendingGestureName != "" && pendingGestureName != null && pendingGestureName.length() > 1) {
            if (GameConfig.gestureRatios.update_ratio(pendingGestureName, result) < GameConfig.minGestureRatio) {
                try {
                    GameConfig.gestureLibrary2.removeEntry(pendingGestureName);
                    GameConfig.gestureLibrary2.save();
                    puzzleStore.deleteGesture(pendingGestureName);
                    reloadGestureLibrary();
                } catch (Exception e) {
                }
            } else if (GameConfig.gestureRatios.get_ratio_gesture(pendingGestureName) != null) {
                try {
                    puzzleStore.saveRatioGesture(GameConfig.gestureRatios.get_ratio_gesture(pendingGestureName));
                    GameConfig.gestureRatios = puzzleStore.getGestureRatios();
                } catch (Exception e) {
                }
            }
        }
        pendingGestureName = "";
    }

    void enterDigit(int digit) {
        // Ignored outside play. A pending gesture is rated 0 when the entered digit matches its
        // name's first character and the touch stays on its cell, 1 otherwise; then an automatic
        // silent check runs if enabled.
        if (gameState != GAME_STATE_PLAYING) {
            return;
        }

        entryHandler.enterValue(digit);

        if (pendingGestureName != "") {
            if (Character.getNumericValue(pendingGestureName.charAt(0)) == digit + 1) {
                if (markedPosition != null && touchedPosition != null && markedPosition.same_position(touchedPosition)) {
                    commitPendingGesture(0);
                } else {
                    commitPendingGesture(1);
                }
            } else {
                commitPendingGesture(1);
            }
        }

        cancelToast();

        if (autoCheckErrors) {
            silentCheck = true;
            checkSolution(false, false);
            silentCheck = false;
        }
    }

    /**
     * Computes the solution in the background for checkSolution, showing a progress dialog unless
     * the check was silent.
     */
    private final class ComputeSolutionTask extends AsyncTask<Void, Integer, Integer> {

        private boolean wasRunning;
        private ProgressDialog progressDialog;
        private boolean silentMode;

        @Override
        protected Integer doInBackground(Void... params) {
            // The result decides below: 1 checks the puzzle, 0 reports an invalid puzzle, other
            // values do nothing.
            return puzzle.computeSolution();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!silentMode) {
                progressDialog.dismiss();
            }

            // The stopwatch resumes only if it was running when the task began.
            if (wasRunning) {
                stopwatch.start();
            }

            if (result == 1) {
                // Silent mode carries through to the check; pencil marks are checked only when not
                // silent.
                silentCheck = silentMode;
                checkPuzzle(true, !silentMode);
                silentCheck = false;
            } else if (result == 0) {
                showErrorToastResource(R.string.warn_invalid_puzzle);
            }
        }

        @Override
        protected void onPreExecute() {
            // Time stops while the solution is computed.
            silentMode = silentCheck;
            wasRunning = stopwatch.isRunning();
            stopwatch.stop();

            if (!silentMode) {
                String message = getResources().getString(R.string.message_computing_solution);
                progressDialog = ProgressDialog.show(MimevelActivity.this, "", message, true);
            }
        }
    }
}
