/*
 * Runs a practice screen for one solving technique: it loads a puzzle from a source, lets the
 * player fill it by keypad, hardware keys, touches or handwritten gestures, and ends the practice
 * once the technique no longer applies or has been applied through the solver panel. onCreate
 * builds the views, loads the puzzle from the launching intent or saved state, and hands control
 * to setGameState, which switches the screen between ready, playing and completed. Every digit
 * entry goes through an EntryHandler into commands that History executes, and updateButtons then
 * decides whether the practice is complete. The solver panel opens with openSolverPanel, is drawn
 * by showSolverStep, is stepped or applied by onClickNextSolver, and slides away in
 * closeSolverPanel. Static GameConfig fields hold the state these parts share: solverActive,
 * currentHint, solverStep, neededMarks, trivialSolution, wrongMarks, chain and positionGrid.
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
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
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
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.caa.sudoku.R;
import com.googlecode.mimevel.commands.AbstractCommand;
import com.googlecode.mimevel.commands.ComputeAllPencilMarksCommand;
import com.googlecode.mimevel.commands.ComputeAllPencilMarksSolverCommand;
import com.googlecode.mimevel.commands.EliminateAllWrongMarksSolverCommand;
import com.googlecode.mimevel.commands.EliminateValuesCommand;
import com.googlecode.mimevel.commands.CommandContext;
import com.googlecode.mimevel.commands.SetValuesCommand;
import com.googlecode.mimevel.commands.SetValuesUpdatingAnnotationsCommand;
import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.history.Command;
import com.googlecode.mimevel.history.History;
import com.googlecode.mimevel.input.EntryContext;
import com.googlecode.mimevel.input.EntryHandler;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.ValueSet;
import com.googlecode.mimevel.source.PuzzleDefinition;
import com.googlecode.mimevel.source.PuzzleSource;
import com.googlecode.mimevel.source.PuzzleSources;
import com.googlecode.mimevel.source.SourceUtils;
import com.renvirio.java.RenviRio;
import com.pelsavia.tutorial.GameConfig;
import com.pelsavia.tutorial.PuzzleBank;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnTouchListener for the full-screen fingertip overlay, View.OnKeyListener for
 * the puzzle view, and TimeListener so the stopwatch can push elapsed time into the timer view.
 */
public class MimevelActivityPracticeTechnique extends Activity implements View.OnTouchListener, View.OnKeyListener,
        TimeListener {
    /**
     * Computes the puzzle's solution off the UI thread and then reports on the board. onPreExecute
     * stops the timer and remembers whether it ran, and onPostExecute restarts it. A result of 1
     * runs a counting check, 0 shows the invalid-puzzle warning, and any other result shows
     * nothing.
     */
    private final class ComputeSolutionTask extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog progressDialog;
        private boolean wasTimerRunning;

        /**
         * A snapshot of suppressFeedback taken in onPreExecute, because the field can change
         * before onPostExecute runs on the UI thread. The same snapshot decides whether a progress
         * dialog exists, so showing and dismissing it stay paired.
         */
        private boolean suppressFeedbackBefore;

        @Override
        protected Integer doInBackground(Void... params) {
            // The returned count is read in onPostExecute: 1 and 0 are handled there, and other
            // values only restore the timer.
            return currentPuzzle.computeSolution();
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // The progress dialog was created only under this same condition, so checking it again
            // keeps dismiss from running on a dialog that was never shown.
            if (!suppressFeedbackBefore) {
                progressDialog.dismiss();
            }

            // The timer is restarted only if it was running when onPreExecute stopped it, so a
            // paused game stays paused after the computation.
            if (wasTimerRunning) {
                gameTimer.start();
            }

            // The check runs with the feedback setting that held when the task started, so a
            // silent check stays silent. The field is then set to false whatever its earlier value
            // was.
            if (result == 1) {
                suppressFeedback = suppressFeedbackBefore;
                checkPuzzle(true);
                suppressFeedback = false;
            } else if (result == 0) {
                showWarningResource(R.string.warn_invalid_puzzle);
            }
        }

        @Override
        protected void onPreExecute() {
            suppressFeedbackBefore = suppressFeedback;
            wasTimerRunning = gameTimer.isRunning();
            gameTimer.stop();

            if (!suppressFeedbackBefore) {
                final String message = getResources().getString(R.string.message_computing_solution);
                progressDialog = ProgressDialog.show(MimevelActivityPracticeTechnique.this, "", message, true);
            }
        }
    }

    /**
     * Set to this in onCreate and again in onResume. Anonymous listeners use it to fetch strings,
     * read preferences and start activities.
     */
    public Context context;

    /**
     * Only READY, PLAYING and COMPLETED are accepted by setGameState. INIT and RESTORING are
     * written straight into gameState just before the first setGameState call, so the "state
     * changed" test there is true and the board is redrawn.
     */
    private static final int GAME_STATE_INIT = 0;
    private static final int GAME_STATE_RESTORING = 1;
    private static final int GAME_STATE_READY = 2;
    private static final int GAME_STATE_PLAYING = 3;
    private static final int GAME_STATE_COMPLETED = 4;

    /**
     * Ids passed to showDialog and mapped to builders in onCreateDialog.
     */
    private static final int DIALOG_RESET_PUZZLE = 0;
    private static final int DIALOG_RESET_FOLDER = 1;

    /**
     * Length in milliseconds of both the solver panel slide and the keypad fade, so the two
     * animations finish together.
     */
    private long animationDuration = 500;

    private ViewGroup backgroundView;
    private ViewGroup adsContainer;
    private TextView sourceLabel;
    private TextView difficultyLabel;

    private MimevelPuzzleView puzzleView;
    View_Timer timerView;
    private ViewGroup keypad;

    private KeypadToggleButton[] numberButtons;
    private ImageButton undoButton;
    private ImageButton redoButton;

    KeypadButton invertButton;
    private ImageButton handwriteButton;

    private TextView congratsLabel;
    private Button dismissCongratsButton;
    private ImageButton backButton;
    private ImageButton nextButton;
    private Button startButton;
    private Button menuButton;
    private FingertipView fingertipView;
    private Toast toast;

    /**
     * Reports elapsed time back to this activity through onTimeChanged. It is stopped and started
     * on every state change, pause and resume.
     */
    private Stopwatch gameTimer = new Stopwatch(this);
    /**
     * The command context reads currentPuzzle and gameTimer each time it is asked. That way
     * commands act on whatever puzzle is loaded now, and loadPuzzle only has to clear the history,
     * not rebuild it.
     */
    private History<CommandContext> history = new History<>(new CommandContext() {
        @Override
        public MimevelPuzzle getPuzzle() {
            return currentPuzzle;
        }

        @Override
        public Stopwatch getClock() {
            return gameTimer;
        }
    });

    /**
     * When true, checkPuzzle marks errors without any toast. enterDigit sets it around its
     * automatic check, and ComputeSolutionTask takes a snapshot of it.
     */
    private boolean suppressFeedback = false;
    /**
     * When true, every digit entry is followed by a silent check against the board. The field
     * starts true, but loadPreferences and onResume read the preference with false as its default.
     */
    private boolean errorsControlAutomatically = true;
    /**
     * True for the two inverted keypad layouts. It decides whether the redo button takes the place
     * of the handwriting button or of the invert button when redo becomes available.
     */
    private boolean keypadInverted = false;

    /**
     * inputController follows the player's chosen entry order. secondaryInputController is always
     * CELL_THEN_VALUES, so the solver can apply hints by touching a cell and then entering values
     * whatever that preference says.
     */
    private EntryHandler inputController;
    private EntryHandler secondaryInputController;
    /**
     * The entry order last loaded. loadInputMethod rebuilds the primary handler only when the
     * preference differs from this value.
     */
    private CellEntryOrder inputMethod;

    /**
     * Delay between auto-repeat steps while a navigation button is held. Each step takes off 50 ms
     * while the delay is at least 100, so it goes 500, 450, … 100, 50 and then stays at 50.
     * ACTION_UP puts it back to 500.
     */
    private int repeatDelay = 500; // ms
    private Handler handler = new Handler();
    /**
     * Steps one puzzle forward and reschedules itself, so it keeps running until the touch
     * listener removes it on ACTION_UP. After the first post at 200 ms the following gaps are 450,
     * 400, 350 ms and so on.
     */
    private Runnable nextRepeater = new Runnable() {
        @Override
        public void run() {
            navigatePuzzle(+1);
            if (repeatDelay >= 100) {
                repeatDelay -= 50;
            }
            handler.postAtTime(this, SystemClock.uptimeMillis() + repeatDelay);
        }
    };
    /**
     * The backward twin of nextRepeater, sharing the same repeatDelay. Holding either button
     * therefore speeds up both until ACTION_UP resets the delay.
     */
    private Runnable previousRepeater = new Runnable() {
        @Override
        public void run() {
            navigatePuzzle(-1);
            if (repeatDelay >= 100) {
                repeatDelay -= 50;
            }
            handler.postAtTime(this, SystemClock.uptimeMillis() + repeatDelay);
        }
    };

    /**
     * One of the GAME_STATE constants. Input handlers, the keyboard and the touch listener ignore
     * input unless it is PLAYING.
     */
    private int gameState;
    /**
     * The raw color_theme preference string. It is compared with "ZEN_GARDEN", "DARK" and
     * "CLASSIC" to choose drawables that the theme object does not cover.
     */
    private String colorTheme = "CLASSIC";

    /**
     * tutorialHelper finds hints for the practised technique. The solver views below are looked up
     * in applySolverTheme. solutionHasError is set when the panel opens. solverPositions holds the
     * groups found in showSolverStep and is redrawn at step 2 of a type 2 hint. tutorialId is the
     * technique index PuzzleBank gives for puzzleVariant.
     */
    HintFinder tutorialHelper;
    TextView summaryText;
    TextView titleText;
    Button applyButton;
    Button discardButton;
    Button linkButton;
    boolean solutionHasError;
    ArrayList<Board.Unit> solverPositions;
    short tutorialId;

    /**
     * currentPuzzleIndex is zero-based inside puzzleCollection. It is saved and restored as
     * "puzzleNumber".
     */
    private MimevelPuzzle currentPuzzle;
    private int currentPuzzleIndex;
    private PuzzleStore puzzleStore;
    private PuzzleSource puzzleCollection;

    /**
     * When true, a long press on a digit clears the current entry and then enters that digit.
     */
    private boolean longClickEnabled = true;

    // Handwriting state
    private Gesture wrongGesture;
    /**
     * The last gesture matched from the learned library, gestureLibrary2, and its name. The next
     * digit entry, clear or undo judges it through finishPendingGesture. An empty name means
     * nothing is waiting to be judged.
     */
    private Gesture pendingGesture;
    private GestureOverlayView gestureOverlay;
    private Mimevel_CustomView wrongGestureView;
    /**
     * Nine selection flags for the digit buttons of the wrong-gesture dialog. The click handler
     * keeps at most one of them true.
     */
    private boolean[] wrongNumberSelected;
    private String pendingGestureName;
    /**
     * lastPosition is the cell under the latest handwriting-mode touch. markedPosition copies it
     * when a learned gesture is accepted. If both still match when the gesture is judged, it
     * counts as right (0), otherwise as wrong (1).
     */
    private Position lastPosition;
    private Position markedPosition;
    /**
     * Set on ACTION_DOWN in handwriting mode and cleared when a gesture ends or the finger lifts.
     * While it is true, onTouch ignores further events. onActivityResult clears it too.
     */
    public boolean fingerDown;
    /**
     * When true, an unrecognized large stroke opens the dialog that lets the player teach it to
     * the learned library. When false, such strokes only play the wrong-gesture animation.
     */
    private boolean checkLearningHandwrite;
    /**
     * Set when the handwriting button has to open the setup activity first. onActivityResult then
     * switches handwriting on if the setup succeeded.
     */
    private boolean awaitingHandwriteSetup;

    /**
     * Scratch buffers for getLocationOnScreen, reused on every touch and toast so no array is
     * allocated per event.
     */
    private final int[] fingertipLocation = new int[2];
    private final int[] gridLocation = new int[2];

    /**
     * Question counter for the initial settings dialog. startGame sets it to 0 before showing the
     * dialog, and every answer raises it by one before its switch.
     */
    int initialSettingsStep = 1;
    /**
     * Selects the PuzzleBank puzzle set and, through getStrategyIndex, the technique being
     * practised. The intent can override the default of 3.
     */
    int puzzleVariant = 3;
    /**
     * onPause closes an open solver panel unless this is true, and then sets it back to false, so
     * it only spares a single pause.
     */
    private boolean keepSolverOpen;
    /**
     * Set when the practice goal is reached while the solver panel is still visible. The panel's
     * slide-out end then calls completePractice.
     */
    private boolean pendingCompletion = false;
    /**
     * Technique ids applied through the solver's Apply button. wasTechniqueApplied reads it, and
     * requestResetPuzzle and onCreate replace it with an empty list.
     */
    private ArrayList<Short> appliedTechniques;

    /**
     * Lets the entry handlers read the puzzle, move the cell marker, toggle keypad buttons and
     * write values. Writes go through applyValues, so every handler edit becomes an undoable
     * command.
     */
    private final EntryContext boardCallbacks = new EntryContext() {

        @Override
        public int getSize() {
            return currentPuzzle.getSize();
        }

        @Override
        public void setToggle(int index, int selected) {
            // index is the keypad position 0–8, which stands for digit index+1.
            numberButtons[index].setChecked(selected);
        }

        @Override
        public int getKeyCount() {
            return numberButtons.length;
        }

        @Override
        public ValueSet getValues(Position cell) {
            return currentPuzzle.getValues(cell.row, cell.col);
        }

        @Override
        public void selectCell(Position cell) {
            puzzleView.setMarkedPosition(cell);
            // Moving to another cell hides any toast still showing for the previous one.
            cancelToast();
        }

        @Override
        public void setValues(Position cell, ValueSet values) {
            // Routed through applyValues rather than writing the puzzle directly, so undo/redo and
            // updateButtons' completion checks see every edit.
            applyValues(cell, values);
        }

        @Override
        public void setHighlightedDigit(Integer value) {
            puzzleView.setHighlightedDigit(value);
        }

        @Override
        public boolean isClue(Position cell) {
            return currentPuzzle.isClue(cell.row, cell.col);
        }

        @Override
        public Position getMarkedPosition() {
            return puzzleView.getMarkedPosition();
        }
    };

    /**
     * Only PLAYING and READY can be toggled; any other state throws. Pausing stops the timer
     * before changing state, while resuming relies on setGameState(PLAYING) to start it again.
     */
    private void togglePauseResume() {
        switch (gameState) {
            case GAME_STATE_PLAYING:
                gameTimer.stop();
                setGameState(GAME_STATE_READY);
                break;
            case GAME_STATE_READY:
                setGameState(GAME_STATE_PLAYING);
                break;
            default:
                throw new IllegalStateException("pause/resume");
        }
    }

    /**
     * Re-reads settings after the settings screen, handwriting setup or the initial settings
     * dialog. setupKeypad finds the buttons of the chosen layout again and reattaches their
     * listeners. loadInputMethod keeps the primary handler unless the entry order changed. The
     * final invalidate redraws the board in any new theme.
     */
    private void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        this.longClickEnabled = preferences.getBoolean("long_click_enabled", true);

        setupKeypad();

        this.checkLearningHandwrite = preferences.getBoolean("check_learning_handwrite", true);

        this.errorsControlAutomatically = preferences.getBoolean("errors_control_automatically", false);

        applyThemeBackgrounds();

        loadInputMethod();

        puzzleView.invalidate();
    }

    /**
     * Clears stored progress for every puzzle of the current source and then shows the first
     * puzzle, index 0, in the ready state.
     */
    private void resetPuzzleFolder() {
        final String puzzleCollectionId = puzzleCollection.getSourceId();
        puzzleStore.resetPuzzles(puzzleCollectionId);

        loadPuzzleAndStart(0);
    }

    private void applyValues(Position cell, final ValueSet values) {
        // With automaintain_annotations on (the default), the command also updates pencil marks.
        // Otherwise only the cell's values change.
        boolean updateMarks = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "automaintain_annotations", true);
        Command<CommandContext> command =
                updateMarks ? new SetValuesUpdatingAnnotationsCommand(cell, values)
                        : new SetValuesCommand(cell, values);
        executeCommand(command);
    }

    /**
     * Applied to the puzzle view so the screen stays on only while the view is attached, which is
     * during play.
     */
    private void setScreenKeepOn(boolean on) {
        puzzleView.setKeepScreenOn(on);
    }

    /**
     * Replaces the current puzzle and clears undo history, so no command can reach back into the
     * previous puzzle. Redo is hidden and the invert and handwriting buttons, which share its
     * place, are shown. After the view gets the puzzle, its state is restored from the PuzzleBank
     * entry for puzzleVariant and this index, and the timer is reset last.
     */
    private void loadPuzzle(int puzzleIndex) {
        currentPuzzleIndex = puzzleIndex;
        currentPuzzle = createPuzzle(puzzleIndex);
        history.clear();

        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        redoButton.setVisibility(View.GONE);
        invertButton.setVisibility(View.VISIBLE);
        handwriteButton.setVisibility(View.VISIBLE);

        puzzleView.setPuzzle(currentPuzzle);

        sourceLabel.setText(buildPuzzleTitle());
        // The difficulty label shows the practised technique's title taken from tutorialId, not
        // the puzzle's difficulty.
        difficultyLabel.setText(StrategyNames.getInstance().getDisplayTitle(this.tutorialId, this.context));

        this.currentPuzzle.restore_from_representation(
                PuzzleBank.getInstance().getPuzzle(this.puzzleVariant, this.currentPuzzleIndex));
        gameTimer.reset();
    }

    private void markTechniqueApplied(short id) {
        appliedTechniques.add(id);
    }

    /**
     * The ads container background is chosen from the colorTheme string rather than from the theme
     * object. Zen garden gets its banner only when animations are on, classic gets its blue
     * drawable, and everything else gets a flat grey.
     */
    private void applyColorTheme(PuzzleTheme theme) {
        backgroundView.setBackgroundDrawable(theme.getBackground());

        if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN"))
            adsContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.banner_bajo));
        else if (colorTheme.equals("CLASSIC"))
            adsContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue));
        else
            adsContainer.setBackgroundColor(Color.parseColor("#6A777F"));
        sourceLabel.setTextColor(theme.getSourceTextColor());
        difficultyLabel.setTextColor(theme.getDifficultyTextColor());
        timerView.set_paint(theme.getTimerPaint());
        puzzleView.setTheme(theme);
    }

    /**
     * Hides the current toast, if any, and drops the reference so the next check finds nothing to
     * cancel.
     */
    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * checkForErrors marks wrong cells whatever the feedback setting is. A toast appears only
     * while the solver panel is closed and feedback is not suppressed. With errors it shows a
     * warning, with exactly one missing value the singular message, otherwise the count: 5 missing
     * values format info_puzzle_ok_n with 5. The board is always redrawn so the markings show.
     */
    private void checkPuzzle(boolean countCompletions) {
        boolean erroneous = currentPuzzle.checkForErrors(countCompletions, false);

        if (!GameConfig.solverActive && !suppressFeedback) {
            if (erroneous) {
                showWarningResource(R.string.warn_puzzle_errors);
            } else if (currentPuzzle.getMissingValuesCount() == 1) {
                showInfoResource(R.string.info_puzzle_ok_1);
            } else {
                String message = String.format(getText(R.string.info_puzzle_ok_n).toString(),
                        currentPuzzle.getMissingValuesCount());
                showInfo(message);
            }
        }

        puzzleView.invalidate();
    }

    /**
     * Builds a fresh puzzle from the source's name, grid text and difficulty. Its contents are
     * overwritten afterwards in loadPuzzle.
     */
    private MimevelPuzzle createPuzzle(final int puzzleIndex) {
        PuzzleDefinition puzzle = puzzleCollection.load(puzzleIndex);
        return new MimevelPuzzle(puzzle.getName(), puzzle.getPuzzle(), puzzle.getDifficulty());
    }

    private Dialog createResetFolderDialog() {
        // Database folders and generator variations get different wording, but both reset through
        // the same call.
        final int message = SourceUtils.isDbFolder(puzzleCollection.getSourceId())
                ? R.string.message_reset_all_puzzles_in_folder
                : R.string.message_reset_all_puzzles_in_variation;

        return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
                R.string.dialog_reset_all_puzzles).setMessage(message).setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Passing true skips the confirmation, since this button is the
                        // confirmation.
                        requestResetFolder(true);
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).create();
    }

    private Dialog createResetPuzzleDialog() {
        return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
                R.string.dialog_reset_puzzle).setMessage(R.string.message_reset_puzzle).setPositiveButton(
                R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Passing true makes the reset happen at once instead of opening this
                        // dialog again.
                        requestResetPuzzle(true);
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).create();
    }

    /**
     * Reads the entry order preference, defaulting to CELL_THEN_VALUES. valueOf throws
     * IllegalArgumentException if the stored name matches no constant. The primary handler is
     * rebuilt and activated only when the order changed, so repeated calls keep its state. The
     * secondary handler is recreated on every call.
     */
    private void loadInputMethod() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String inputMethodName = preferences.getString("input_method", CellEntryOrder.CELL_THEN_VALUES
                .name());
        CellEntryOrder inputMethod = CellEntryOrder.valueOf(inputMethodName);

        if (inputMethod != this.inputMethod) {
            this.inputMethod = inputMethod;
            this.inputController = inputMethod.createHandler(boardCallbacks);
            this.inputController.activate();
        }

        secondaryInputController = CellEntryOrder.CELL_THEN_VALUES.createHandler(boardCallbacks);
        secondaryInputController.activate();
    }

    /**
     * A bundle counts as saved state only when it carries "puzzleSourceId", which
     * onSaveInstanceState writes only while a source is open.
     */
    private void restoreOrStart(Bundle savedInstanceState) {
        if (hasSavedState(savedInstanceState)) {
            restoreState(savedInstanceState);
        } else {
            startFromIntent();
        }
    }

    /**
     * Falls back to the generator source "standard_n_1", puzzle 0 and variant 3 when the intent
     * lacks them. gameState is set to INIT before setGameState so the state-changed test triggers
     * a redraw. START_PLAYING chooses between the ready screen and immediate play.
     */
    private void startFromIntent() {
        Intent intent = getIntent();

        String puzzleSourceId = intent.getStringExtra(IntentExtras.PUZZLE_SOURCE_ID);
        if (puzzleSourceId == null) {
            puzzleSourceId = SourceUtils.createGeneratorSourceId("standard_n_1");
        }
        int puzzleNumber = intent.getIntExtra(IntentExtras.PUZZLE_NUMBER, 0);
        this.puzzleVariant = intent.getIntExtra(IntentExtras.PUZZLE_VARIANT, 3);
        this.tutorialId = PuzzleBank.getInstance().getStrategyIndex(this.puzzleVariant);
        loadPuzzleSource(puzzleSourceId, puzzleNumber);

        gameState = GAME_STATE_INIT;
        setGameState(getIntent().getBooleanExtra(IntentExtras.START_PLAYING, false) == false ? GAME_STATE_READY
                : GAME_STATE_PLAYING);
    }

    /**
     * Reopens the same source and puzzle index, then reapplies the saved state through
     * setGameState. That call throws unless the saved value is READY, PLAYING or COMPLETED.
     */
    private void restoreState(Bundle savedInstanceState) {
        String puzzleSourceId = savedInstanceState.getString("puzzleSourceId");
        int puzzleNumber = savedInstanceState.getInt("puzzleNumber");
        loadPuzzleSource(puzzleSourceId, puzzleNumber);

        gameState = GAME_STATE_RESTORING;
        setGameState(savedInstanceState.getInt("gameState"));
    }

    /**
     * Builds the puzzle theme from the region-colouring, digit-highlighting and color_theme
     * preferences. color_theme is read twice, once as an enum for the builder and once as a raw
     * string kept for the drawable choices below. Zen garden with animations gets textured panels
     * and buttons, while DARK and CLASSIC make the two panels transparent.
     */
    private void applyThemeBackgrounds() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        DefaultPuzzleTheme.StyleBuilder builder = new DefaultPuzzleTheme.StyleBuilder(getResources());
        builder.coloredRegions = PuzzleTypeRule.valueOf(prefs.getString("colored_regions",
                PuzzleTypeRule.STANDARD_X_HYPER_SQUIGGLY.name()));
        builder.highlightDigits = CandidateMode.valueOf(prefs.getString("highlight_digits_2",
                CandidateMode.ONLY_SINGLE_VALUES.name()));
        ColorTheme theme = ColorTheme.valueOf(prefs.getString("color_theme", ColorTheme.ZEN_GARDEN.name()));
        this.colorTheme = prefs.getString("color_theme", ColorTheme.ZEN_GARDEN.name());

        theme.apply(builder);

        applyColorTheme(builder.build());

        if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN")) {
            findViewById(R.id.ll_feedback_superior).setBackgroundDrawable(getResources().getDrawable(R.drawable.keypad_background));
            findViewById(R.id.ll_nueva_partida).setBackgroundDrawable(getResources().getDrawable(R.drawable.keypad_background));
            backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blurbg));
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
        // The solver views exist only in the layout that setupView inflates when the solver is
        // enabled, so their styling is skipped otherwise.
        if (GameConfig.solverEnabled)
            applySolverTheme();
    }

    /**
     * Finds the solver panel's buttons and texts and keeps them in fields that setupSolverButtons
     * and the hint texts use later, so this has to run before those. Each theme then gets its own
     * panel background, title shape and text colours. Any other theme string leaves the defaults.
     */
    private void applySolverTheme() {
        linkButton = (Button) findViewById(R.id.button_solver_link);
        applyButton = (Button) findViewById(R.id.button_solver_ok);
        discardButton = (Button) findViewById(R.id.button_solver_anterior);
        summaryText = (TextView) findViewById(R.id.tv_solver_text);

        titleText = (TextView) findViewById(R.id.tv_solver_title);

        if (colorTheme.equals("ZEN_GARDEN")) {
            findViewById(R.id.ll_solver).setBackgroundResource(R.drawable.solver_background_zen);
            findViewById(R.id.ll_solver).setPadding(0, 0, 0, 0);

            findViewById(R.id.rl_botones_solver).setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_zen));
            titleText.setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_zen));
            discardButton.setTextColor(Color.parseColor("#fcfcfc"));
            linkButton.setTextColor(Color.parseColor("#fcfcfc"));
            applyButton.setTextColor(Color.parseColor("#fcfcfc"));
            summaryText.setTextColor(Color.parseColor("#fcfcfc"));
            titleText.setTextColor(Color.parseColor("#fcfcfc"));
        } else if (colorTheme.equals("DARK")) {
            findViewById(R.id.ll_solver).setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_background_dark));
            findViewById(R.id.ll_solver).setPadding(0, 0, 0, 0);

            findViewById(R.id.rl_botones_solver).setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_dark));
            titleText.setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_dark));
            discardButton.setTextColor(Color.parseColor("#f7f9db"));
            linkButton.setTextColor(Color.parseColor("#f7f9db"));
            applyButton.setTextColor(Color.parseColor("#f7f9db"));
            summaryText.setTextColor(Color.parseColor("#fcfcfc"));
            titleText.setTextColor(Color.parseColor("#f7f9db"));
        } else if (colorTheme.equals("CLASSIC")) {
            findViewById(R.id.ll_solver).setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_background_classic));
            findViewById(R.id.ll_solver).setPadding(0, 0, 0, 0);

            findViewById(R.id.rl_botones_solver).setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_classic));
            titleText.setBackgroundDrawable(getResources().getDrawable(R.drawable.solver_title_shape_classic));
            discardButton.setTextColor(Color.parseColor("#fcfcfc"));
            linkButton.setTextColor(Color.parseColor("#fcfcfc"));
            applyButton.setTextColor(Color.parseColor("#fcfcfc"));
            summaryText.setTextColor(Color.parseColor("#030303"));
            titleText.setTextColor(Color.parseColor("#fcfcfc"));
        }
    }

    /**
     * Info messages go through showToast without the shake animation that warnings get.
     */
    private void showInfoResource(int resourceId) {
        showInfo(getText(resourceId));
    }

    private void showInfo(CharSequence message) {
        showToast(message, false);
    }

    /**
     * Central state switch. The screen is kept on only while playing. READY picks the start button
     * label, PLAYING prepares handwriting and the squiggly region table and starts the timer, and
     * COMPLETED sets the congratulations text; any other value throws. After the switch, overlay,
     * navigation and keypad visibility are set from the new state, and gameState is written last
     * so the change test can still read the old value.
     */
    private void setGameState(final int newGameState) {
        setScreenKeepOn(newGameState == GAME_STATE_PLAYING);

        switch (newGameState) {
            case GAME_STATE_READY:
                // A solved puzzle offers a reset, a puzzle with time on the clock offers resume,
                // and a fresh one offers start.
                if (currentPuzzle.isSolved())
                    startButton.setText(R.string.button_reset_game);
                else if (gameTimer.getElapsed() > 0)
                    startButton.setText(R.string.button_resume_game);
                else
                    startButton.setText(R.string.button_start_game);
                break;

            case GAME_STATE_PLAYING:
                if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN"))
                    findViewById(R.id.ll_nueva_partida).setBackgroundColor(Color.parseColor("#00000000"));

                if (GameConfig.handwriteEnabled)
                    gestureOverlay.setEnabled(true);
                else gestureOverlay.setEnabled(false);

                // The squiggly region table is rebuilt every time play starts, because the solver
                // reads it from shared GameConfig.
                if (GameConfig.solverEnabled) {
                    // Copies each region of type "area" into the next row of a 9×9 table, in
                    // region order, taking 9 positions from each. count indexes the rows, so
                    // regions of other types leave no gaps.
                    if (GameConfig.isSquigglyPuzzle()) {
                        GameConfig.positionGrid = new Position[9][9];
                        int count = 0;

                        for (int i = 0; i < currentPuzzle.getPuzzleProblem().getRegions().length; i++) {
                            String type = currentPuzzle.getPuzzleProblem().getRegions()[i].type;

                            if (type == "area") {
                                GameConfig.positionGrid[count] = new Position[9];
                                for (int a = 0; a < 9; a++)
                                    GameConfig.positionGrid[count][a] = new Position(
                                            currentPuzzle.getPuzzleProblem().getRegions()[i].positions[a].row,
                                            currentPuzzle.getPuzzleProblem().getRegions()[i].positions[a].col);
                                count++;
                            }
                        }
                    } else
                        GameConfig.positionGrid = null;
                }

                // The timer starts for every entry into play, including resuming from READY, since
                // togglePauseResume does not start it itself.
                gameTimer.start();
                break;

            case GAME_STATE_COMPLETED:
                showCompletedLabel();
                break;

            default:
                throw new IllegalStateException();
        }

        // The congratulations label and its dismiss button show only in COMPLETED.
        final int overlayVisibility = newGameState == GAME_STATE_COMPLETED ? View.VISIBLE : View.GONE;
        congratsLabel.setVisibility(overlayVisibility);
        dismissCongratsButton.setVisibility(overlayVisibility);

        // Back, start, next and menu show only in READY, and back and next are enabled only then,
        // so navigation can't start during play.
        final int mainControlsVisibility = newGameState == GAME_STATE_READY ? View.VISIBLE : View.GONE;
        backButton.setVisibility(mainControlsVisibility);
        startButton.setVisibility(mainControlsVisibility);
        nextButton.setVisibility(mainControlsVisibility);
        menuButton.setVisibility(mainControlsVisibility);

        backButton.setEnabled(newGameState == GAME_STATE_READY);
        nextButton.setEnabled(newGameState == GAME_STATE_READY);

        // The keypad shows only while playing, and its completed-digit marks are refreshed on
        // entry. In every other state the solver panel is hidden as well.
        final boolean keypadVisible = newGameState == GAME_STATE_PLAYING;
        keypad.setVisibility(keypadVisible ? View.VISIBLE : View.GONE);
        if (keypadVisible) {
            highlightCompletedDigits();
        } else {
            findViewById(R.id.fl_solver_layout).setVisibility(View.GONE);
        }

        // The board is drawn as paused only for a started, unsolved puzzle on the ready screen. A
        // fresh or solved puzzle stays visible.
        puzzleView.setPaused(newGameState == GAME_STATE_READY && !currentPuzzle.isSolved()
                && gameTimer.getElapsed() > 0);

        // A solved puzzle never keeps the solver panel visible, whatever state is set.
        if (this.currentPuzzle.isSolved())
            findViewById(R.id.fl_solver_layout).setVisibility(View.GONE);

        if (gameState != newGameState) {
            puzzleView.invalidate();
        }

        gameState = newGameState;
    }

    /**
     * The second parameter has no effect on placement. The toast is anchored at the top and
     * centred, with its vertical offset measured from the fingertip overlay's screen position.
     */
    private void showToast(CharSequence message, boolean keepFingertipVisible) {
        cancelToast();

        // yOffset is the timer view's screen y minus the overlay's screen y, less 17 dp. For
        // example, a timer at y 1500, an overlay at y 0 and 17 dp = 34 px give an offset of 1466.
        fingertipView.getLocationOnScreen(this.fingertipLocation);
        timerView.getLocationOnScreen(this.gridLocation);

        // place the toast just above the timer area
        final int yOffset = gridLocation[1] - fingertipLocation[1] - PuzzleUtils.dpToPixels(this, 17);
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }

    /**
     * The buttons and the completion check are refreshed only when the history reports that the
     * command ran.
     */
    private void executeCommand(Command<CommandContext> command) {
        if (history.execute(command)) {
            updateButtons();
        }
    }

    private void showWarningResource(int resourceId) {
        showWarning(getText(resourceId));
    }

    /**
     * For example, index 4 in a source of 20 puzzles gives "#5/20". Database folders put their
     * translated folder title in front.
     */
    private String buildPuzzleTitle() {
        final String puzzlePart = "#" + (currentPuzzleIndex + 1) + "/" + puzzleCollection.numberOfPuzzles();
        final String puzzleCollectionId = puzzleCollection.getSourceId();

        if (SourceUtils.isDbFolder(puzzleCollectionId)) {
            final String collectionTitle = PuzzleUtils.translate(puzzleStore, puzzleCollectionId);
            return collectionTitle + " " + puzzlePart;
        } else {
            return puzzlePart;
        }
    }

    /**
     * Warnings shake the board before showing the toast. The shake animation runs on the puzzle
     * view only.
     */
    private void showWarning(CharSequence message) {
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shakeit);
        puzzleView.startAnimation(shake);

        showToast(message, true);
    }

    /**
     * Loading a puzzle always lands in READY, never straight in play. The input handler is
     * activated again so its selection state starts fresh for the new board.
     */
    private void loadPuzzleAndStart(int puzzleIndex) {
        loadPuzzle(puzzleIndex);

        inputController.activate();
        setGameState(GAME_STATE_READY);
    }

    private void showCompletedLabel() {
        congratsLabel.setText(getString(R.string.completed_technique));
    }

    /**
     * Counts the cells holding exactly one value, per digit index, ignoring values outside
     * 0..size-1. A digit whose count equals the board size is marked as fully placed: with size 9,
     * digit index 4 found in nine single-value cells highlights button 5. numberButtons holds nine
     * entries, so size must not exceed 9.
     */
    private void highlightCompletedDigits() {
        int size = currentPuzzle.getSize();
        int[] counter = new int[size];

        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                ValueSet values = currentPuzzle.getValues(r, c);
                if (values.size() == 1) {
                    int value = values.nextValue(0);
                    if (value > -1 & value < size) {
                        counter[value]++;
                    }
                }
            }
        }

        for (int i = 0; i < size; i++) {
            boolean highlighted = counter[i] == size;
            numberButtons[i].setHighlighted(highlighted);
        }
    }

    /**
     * Opening the source has to come first, because loadPuzzle reads puzzles and the title from
     * puzzleCollection.
     */
    private void loadPuzzleSource(String puzzleSourceId, int puzzleNumber) {
        this.puzzleCollection = PuzzleSources.open(this, puzzleSourceId);

        loadPuzzle(puzzleNumber);
    }

    private boolean hasSavedState(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getString("puzzleSourceId") != null;
    }

    /**
     * Compares boxed Short values with equals, so the same technique id matches whenever it was
     * added.
     */
    private boolean wasTechniqueApplied(short tutorial) {
        return appliedTechniques.contains(tutorial);
    }

    /**
     * After each command the undo/redo buttons are refreshed, and redo takes the place of the
     * invert or handwriting button depending on keypadInverted. A full and correct board completes
     * the game and disables handwriting, while a full but wrong board shows a message. An
     * unfinished board also completes the practice once the technique can no longer be applied or
     * has been applied through the solver.
     */
    private void updateButtons() {
        undoButton.setEnabled(history.canUndo());
        redoButton.setEnabled(history.canRedo());
        redoButton.setVisibility(history.canRedo() ? View.VISIBLE : View.GONE);
        if (keypadInverted) {
            handwriteButton.setVisibility(history.canRedo() ? View.GONE : View.VISIBLE);
        } else {
            invertButton.setVisibility(history.canRedo() ? View.GONE : View.VISIBLE);
        }

        if (currentPuzzle.isCompletelyFilled()) {
            if (currentPuzzle.isSolved()) {
                gameTimer.stop();
                setGameState(GAME_STATE_COMPLETED);

                if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN"))
                    findViewById(R.id.ll_nueva_partida).setBackgroundDrawable(getResources().getDrawable(R.drawable.keypad_background));

                gestureOverlay.cancelClearAnimation();
                gestureOverlay.clear(true);
                gestureOverlay.setEnabled(false);
                return;
            } else {
                showInfoResource(R.string.info_invalid_solution);
            }
        } else {
            // This completion path returns before the digit highlights and the handler refresh,
            // because the practice is ending anyway.
            if (this.hasSolverProblem() || this.wasTechniqueApplied(this.tutorialId)) {
                // wait for the solver panel to slide out before finishing; onAnimationEnd() does it then
                if (findViewById(R.id.fl_solver_layout).getVisibility() != View.GONE)
                    this.pendingCompletion = true;
                else
                    completePractice();
                // Either way the method stops here. When the panel is still shown,
                // closeSolverPanel's slide-out end finishes the practice.
                return;
            }
        }

        highlightCompletedDigits();
        puzzleView.invalidate();

        inputController.refresh();
    }

    /**
     * Wraps once at either end. With 20 puzzles, index 0 and offset -1 give 19, and index 19 with
     * +1 gives 20, which becomes 0.
     */
    private void navigatePuzzle(int offset) {
        int index = currentPuzzleIndex;
        index += offset;

        int puzzleCount = puzzleCollection.numberOfPuzzles();

        if (index < 0) {
            index += puzzleCount;
        }
        if (index >= puzzleCount) {
            index -= puzzleCount;
        }

        loadPuzzleAndStart(index);
    }

    /**
     * value is the zero-based digit, so keypad 1 is 0. Input is ignored unless playing. After the
     * entry, a learned gesture still waiting to be judged is rated: it counts as right only if its
     * digit, value+1, matches and the player is still on the cell where it was drawn. Then the
     * toast is cancelled and, if enabled, a silent check runs.
     */
    void enterDigit(int value) {
        if (gameState != GAME_STATE_PLAYING) {
            return;
        }

        this.inputController.enterValue(value);

        if (this.pendingGestureName != "") {
            // The name's first character is the digit the gesture was learned for. getNumericValue
            // gives 1–9, compared with the zero-based value plus one.
            if (Character.getNumericValue(pendingGestureName.charAt(0)) == (value + 1)) {
                if (markedPosition != null && lastPosition != null && markedPosition.same_position(lastPosition))
                    // recognized gesture was right
                    finishPendingGesture(0);
                else
                    finishPendingGesture(1);
            } else
                // recognized gesture was wrong
                finishPendingGesture(1);
        }

        cancelToast();

        // The check runs with feedback suppressed, so errors are marked on the board without a
        // toast after every entry.
        if (this.errorsControlAutomatically) {
            this.suppressFeedback = true;
            this.checkAgainstSolution(false);
            this.suppressFeedback = false;
        }
    }

    /**
     * Redo refreshes the buttons and reruns the completion check through updateButtons, just like
     * a new command.
     */
    void redoAction() {
        if (history.redo()) {
            updateButtons();
        }
    }

    /**
     * false opens the confirmation dialog, and that dialog calls back with true.
     */
    void requestResetFolder(boolean skipConfirmation) {
        if (!skipConfirmation) {
            showDialog(DIALOG_RESET_FOLDER);
        } else {
            resetPuzzleFolder();
        }
    }

    /**
     * pendingCompletion and the applied-technique list are cleared before anything else, even when
     * the confirmation dialog then opens and is cancelled. An unmodified puzzle is reset at once
     * without asking.
     */
    void requestResetPuzzle(boolean skipConfirmation) {
        pendingCompletion = false;
        this.appliedTechniques = new ArrayList<>();

        if (skipConfirmation || !currentPuzzle.isModified()) {
            gameTimer.stop();
            loadPuzzleAndStart(currentPuzzleIndex);
        } else {
            showDialog(DIALOG_RESET_PUZZLE);
        }
    }

    void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // The result arrives in onActivityResult, which reloads preferences for this request code.
        startActivityForResult(intent, MimevelActivity.REQUEST_APPLICATION_SETTINGS);
    }

    /**
     * Counts toward the rate prompt unless autoPlay is set. A solved puzzle on the ready screen is
     * reset instead of resumed: with confirmation normally, or at once followed by play under
     * autoPlay. The first time any game starts, the initial settings dialog appears. Its flag is
     * committed before the dialog is shown, so it appears only once.
     */
    void startGame() {
        if (!GameConfig.autoPlay)
            maybePromptRate();

        if (gameState == GAME_STATE_READY && currentPuzzle.isSolved()) {
            if (!GameConfig.autoPlay)
                requestResetPuzzle(false);
            else {
                requestResetPuzzle(true);
                setGameState(GAME_STATE_PLAYING);
            }
        } else {
            setGameState(GAME_STATE_PLAYING);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MimevelActivityPracticeTechnique.this);

        // show the initial settings dialog the first time a game is started
        if (puzzleStore.countGames() == 0 && !prefs.getBoolean("initial_game_settings", false)) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("initial_game_settings", true);
            prefsEditor.commit();

            this.initialSettingsStep = 0;

            createInitialSettingsDialog().show();
        }
    }

    /**
     * A learned gesture still waiting to be judged is rated after undo as well. It counts as right
     * only if the player is still on the cell where it was drawn.
     */
    void undoAction() {
        if (history.undo()) {
            updateButtons();
        }
        if (pendingGestureName != "") {
            if (markedPosition != null && lastPosition != null && markedPosition.same_position(lastPosition))
                finishPendingGesture(0);
            else
                finishPendingGesture(1);
        }
    }

    /**
     * Stops the timer, shows the completion screen and clears and disables the handwriting
     * overlay, so no stroke can reach the finished board.
     */
    public void completePractice() {
        gameTimer.stop();
        setGameState(GAME_STATE_COMPLETED);

        if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN"))
            findViewById(R.id.ll_nueva_partida).setBackgroundDrawable(getResources().getDrawable(R.drawable.keypad_background));

        gestureOverlay.cancelClearAnimation();
        gestureOverlay.clear(true);
        gestureOverlay.setEnabled(false);
    }

    /**
     * Kept in its own preference file, separate from the default preferences the settings screen
     * uses.
     */
    public void saveRatePromptCount(int value) {
        SharedPreferences prefs = getSharedPreferences("PreferenciasSudoku", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("contadorPleaseEnterRate", value);
        editor.commit();
    }

    /**
     * A stored count below 10 is raised by one and nothing is shown, while exactly 10 resets it to
     * 0 and starts the rating activity. From a fresh install, where the count defaults to 9, the
     * first call stores 10 and the second prompts, and after that a prompt comes on every eleventh
     * call. A count above 10 never prompts and is never changed.
     */
    public void maybePromptRate() {
        int rateCounter = getRatePromptCount();

        if (rateCounter == 10) {
            saveRatePromptCount(0);
            GameConfig.showRateUs = true;
        }

        if (rateCounter < 10) {
            GameConfig.showRateUs = false;
            rateCounter++;
            saveRatePromptCount(rateCounter);
        }

        if (rateCounter > 10) {
            GameConfig.showRateUs = false;
        }

        if (GameConfig.showRateUs) startActivity(new Intent(this, RenviRio.class));
    }

    /**
     * value is 0 when the recognized gesture was right and 1 when it was wrong, and update_ratio
     * folds it into that gesture's ratio. Below minGestureRatio the gesture is removed from the
     * learned library and from storage, and the library is reloaded. Otherwise the new ratio is
     * saved and the ratios are re-read. Names of one character or less are not rated. Storage
     * failures are ignored, and the pending name is always cleared.
     */
    public void finishPendingGesture(int value) {
        if (pendingGestureName != "" && pendingGestureName != null && pendingGestureName.length() > 1) {
            if (GameConfig.gestureRatios.update_ratio(pendingGestureName, value) < GameConfig.minGestureRatio) {
                try {
                    // drop the learned gesture from the library
                    GameConfig.gestureLibrary2.removeEntry(pendingGestureName);
                    GameConfig.gestureLibrary2.save();

                    puzzleStore.deleteGesture(pendingGestureName);
                    this.reloadGestureLibrary();
                } catch (Exception exception) {
                }
            } else if (GameConfig.gestureRatios.get_ratio_gesture(pendingGestureName) != null) {
                try {
                    puzzleStore.saveRatioGesture(GameConfig.gestureRatios.get_ratio_gesture(pendingGestureName));
                    GameConfig.gestureRatios = puzzleStore.getGestureRatios();
                } catch (Exception exception) {
                }
            }
        }
        this.pendingGestureName = "";
    }

    /**
     * Its title maps to strategy 2 in the link button handler.
     */
    public void showMarksErrorHint() {
        summaryText.setText(getString(R.string.marks_error_summary));
        titleText.setText(getString(R.string.marks_error_title));
        linkButton.setText(getString(R.string.back_to_tutorial));
    }

    /**
     * Defaults to 9, so the first maybePromptRate call on a fresh install raises it to 10 and the
     * next one prompts.
     */
    public int getRatePromptCount() {
        SharedPreferences prefs = getSharedPreferences("PreferenciasSudoku", MODE_PRIVATE);
        return prefs.getInt("contadorPleaseEnterRate", 9);
    }

    /**
     * Duplicate-value errors and other errors get different texts, but both titles lead to
     * strategy 0 in the link button handler.
     */
    public void showErrorHint() {
        if (currentPuzzle.is_error_duplicidad()) {
            summaryText.setText(getString(R.string.duplicity_error_summary));
            titleText.setText(getString(R.string.duplicity_error_title));
        } else {
            summaryText.setText(getString(R.string.simple_error_summary));
            titleText.setText(getString(R.string.simple_error_title));
        }

        linkButton.setText(getString(R.string.back_to_tutorial));
    }

    /**
     * Wraps the whole inflated layout in a gesture overlay, so a stroke can start anywhere on the
     * screen. Only onGestureEnded does any work. The layout with the solver panel is used only
     * when the solver is enabled.
     */
    public void setupView() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        colorTheme = prefs.getString("color_theme", ColorTheme.ZEN_GARDEN.name());

        gestureOverlay = PuzzleUtils.createGestureOverlay(this);
        gestureOverlay.setFadeOffset(GameConfig.delay);

        View layout;
        if (GameConfig.solverEnabled) {
            layout = getLayoutInflater().inflate(R.layout.mimevel_new, null);
        } else
            layout = getLayoutInflater().inflate(R.layout.mimevel, null);

        gestureOverlay.addView(layout);
        setContentView(gestureOverlay);

        gestureOverlay.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGesture(GestureOverlayView overlay, MotionEvent event) {
            }

            @Override
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            }

            @Override
            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
            }

            // Only the first stroke counts, and cell size is the puzzle view height divided by 9.
            // A stroke wider or taller than three quarters of a cell is tried against three
            // libraries in turn (gestureLibrary1, gestureLibrary3, then the learned
            // gestureLibrary2), each with its own score threshold, and the first library that
            // matches ends the method. A smaller stroke, or a larger one up to two cells that none
            // of them matched, may show the "tiny number" tutorial. A stroke larger than two cells
            // that none matched leads to learning.
            @Override
            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                fingerDown = false;

                // Stored for PuzzleUtils.recognizeStroke, which settles ambiguous predictions
                // below.
                PuzzleUtils.strokeData = new PointPath(overlay.getGesture().getStrokes().get(0).points);

                float height = overlay.getGesture().getStrokes().get(0).boundingBox.height();
                float width = overlay.getGesture().getStrokes().get(0).boundingBox.width();
                // The division is integer division before the float conversion, so a 905 px view
                // gives cells of 100. The stroke then needs more than 75 px in some dimension to
                // be recognized, and a 1 must be more than 200 px tall.
                float sizeCell = puzzleView.getHeight() / 9;

                if (height > sizeCell * 3 / 4 || width > sizeCell * 3 / 4) {
                    ArrayList<Prediction> predictions = GameConfig.gestureLibrary1.recognize(overlay.getGesture());
                    Prediction prediction = predictions.size() > 0 ? predictions.get(0) : null;

                    // Reaching the threshold on the top prediction is enough; the rest only
                    // settles confusable pairs and enforces that a 1 is written tall.
                    if (prediction != null && prediction.score > GameConfig.fontScoreThreshold) {
                        // 1 and 7, and 4 and 9, are easily confused: prefer the expected digit
                        if ((Integer.parseInt(prediction.name) == 1 || Integer.parseInt(prediction.name) == 7)
                                && predictions.size() > 1
                                && prediction.score - predictions.get(1).score < GameConfig.scoreDeltaThreshold) {
                            // Reached when the top prediction is 1 or 7 and beats the runner-up by
                            // less than scoreDeltaThreshold: for example scores 5.0 and 4.8 differ
                            // by 0.2. The separate stroke recognizer then picks 1 or 7. If it
                            // returns neither, the library's own prediction is used, still with
                            // the height rule for 1.
                            int correctNumber = PuzzleUtils.recognizeStroke();
                            if (correctNumber == 1 || correctNumber == 7) {
                                // a 1 must be written tall
                                if ((correctNumber == 1 && height > sizeCell * 2) || correctNumber != 1)
                                    enterDigit(correctNumber - 1);
                            } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10
                                    && (Integer.parseInt(prediction.name) != 1 || height > sizeCell * 2)) {
                                enterDigit(Integer.parseInt(prediction.name) - 1);
                            }
                        } else if ((Integer.parseInt(prediction.name) == 4 || Integer.parseInt(prediction.name) == 9)
                                && predictions.size() > 1
                                && prediction.score - predictions.get(1).score < GameConfig.scoreDeltaThreshold) {
                            // The same tie-break for 4 and 9, without any height rule.
                            int correctNumber = PuzzleUtils.recognizeStroke();
                            if (correctNumber == 4 || correctNumber == 9) {
                                enterDigit(correctNumber - 1);
                            } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10) {
                                enterDigit(Integer.parseInt(prediction.name) - 1);
                            }
                        } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10
                                && (Integer.parseInt(prediction.name) != 1 || height > sizeCell * 2)) {
                            enterDigit(Integer.parseInt(prediction.name) - 1);
                        }
                        // Returns whenever this library matched, even if no digit was entered, for
                        // example a short 1. Such strokes therefore never reach the other
                        // libraries.
                        return;
                    }

                    // Same decision logic as the first library, with its own score threshold.
                    predictions = GameConfig.gestureLibrary3.recognize(overlay.getGesture());
                    prediction = predictions.size() > 0 ? predictions.get(0) : null;
                    if (prediction != null && prediction.score > GameConfig.handwritingScoreThreshold) {
                        if ((Integer.parseInt(prediction.name) == 1 || Integer.parseInt(prediction.name) == 7)
                                && predictions.size() > 1
                                && prediction.score - predictions.get(1).score < GameConfig.scoreDeltaThreshold) {
                            int correctNumber = PuzzleUtils.recognizeStroke();
                            if (correctNumber == 1 || correctNumber == 7) {
                                if ((correctNumber == 1 && height > sizeCell * 2) || correctNumber != 1)
                                    enterDigit(correctNumber - 1);
                            } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10
                                    && (Integer.parseInt(prediction.name) != 1 || height > sizeCell * 2)) {
                                enterDigit(Integer.parseInt(prediction.name) - 1);
                            }
                        } else if ((Integer.parseInt(prediction.name) == 4 || Integer.parseInt(prediction.name) == 9)
                                && predictions.size() > 1
                                && prediction.score - predictions.get(1).score < GameConfig.scoreDeltaThreshold) {
                            int correctNumber = PuzzleUtils.recognizeStroke();
                            if (correctNumber == 4 || correctNumber == 9) {
                                enterDigit(correctNumber - 1);
                            } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10) {
                                enterDigit(Integer.parseInt(prediction.name) - 1);
                            }
                        } else if (Integer.parseInt(prediction.name) > 0 && Integer.parseInt(prediction.name) < 10
                                && (Integer.parseInt(prediction.name) != 1 || height > sizeCell * 2)) {
                            enterDigit(Integer.parseInt(prediction.name) - 1);
                        }
                        return;
                    }

                    // Learned gestures are named by their digit as the first character, so names
                    // outside 1–9 are matched but enter nothing.
                    predictions = GameConfig.gestureLibrary2.recognize(overlay.getGesture());
                    prediction = predictions.size() > 0 ? predictions.get(0) : null;

                    if (prediction != null && prediction.score > GameConfig.userScoreThreshold) {
                        if (Character.getNumericValue(prediction.name.charAt(0)) > 0
                                && Character.getNumericValue(prediction.name.charAt(0)) < 10) {
                            // enterDigit runs before this gesture's name is stored, so the call
                            // judges any earlier pending gesture and not this one.
                            if ((Character.getNumericValue(prediction.name.charAt(0)) == 1 && height > sizeCell * 2)
                                    || Character.getNumericValue(prediction.name.charAt(0)) != 1)
                                enterDigit(Character.getNumericValue(prediction.name.charAt(0)) - 1);

                            // Records the cell where the gesture was drawn. The later judgement
                            // compares it with the cell the player is on by then.
                            if (lastPosition != null)
                                markedPosition = new Position(lastPosition.row, lastPosition.col);

                            pendingGestureName = prediction.name;
                            if (!pendingGestureName.equals("")) {
                                pendingGesture = overlay.getGesture();
                            }
                        }
                        return;
                    }

                    // No library matched and the stroke exceeds two cells. With learning enabled,
                    // a copy scaled to 60% is offered in the learning dialog. Otherwise each such
                    // stroke plays the wrong-gesture animation, and the fourth one asks whether to
                    // enable learning. The counter then drops to -4, so the next request comes
                    // after eight more: -4 plus 8 is 4.
                    if (height > sizeCell * 2 || width > sizeCell * 2) {
                        Dialog dialog;
                        if (checkLearningHandwrite) {
                            // scale the gesture down for the preview in the dialog
                            ArrayList<GesturePoint> scaledPoints = new ArrayList<>();

                            // Stroke points are a flat x,y array, so the loop steps by two. The
                            // third argument is only the point's index, used as its timestamp.
                            for (int i = 0; i < overlay.getGesture().getStrokes().get(0).points.length; i += 2)
                                scaledPoints.add(new GesturePoint(overlay.getGesture().getStrokes().get(0).points[i] * 0.6f,
                                        overlay.getGesture().getStrokes().get(0).points[i + 1] * 0.6f, i));

                            GestureStroke newStroke = new GestureStroke(scaledPoints);

                            wrongGesture = new Gesture();
                            wrongGesture.addStroke(newStroke);
                            dialog = createWrongGestureDialog();
                        } else {
                            GameConfig.wrongGestureCount++;

                            playWrongGestureAnimation();

                            if (GameConfig.wrongGestureCount != 4) {
                                return;
                            }
                            GameConfig.wrongGestureCount = -4;
                            dialog = createLearningDialog();
                        }
                        dialog.show();
                        return;
                    }

                    // A stroke that reaches this point has already passed the three-quarter-cell
                    // test, so this half-cell test does not return.
                    if (!(height > sizeCell / 2) && !(width > sizeCell / 2)) {
                        return;
                    }
                    // The tiny-number tutorial is shown at most three times. After that, unmatched
                    // strokes only get the wrong-gesture animation, and only when learning is off.
                    if (GameConfig.tinyGestureCount >= 3) {
                        if (!checkLearningHandwrite)
                            playWrongGestureAnimation();
                        return;
                    }
                } else {
                    // Strokes no larger than three quarters of a cell: with 100 px cells, a 40×40
                    // stroke is ignored, while a 60×30 stroke shows the tutorial unless it has
                    // already been shown three times.
                    if (!(height > sizeCell / 2) && !(width > sizeCell / 2) || GameConfig.tinyGestureCount >= 3) {
                        return;
                    }
                }
                // The stroke is wiped from the overlay before the tutorial dialog opens, and the
                // counter is raised only after the dialog is shown.
                overlay.cancelClearAnimation();
                overlay.clear(true);
                createTutorialDialog(0).show();
                GameConfig.tinyGestureCount++;
            }
        });

        gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            }
        });

        // One flag per digit for the wrong-gesture dialog. It is recreated when the view is set
        // up, and the dialog clears it whenever it opens.
        wrongNumberSelected = new boolean[9];
        this.pendingGestureName = "";
        // The stroke patterns are initialized here, before any gesture can end, since the
        // tie-breaks in onGestureEnded call recognizeStroke.
        PuzzleUtils.initPatterns();

        wrongGestureView = (Mimevel_CustomView) findViewById(R.id.wrong_gesture_view);
    }

    /**
     * The first press opens handwriting setup and defers the toggle to onActivityResult, and later
     * presses toggle directly. The stored preferences are copied into GameConfig. The overlay is
     * enabled only when handwriting is on and the game is playing, the same rule toggleHandwrite
     * applies.
     */
    public void setupHandwriteButton() {
        handwriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameConfig.firstTimeHandwrite) {
                    awaitingHandwriteSetup = true;
                    Intent intent = new Intent(context, SetHandWriteActivity.class);
                    startActivityForResult(intent, MimevelActivity.REQUEST_SET_HANDWRITE);
                } else
                    toggleHandwrite();
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        GameConfig.handwriteEnabled = prefs.getBoolean("handwrite_preference", false);
        GameConfig.firstTimeHandwrite = prefs.getBoolean("primera_vez_handwrite_preference", true);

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

    /**
     * The target takes the source's height on every layout pass, so the solver panel always
     * matches the keypad.
     */
    public void syncHeight(final View source, final View target) {
        // The listener stays registered for the life of the view tree, so every later change in
        // the source's height, such as a keypad layout switch, is copied as well.
        source.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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

    /**
     * The keypad_disposition preference picks one of four keypads: "CLASSIC", "INVERT",
     * "CLASSIC_I", or any other value for the reversed-inverted one. Only that keypad is made
     * visible, and its views are stored in the shared button fields. keypadInverted is true for
     * the last two. Listeners are attached again on every call, so calling this after a preference
     * change switches all input to the new layout.
     */
    public void setupKeypad() {
        keypad = (ViewGroup) findViewById(R.id.keypad);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.longClickEnabled = preferences.getBoolean("long_click_enabled", true);

        numberButtons = new KeypadToggleButton[9];

        boolean classic = preferences.getString("keypad_disposition", "CLASSIC").equals("CLASSIC");

        Button clearButton;
        ImageButton solverButton;
        Button keypadMenuButton;
        int handwriteButtonId;

        if (classic) {
            keypadInverted = false;
            findViewById(R.id.keypad_reverse).setVisibility(View.GONE);
            findViewById(R.id.keypad_classic).setVisibility(View.VISIBLE);
            findViewById(R.id.keypad_classic_inv).setVisibility(View.GONE);
            findViewById(R.id.keypad_reverse_inv).setVisibility(View.GONE);
            numberButtons[0] = (KeypadToggleButton) findViewById(R.id.input_1);
            numberButtons[1] = (KeypadToggleButton) findViewById(R.id.input_2);
            numberButtons[2] = (KeypadToggleButton) findViewById(R.id.input_3);
            numberButtons[3] = (KeypadToggleButton) findViewById(R.id.input_4);
            numberButtons[4] = (KeypadToggleButton) findViewById(R.id.input_5);
            numberButtons[5] = (KeypadToggleButton) findViewById(R.id.input_6);
            numberButtons[6] = (KeypadToggleButton) findViewById(R.id.input_7);
            numberButtons[7] = (KeypadToggleButton) findViewById(R.id.input_8);
            numberButtons[8] = (KeypadToggleButton) findViewById(R.id.input_9);

            clearButton = (KeypadButton) findViewById(R.id.input_clear);
            solverButton = (ImageButton) findViewById(R.id.input_solver);
            invertButton = (KeypadButton) findViewById(R.id.input_invert);
            keypadMenuButton = (KeypadButton) findViewById(R.id.input_menu);
            undoButton = (ImageButton) findViewById(R.id.input_undo);
            redoButton = (ImageButton) findViewById(R.id.input_redo);
            handwriteButtonId = R.id.input_handwrite;
        } else if (preferences.getString("keypad_disposition", "CLASSIC").equals("INVERT")) {
            keypadInverted = false;
            findViewById(R.id.keypad_classic).setVisibility(View.GONE);
            findViewById(R.id.keypad_reverse).setVisibility(View.VISIBLE);
            findViewById(R.id.keypad_classic_inv).setVisibility(View.GONE);
            findViewById(R.id.keypad_reverse_inv).setVisibility(View.GONE);
            numberButtons[0] = (KeypadToggleButton) findViewById(R.id.input_1_r);
            numberButtons[1] = (KeypadToggleButton) findViewById(R.id.input_2_r);
            numberButtons[2] = (KeypadToggleButton) findViewById(R.id.input_3_r);
            numberButtons[3] = (KeypadToggleButton) findViewById(R.id.input_4_r);
            numberButtons[4] = (KeypadToggleButton) findViewById(R.id.input_5_r);
            numberButtons[5] = (KeypadToggleButton) findViewById(R.id.input_6_r);
            numberButtons[6] = (KeypadToggleButton) findViewById(R.id.input_7_r);
            numberButtons[7] = (KeypadToggleButton) findViewById(R.id.input_8_r);
            numberButtons[8] = (KeypadToggleButton) findViewById(R.id.input_9_r);

            clearButton = (KeypadButton) findViewById(R.id.input_clear_r);
            solverButton = (ImageButton) findViewById(R.id.input_solver_r);
            invertButton = (KeypadButton) findViewById(R.id.input_invert_r);
            keypadMenuButton = (KeypadButton) findViewById(R.id.input_menu_r);
            undoButton = (ImageButton) findViewById(R.id.input_undo_r);
            redoButton = (ImageButton) findViewById(R.id.input_redo_r);
            handwriteButtonId = R.id.input_handwrite_r;
        } else {
            // Any disposition other than the three named values falls through to the
            // reversed-inverted keypad.
            boolean classicInverted = preferences.getString("keypad_disposition", "CLASSIC").equals("CLASSIC_I");
            keypadInverted = true;
            if (classicInverted) {
                findViewById(R.id.keypad_classic).setVisibility(View.GONE);
                findViewById(R.id.keypad_reverse).setVisibility(View.GONE);
                findViewById(R.id.keypad_classic_inv).setVisibility(View.VISIBLE);
                findViewById(R.id.keypad_reverse_inv).setVisibility(View.GONE);
                numberButtons[0] = (KeypadToggleButton) findViewById(R.id.input_1_i);
                numberButtons[1] = (KeypadToggleButton) findViewById(R.id.input_2_i);
                numberButtons[2] = (KeypadToggleButton) findViewById(R.id.input_3_i);
                numberButtons[3] = (KeypadToggleButton) findViewById(R.id.input_4_i);
                numberButtons[4] = (KeypadToggleButton) findViewById(R.id.input_5_i);
                numberButtons[5] = (KeypadToggleButton) findViewById(R.id.input_6_i);
                numberButtons[6] = (KeypadToggleButton) findViewById(R.id.input_7_i);
                numberButtons[7] = (KeypadToggleButton) findViewById(R.id.input_8_i);
                numberButtons[8] = (KeypadToggleButton) findViewById(R.id.input_9_i);

                clearButton = (KeypadButton) findViewById(R.id.input_clear_i);
                solverButton = (ImageButton) findViewById(R.id.input_solver_i);
                invertButton = (KeypadButton) findViewById(R.id.input_invert_i);
                keypadMenuButton = (KeypadButton) findViewById(R.id.input_menu_i);
                undoButton = (ImageButton) findViewById(R.id.input_undo_i);
                redoButton = (ImageButton) findViewById(R.id.input_redo_i);
                handwriteButtonId = R.id.input_handwrite_i;
            } else {
                findViewById(R.id.keypad_classic).setVisibility(View.GONE);
                findViewById(R.id.keypad_reverse).setVisibility(View.GONE);
                findViewById(R.id.keypad_classic_inv).setVisibility(View.GONE);
                findViewById(R.id.keypad_reverse_inv).setVisibility(View.VISIBLE);
                numberButtons[0] = (KeypadToggleButton) findViewById(R.id.input_1_r_i);
                numberButtons[1] = (KeypadToggleButton) findViewById(R.id.input_2_r_i);
                numberButtons[2] = (KeypadToggleButton) findViewById(R.id.input_3_r_i);
                numberButtons[3] = (KeypadToggleButton) findViewById(R.id.input_4_r_i);
                numberButtons[4] = (KeypadToggleButton) findViewById(R.id.input_5_r_i);
                numberButtons[5] = (KeypadToggleButton) findViewById(R.id.input_6_r_i);
                numberButtons[6] = (KeypadToggleButton) findViewById(R.id.input_7_r_i);
                numberButtons[7] = (KeypadToggleButton) findViewById(R.id.input_8_r_i);
                numberButtons[8] = (KeypadToggleButton) findViewById(R.id.input_9_r_i);

                clearButton = (KeypadButton) findViewById(R.id.input_clear_r_i);
                solverButton = (ImageButton) findViewById(R.id.input_solver_r_i);
                invertButton = (KeypadButton) findViewById(R.id.input_invert_r_i);
                keypadMenuButton = (KeypadButton) findViewById(R.id.input_menu_r_i);
                undoButton = (ImageButton) findViewById(R.id.input_undo_r_i);
                redoButton = (ImageButton) findViewById(R.id.input_redo_r_i);
                handwriteButtonId = R.id.input_handwrite_r_i;
            }
        }
        handwriteButton = (ImageButton) findViewById(handwriteButtonId);

        // numberButtons[i] stands for digit i+1, and each listener captures its own zero-based
        // digit.
        for (int i = 0; i < 9; i++) {
            final int digit = i;

            numberButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterDigit(digit);
                }
            });
            numberButtons[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false when long clicks are off lets the normal click fire on
                    // release, so a long press then enters the digit just once.
                    if (MimevelActivityPracticeTechnique.this.longClickEnabled) {
                        clearDigitEntry();
                        enterDigit(digit);
                        return true;
                    } else
                        return false;
                }
            });
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDigitEntry();
            }
        });

        // Ignored while the panel is already open, so a second press can't restart the slide
        // animation or the hint search.
        solverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GameConfig.solverEnabled && !GameConfig.solverActive)
                    animateSolverIn();
            }
        });

        this.invertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invertValues();
            }
        });

        // Resets the current puzzle without asking, stays on it, and returns to the ready screen.
        keypadMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestResetPuzzle(true);
                setGameState(GAME_STATE_READY);
            }
        });

        // Must run after the handwriting button lookup above, since it attaches its listener to
        // that button.
        setupHandwriteButton();

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoAction();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redoAction();
            }
        });
    }

    public void showHumanMindHint() {
        summaryText.setText(getString(R.string.human_mind_summary));
        titleText.setText(getString(R.string.human_mind_title));
        linkButton.setText(getString(R.string.back_to_tutorial));
    }

    public void showMarksNeededHint() {
        summaryText.setText(getString(R.string.marks_need_summary));
        titleText.setText(getString(R.string.marks_need_title));
        linkButton.setText(getString(R.string.back_to_tutorial));
    }

    /**
     * Creates the hint finder that the panel uses and wires the panel's three buttons. The link
     * button finishes the activity when the current title is one of the listed hint, error or
     * technique titles. A title matching none of them leaves the screen open. The discard button
     * closes the panel or steps back. The apply button applies the hint or steps forward.
     */
    public void setupSolverButtons() {
        tutorialHelper = new HintFinder();

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int positionStrategy;
                // The titles are compared with the string resources themselves, so titleText must
                // hold exactly one of these strings for a branch to match.
                if (titleText.getText().equals(getString(R.string.link_mind_strategy))) {

                } else if (titleText.getText().equals(getString(R.string.duplicity_error_title))
                        || titleText.getText().equals(getString(R.string.simple_error_title))) {
                    positionStrategy = 0;
                    exitPractice(positionStrategy);
                } else if (titleText.getText().equals(getString(R.string.marks_error_title))
                        || titleText.getText().equals(getString(R.string.marks_need_title))
                        || titleText.getText().equals(getString(R.string.trivial_solution_title))) {
                    positionStrategy = 2;
                    exitPractice(positionStrategy);
                }
                // Full House
                else if (titleText.getText().equals(StrategyNames.getInstance().fullHouse)) {
                    positionStrategy = 3;
                    exitPractice(positionStrategy);
                }
                // Cross Hatching / Hidden Single
                else if (titleText.getText().equals(getString(R.string.cross_hatching_title))
                        || titleText.getText().equals(getString(R.string.hidden_single_title))
                        || titleText.getText().equals(getString(R.string.hidden_single_anotations_title))) {
                    positionStrategy = 4;
                    exitPractice(positionStrategy);
                }
                // Naked Single
                else if (titleText.getText().equals(getString(R.string.naked_single_title))) {
                    positionStrategy = 7;
                    exitPractice(positionStrategy);
                }
                // Hidden Pairs
                else if (titleText.getText().equals(context.getString(R.string.hidden_pairs_title))
                        || titleText.getText().equals(context.getString(R.string.hidden_triplets_title))
                        || titleText.getText().equals(getString(R.string.hidden_quads_title))
                        || titleText.getText().equals(context.getString(R.string.hidden_sets_title))) {
                    positionStrategy = 8;
                    exitPractice(positionStrategy);
                }
                // Naked Pairs
                else if (titleText.getText().equals(getString(R.string.naked_pairs_title))
                        || titleText.getText().equals(getString(R.string.naked_triplets_title))
                        || titleText.getText().equals(getString(R.string.naked_quads_title))
                        || titleText.getText().equals(getString(R.string.naked_sets_title))) {
                    positionStrategy = 9;
                    exitPractice(positionStrategy);
                }
                // POINTING
                else if (titleText.getText().equals(getString(R.string.pointing_title))) {
                    positionStrategy = 10;
                    exitPractice(positionStrategy);
                }
                // CLAIMING
                else if (titleText.getText().equals(getString(R.string.claiming_title))) {
                    positionStrategy = 11;
                    exitPractice(positionStrategy);
                }
                // X-WING
                else if (titleText.getText().equals(getString(R.string.xwing_title))) {
                    positionStrategy = 12;
                    exitPractice(positionStrategy);
                }
                // SWORDFISH / JELLYFISH
                else if (titleText.getText().equals(getString(R.string.swordfish_title))
                        || titleText.getText().equals(getString(R.string.jellyfish_title))) {
                    positionStrategy = 13;
                    exitPractice(positionStrategy);
                }
                // XY-WING
                else if (titleText.getText().equals(getString(R.string.xywing_title))) {
                    positionStrategy = 14;
                    exitPractice(positionStrategy);
                }
                // XYZ-WING
                else if (titleText.getText().equals(getString(R.string.xyzwing_title))) {
                    positionStrategy = 15;
                    exitPractice(positionStrategy);
                }
                // UNIQUE RECTANGLE TYPE 1
                else if (titleText.getText().equals(getString(R.string.unique_rectangle_type1_title))) {
                    positionStrategy = 17;
                    exitPractice(positionStrategy);
                }
                // UNIQUE RECTANGLE TYPE 2
                else if (titleText.getText().equals(getString(R.string.unique_rectangle_type2_title))) {
                    positionStrategy = 19;
                    exitPractice(positionStrategy);
                }
                // TURBOT FISH
                else if (titleText.getText().equals(getString(R.string.turbot_fish_title))) {
                    positionStrategy = 21;
                    exitPractice(positionStrategy);
                }
                // FORCING CHAIN
                else if (titleText.getText().equals(getString(R.string.forcing_chain_title))
                        || titleText.getText().equals(getString(R.string.forcing_x_chain_title))
                        || titleText.getText().equals(getString(R.string.forcing_y_chain_title))) {
                    positionStrategy = 23;
                    exitPractice(positionStrategy);
                }
            }
        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action: "discard" closes the panel, and "previous" steps
                // back and redraws that step's highlighting for the current hint type.
                if (GameConfig.solverActive) {
                    Button auxDiscardButton = (Button) v;
                    if (auxDiscardButton.getText().equals(context.getString(R.string.discard))) {
                        closeSolverPanel();
                    } else if (auxDiscardButton.getText().equals(context.getString(R.string.previous))) {
                        // With a hint of three steps, stepping back from step 2 reaches step 1,
                        // which equals stepCount - 2, so the apply button reads "next" again.
                        // Reaching step 0 turns this button back into "discard".
                        GameConfig.solverStep--;
                        if (GameConfig.solverStep == 0) {
                            discardButton.setText(getString(R.string.discard));
                            if (GameConfig.currentHint.getType() == 1)
                                puzzleView.set_positions_numero();
                        } else if (GameConfig.solverStep == 1 && GameConfig.currentHint.getType() == 2) {
                            puzzleView.set_positions_numero();
                        } else if (GameConfig.solverStep == 1 && (GameConfig.currentHint.getType() == 15
                                || GameConfig.currentHint.getType() == 16
                                || GameConfig.currentHint.getType() == 17)) {
                            ArrayList<Board.Unit> weakLinks = new ArrayList<Board.Unit>();
                            SetHint fishHint = (SetHint) GameConfig.currentHint;

                            // For row-based fish the units of kind 2 are highlighted, for other
                            // fish those of kind 1. This matches the first step that
                            // showSolverStep draws.
                            if (fishHint.regionType == Board.Row.class) {
                                for (int x = 0; x < fishHint.getUnits().length; x++) {
                                    if (fishHint.getUnits()[x].getKind() == 2)
                                        weakLinks.add(fishHint.getUnits()[x]);
                                }
                            } else {
                                for (int x = 0; x < fishHint.getUnits().length; x++) {
                                    if (fishHint.getUnits()[x].getKind() == 1)
                                        weakLinks.add(fishHint.getUnits()[x]);
                                }
                            }
                            puzzleView.set_positions(weakLinks, false);
                        }

                        if (GameConfig.solverStep == GameConfig.currentHint.getStepCount() - 2)
                            applyButton.setText(getString(R.string.next));

                        // Forcing chain hints give a longer explanation, while other hints give a
                        // summary for the current step.
                        if (GameConfig.currentHint.getRule() instanceof ForcingChainRule) {
                            summaryText.setText(tutorialHelper.getExplanation(context));
                        } else {
                            summaryText.setText(tutorialHelper.getSummary(context));
                        }

                        puzzleView.invalidate();
                    }
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNextSolver(v);
            }
        });
    }

    /**
     * Checks run in a fixed order: a trivial cell with no missing marks wins, then each hint type
     * sets its own highlighting and returns. Every return that ends a direct display clears
     * neededMarks and trivialSolution.
     */
    public void showSolverStep() {
        // The hint is stored in GameConfig, where onClickNextSolver, the discard handler and the
        // puzzle view read it. Its text is filled in before the type checks, so every path below
        // keeps the hint's title and summary.
        Hint hint = tutorialHelper.getCurrentHint();
        GameConfig.currentHint = hint;

        boolean hasHint;

        if (hint != null) {
            // Hints with steps start with "next" on the apply button. The later branches turn it
            // back to "apply" when they show a trivial solution or missing marks instead.
            if (hint.getStepCount() > 0)
                applyButton.setText(getString(R.string.next));

            String explanation;
            if (GameConfig.currentHint.getRule() instanceof ForcingChainRule)
                explanation = tutorialHelper.getExplanation(context);
            else
                explanation = tutorialHelper.getSummary(context);

            // An empty explanation falls back to the hint's toString, so the summary is never
            // blank while a hint exists.
            if (explanation != "") {
                summaryText.setText(explanation);
            } else {
                summaryText.setText(GameConfig.currentHint.toString());
            }

            titleText.setText(tutorialHelper.getTitle(context));
            linkButton.setText(getString(R.string.back_to_tutorial));
            hasHint = true;
        } else {
            hasHint = false;
        }

        // A cell with one possible value beats any technique hint, but only when no pencil marks
        // are missing.
        if (GameConfig.neededMarks == null && GameConfig.trivialSolution != null) {
            showTrivialSolution();
            linkButton.setText(getString(R.string.back_to_tutorial));
            applyButton.setText(getString(R.string.apply));
            return;
        }

        // Type 0 gets no highlighting. The shared state is still cleared.
        if (hasHint && GameConfig.currentHint.getType() == 0) {
            GameConfig.neededMarks = null;
            GameConfig.trivialSolution = null;
            return;
        }

        // Type 1 highlights the cell's peers and the digit. On squiggly boards the irregular
        // region positions are drawn instead of standard region 0.
        if (hasHint && GameConfig.currentHint.getType() == 1) {
            puzzleView.set_positions(tutorialHelper.findPeers(), true);
            puzzleView.set_positions_numero();
            if (GameConfig.isSquigglyPuzzle()) {
                puzzleView.set_positions_squiggly(tutorialHelper.getSquigglyPositions(), false);
            } else {
                puzzleView.set_lista_posiciones_region_celda_pista(0, false);
            }
            GameConfig.neededMarks = null;
            GameConfig.trivialSolution = null;
            return;
        }

        Board.Unit numberUnit;
        // Type 2 without needed marks only prepares its unit and then falls to the shared ending,
        // which highlights the groups around the found digit positions.
        if (hasHint && GameConfig.currentHint.getType() == 2
                && !((HiddenSingleHint) GameConfig.currentHint).needsMarks) {
            puzzleView.set_positions_numero();
            puzzleView.set_lista_posiciones_region_celda_pista(GameConfig.currentHint.getRegionIndex(), false);
            numberUnit = GameConfig.currentHint.getUnits()[0];
        } else {
            // Type 22 without needed marks highlights the groups containing the hint's cell, after
            // removing redundant ones.
            if (hasHint && GameConfig.currentHint.getType() == 22
                    && !((SingleHint) GameConfig.currentHint).needsMarks) {
                ArrayList<Board.Unit> cellUnits = tutorialHelper.getGroupsFor(GameConfig.currentHint.getCell());
                tutorialHelper.removeRedundant(cellUnits);
                puzzleView.set_positions(cellUnits, false);
                GameConfig.neededMarks = null;
                GameConfig.trivialSolution = null;
                return;
            }

            // Missing pencil marks stop the display here, and the panel offers to apply them.
            if (GameConfig.neededMarks != null) {
                showMarksNeededHint();
                linkButton.setText(getString(R.string.back_to_tutorial));
                applyButton.setText(getString(R.string.apply));
                return;
            }

            // Entered for everything except type 2 hints that need marks. Those fall to the final
            // branch and then to the shared ending.
            if (!hasHint || GameConfig.currentHint.getType() != 2
                    || !((HiddenSingleHint) GameConfig.currentHint).needsMarks) {
                if (hasHint && GameConfig.currentHint.getType() == 22
                        && ((SingleHint) GameConfig.currentHint).needsMarks) {
                    ArrayList<Board.Unit> cellUnits = tutorialHelper.getGroupsFor(GameConfig.currentHint.getCell());
                    tutorialHelper.removeRedundant(cellUnits);
                    puzzleView.set_positions(cellUnits, false);
                    GameConfig.neededMarks = null;
                    GameConfig.trivialSolution = null;
                    return;
                }

                // Unique Rectangle types 2 3 4 5
                if (hasHint && (GameConfig.currentHint.getType() == 18
                        || GameConfig.currentHint.getType() == 19
                        || GameConfig.currentHint.getType() == 20
                        || GameConfig.currentHint.getType() == 21)) {
                    // Unique rectangle types 18–21 highlight all hint units, the candidates that
                    // can be removed from step 0, and the hint cells as correct.
                    puzzleView.set_positions(new ArrayList<Board.Unit>(Arrays.asList(
                            ((SetHint) GameConfig.currentHint).getUnits())), false);
                    puzzleView.set_lista_posiciones_celdas_multivalues_general(new ArrayList<Board.Unit>(Arrays.asList(
                            ((SetHint) GameConfig.currentHint).getUnits())),
                            ((SetHint) GameConfig.currentHint).getCells(),
                            false,
                            ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
                    puzzleView.set_multivalues_correct(((SetHint) GameConfig.currentHint).getCells());
                    return;
                }

                // X-Wing, Swordfish, Jellyfish
                if (hasHint && (GameConfig.currentHint.getType() == 15
                        || GameConfig.currentHint.getType() == 16
                        || GameConfig.currentHint.getType() == 17)) {
                    // Fish types 15–17 first highlight only the units of the cross direction. The
                    // next button shows all units at step 2.
                    ArrayList<Board.Unit> weakLinks = new ArrayList<Board.Unit>();
                    SetHint fishHint = (SetHint) GameConfig.currentHint;
                    if (fishHint.regionType == Board.Row.class) {
                        for (int x = 0; x < fishHint.getUnits().length; x++) {
                            if (fishHint.getUnits()[x].getKind() == 2)
                                weakLinks.add(fishHint.getUnits()[x]);
                        }
                    } else {
                        for (int x = 0; x < fishHint.getUnits().length; x++) {
                            if (fishHint.getUnits()[x].getKind() == 1)
                                weakLinks.add(fishHint.getUnits()[x]);
                        }
                    }
                    puzzleView.set_positions(weakLinks, false);
                    puzzleView.set_lista_posiciones_celdas_multivalues_general(new ArrayList<Board.Unit>(Arrays.asList(
                            ((SetHint) GameConfig.currentHint).getUnits())),
                            ((SetHint) GameConfig.currentHint).getCells(),
                            false,
                            ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
                    puzzleView.set_multivalues_correct(((SetHint) GameConfig.currentHint).getCells());
                    return;
                }

                // XY-Wing, XYZ-Wing
                if (hasHint && (GameConfig.currentHint.getType() == 13
                        || GameConfig.currentHint.getType() == 14)) {
                    // The first unit is drawn once with false, then both units are drawn with
                    // true, so the first unit gets both calls.
                    ArrayList<Board.Unit> wingUnits = new ArrayList<Board.Unit>();
                    wingUnits.add(((SetHint) GameConfig.currentHint).getUnits()[0]);
                    puzzleView.set_positions(wingUnits, false);
                    wingUnits.add(((SetHint) GameConfig.currentHint).getUnits()[1]);
                    puzzleView.set_positions(wingUnits, true);
                    puzzleView.set_lista_posiciones_celdas_multivalues_general(new ArrayList<Board.Unit>(Arrays.asList(
                            ((SetHint) GameConfig.currentHint).getUnits())),
                            ((SetHint) GameConfig.currentHint).getCells(),
                            false,
                            ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
                    puzzleView.set_multivalues_correct(((SetHint) GameConfig.currentHint).getCells());
                    return;
                }

                // Intersections are recognized by the rule's name, not by a type number.
                if (hasHint && GameConfig.currentHint.getRule().toString()
                        .equals(GameConfig.directIntersectionName)) {
                    ArrayList<Board.Unit> regionUnits = new ArrayList<Board.Unit>();
                    for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                        regionUnits.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
                    }
                    puzzleView.set_positions(regionUnits, false);
                    puzzleView.set_lista_posiciones_celdas_multivalues_general(new ArrayList<Board.Unit>(Arrays.asList(
                            ((SetHint) GameConfig.currentHint).getUnits())),
                            ((SetHint) GameConfig.currentHint).getCells(),
                            false,
                            ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
                    return;
                }

                // Types 29 and 30 skip this block and are handled as XyRule fish-style hints
                // further down.
                if (GameConfig.currentHint.getType() != 29 && GameConfig.currentHint.getType() != 30) {
                    // naked sets
                    if (hasHint && (GameConfig.currentHint.getType() == 7
                            || GameConfig.currentHint.getType() == 8
                            || GameConfig.currentHint.getType() == 9
                            || GameConfig.currentHint.getType() == 10)) {
                        // Naked sets, types 7–10, pass true where the other multi-value branches
                        // pass false.
                        ArrayList<Board.Unit> setUnits = new ArrayList<Board.Unit>();
                        for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                            setUnits.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
                        }
                        puzzleView.set_positions(setUnits, false);
                        puzzleView.set_lista_posiciones_celdas_multivalues_general(new ArrayList<Board.Unit>(Arrays.asList(
                                ((SetHint) GameConfig.currentHint).getUnits())),
                                ((SetHint) GameConfig.currentHint).getCells(),
                                true,
                                ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
                        puzzleView.set_multivalues_correct(((SetHint) GameConfig.currentHint).getCells());
                        return;
                    }

                    // hidden sets
                    if (hasHint && (GameConfig.currentHint.getType() == 3
                            || GameConfig.currentHint.getType() == 4
                            || GameConfig.currentHint.getType() == 5
                            || GameConfig.currentHint.getType() == 6)) {
                        // Hidden sets, types 3–6, mark the selected candidates of step 0 instead
                        // of the removable ones.
                        ArrayList<Board.Unit> setUnits = new ArrayList<Board.Unit>();
                        for (int i = 0; i < ((SetHint) GameConfig.currentHint).getUnits().length; i++) {
                            setUnits.add(((SetHint) GameConfig.currentHint).getUnits()[i]);
                        }
                        puzzleView.set_positions(setUnits, false);
                        puzzleView.set_cells_aux_direct_hidden(new ArrayList<Board.Unit>(Arrays.asList(
                                ((SetHint) GameConfig.currentHint).getUnits())),
                                ((SetHint) GameConfig.currentHint).getCells(),
                                true,
                                ((SetHint) GameConfig.currentHint).getSelectedPotentials(0));
                        return;
                    }

                    // unique loops
                    if (hasHint && GameConfig.currentHint.getRule().toString()
                            .equals(GameConfig.uniquePatternsName)) {
                        // A UniqueLoopHint draws only its cells. Other hints of this rule also
                        // draw the groups their cells share. In both cases the cells the view then
                        // holds as selected are marked as correct.
                        Hint loopHint = GameConfig.currentHint;
                        if (loopHint instanceof UniqueLoopHint) {
                            puzzleView.set_cells_unique_loops(((SetHint) loopHint).getCells(), false);
                        } else {
                            puzzleView.set_cells_unique_loops(((SetHint) loopHint).getCells(), true);
                            ArrayList<Board.Unit> loopUnits = tutorialHelper.findCommonGroup(
                                    ((SetHint) GameConfig.currentHint).getCells());
                            puzzleView.set_lista_posiciones_celdas_multivalues_unique2(loopUnits,
                                    ((SetHint) GameConfig.currentHint).getCells(), false, null);
                            puzzleView.set_positions(loopUnits, false);
                        }

                        int size = puzzleView.selectedCells.size();
                        Cell[] unionCells = new Cell[size];
                        for (int i = 0; i < size; i++) {
                            unionCells[i] = puzzleView.selectedCells.get(i);
                        }
                        puzzleView.set_multivalues_correct(unionCells);
                        return;
                    }

                    // turbot fish
                    Hint chainHint;
                    // Takes the chain from the first start link and stores it reversed: if
                    // getChain gives A, B, C, then GameConfig.chain holds C, B, A.
                    // onClickNextSolver applies chain.get(0).
                    if (GameConfig.currentHint.getRule() instanceof ForcingChainRule
                            && (chainHint = GameConfig.currentHint) instanceof ForcingChainHint) {
                        Collection<ChainLink> tailLinks = ((ForcingChainHint) chainHint).getChainStarts();
                        Collection<ChainLink> chainLinks = ((ForcingChainHint) GameConfig.currentHint)
                                .getChain(tailLinks.iterator().next());
                        GameConfig.chain = new ArrayList<>();
                        for (ChainLink chainLink : chainLinks) {
                            GameConfig.chain.add(0, chainLink);
                        }
                    } else {
                        // Hints whose rule is not a forcing chain, and forcing-chain hints that
                        // are not ChainHints, return without any highlighting.
                        if (!(GameConfig.currentHint.getRule() instanceof ForcingChainRule)) {
                            return;
                        }
                        chainHint = GameConfig.currentHint;
                        if (!(chainHint instanceof ChainHint)) {
                            return;
                        }
                        Collection<ChainLink> tailLinks = ((ChainHint) chainHint).getChainStarts();
                        Collection<ChainLink> chainLinks = ((ChainHint) GameConfig.currentHint)
                                .getChain(tailLinks.iterator().next());
                        GameConfig.chain = new ArrayList<>();
                        for (ChainLink chainLink : chainLinks) {
                            GameConfig.chain.add(0, chainLink);
                        }
                    }
                    puzzleView.set_turbot_fish_multivalues(GameConfig.chain);
                    return;
                }

                // forcing chains
                if (((XyRule) GameConfig.currentHint.getRule()).simple) {
                    // A simple XyRule highlights the linked groups of all cells and marks every
                    // cell as correct. The other form highlights the chain groups and marks all
                    // cells but the first: four cells give three, cells[1..3].
                    puzzleView.set_positions(tutorialHelper.findLinkedGroups(
                            ((FishHint) GameConfig.currentHint).getCells(), -1), false);
                    puzzleView.set_multivalues_correct(((FishHint) GameConfig.currentHint).getCells());
                } else {
                    puzzleView.set_positions(tutorialHelper.findChainGroups(
                            ((FishHint) GameConfig.currentHint).getCells(), -1), false);

                    Cell[] lastCells = new Cell[((FishHint) GameConfig.currentHint).getCells().length - 1];
                    for (int i = 1; i < ((FishHint) GameConfig.currentHint).getCells().length; i++) {
                        lastCells[i - 1] = ((FishHint) GameConfig.currentHint).getCells()[i];
                    }
                    puzzleView.set_multivalues_correct(lastCells);
                }
                puzzleView.set_lista_posiciones_celdas_multivalues(
                        ((FishHint) GameConfig.currentHint).getRemovablePotentials(0).keySet(),
                        ((FishHint) GameConfig.currentHint).getCells());
                return;
            }

            // Type 2 hints that need marks get the same digit and region highlighting as the
            // branch without marks.
            puzzleView.set_positions_numero();
            puzzleView.set_lista_posiciones_region_celda_pista(GameConfig.currentHint.getRegionIndex(), false);
            numberUnit = GameConfig.currentHint.getUnits()[0];
        }

        // Shared ending for the type 2 paths: the groups containing the hint's unit around the
        // view's digit positions are kept for step 2 and highlighted. The needed marks and trivial
        // solution are cleared.
        solverPositions = tutorialHelper.findGroupsAt(numberUnit, puzzleView.numberPositions);
        puzzleView.set_positions(solverPositions, true);
        GameConfig.neededMarks = null;
        GameConfig.trivialSolution = null;
    }

    /**
     * postInvalidate redraws from any thread, so the stopwatch does not have to call back on the
     * UI thread.
     */
    @Override
    public void onTimeChanged(long totalMillis) {
        timerView.text = TimeFormat.format(totalMillis);
        timerView.postInvalidate();
    }

    /**
     * Order matters: fullscreen is applied before super.onCreate, setupView sets the content
     * before any findViewById, the keypad exists before its height is synced to the solver panel,
     * and the theme is applied before the puzzle is loaded. The input method is loaded only after
     * the puzzle, and a saved handler state is restored only after that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PuzzleUtils.applyFullscreen(this);

        super.onCreate(savedInstanceState);

        this.context = this;
        // The game screen keeps its solver panel open while it shows the tutorial; this screen's
        // panel starts closed.
        GameConfig.solverActive = false;

        if (GameConfig.animationEnabled)
            overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);

        // The store is opened before the gesture resources are loaded, since loadGestureResources
        // is given it.
        puzzleStore = new PuzzleStore(this);
        PuzzleUtils.loadGestureResources(this, puzzleStore);

        setupView();

        backgroundView = (ViewGroup) findViewById(R.id.background);
        adsContainer = (ViewGroup) findViewById(R.id.adsContainerXML);

        difficultyLabel = (TextView) findViewById(R.id.labelPuzzleDifficulty);
        sourceLabel = (TextView) findViewById(R.id.labelPuzzleSource);

        findViewById(R.id.labelPuzzleTutorial).setVisibility(View.VISIBLE);

        puzzleView = (MimevelPuzzleView) findViewById(R.id.viewPuzzle);
        puzzleView.setOnKeyListener(this);

        timerView = (View_Timer) findViewById(R.id.viewTimer);
        timerView.setVisibility(View.GONE);

        setupKeypad();

        // The solver panel follows the keypad's height, so the panel sliding in covers the keypad
        // exactly.
        syncHeight(keypad, findViewById(R.id.fl_solver_layout));

        menuButton = (Button) findViewById(R.id.buttonMenuSudokuSearch);
        menuButton.setText(getString(R.string.back_to_tutorial));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        congratsLabel = (TextView) findViewById(R.id.labelCongrats);

        dismissCongratsButton = (Button) findViewById(R.id.buttonDismissCongrats);
        dismissCongratsButton.setText(getString(R.string.back_to_practices));
        dismissCongratsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the completion screen on a fresh copy of the same puzzle in the ready
                // state.
                requestResetPuzzle(true);
                returnToGame();
            }
        });

        backButton = (ImageButton) findViewById(R.id.buttonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigatePuzzle(-1);
            }
        });

        nextButton = (ImageButton) findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigatePuzzle(+1);
            }
        });

        // A press posts the repeater after 200 ms and a release removes it. Returning false lets
        // the normal click still fire, so a tap moves one puzzle and a hold keeps moving.
        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(nextRepeater);
                    handler.postAtTime(nextRepeater, SystemClock.uptimeMillis() + 200);
                } else if (action == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(nextRepeater);
                    repeatDelay = 500;
                }
                return false;
            }
        });

        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(previousRepeater);
                    handler.postAtTime(previousRepeater, SystemClock.uptimeMillis() + 200);
                } else if (action == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(previousRepeater);
                    repeatDelay = 500;
                }
                return false;
            }
        });

        startButton = (Button) findViewById(R.id.buttonStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGame();
            }
        });

        // A full-screen overlay added on top of the content. Its touches arrive in onTouch, which
        // maps them onto puzzle cells.
        fingertipView = new FingertipView(this);
        fingertipView.setOnTouchListener(this);
        addContentView(fingertipView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        applyThemeBackgrounds();
        restoreOrStart(savedInstanceState);
        loadInputMethod();

        // The handler state, highlighted digit and history are restored after loadInputMethod has
        // created the handler. The buttons are then set the way updateButtons sets them, but
        // without its completion checks.
        if (hasSavedState(savedInstanceState)) {
            inputController.restoreState(savedInstanceState);
            if (savedInstanceState.containsKey("highlightedDigit")) {
                puzzleView.setHighlightedDigit(savedInstanceState.getInt("highlightedDigit"));
            }

            history.restoreInstanceState(savedInstanceState.getBundle("history"));
            undoButton.setEnabled(history.canUndo());
            redoButton.setEnabled(history.canRedo());
            redoButton.setVisibility(history.canRedo() ? View.VISIBLE : View.GONE);
            if (keypadInverted) {
                handwriteButton.setVisibility(!history.canRedo() ? View.VISIBLE : View.GONE);
            } else {
                invertButton.setVisibility(!history.canRedo() ? View.VISIBLE : View.GONE);
            }
        }

        // The puzzle type and squiggly regions must be in GameConfig before the solver is used.
        if (GameConfig.solverEnabled) {
            setupSolverButtons();
            GameConfig.puzzleType = currentPuzzle.getPuzzleType();

            if (GameConfig.isSquigglyPuzzle()) {
                GameConfig.positionGrid = new Position[9][9];
                int count = 0;

                for (int i = 0; i < currentPuzzle.getPuzzleProblem().getRegions().length; i++) {
                    String type = currentPuzzle.getPuzzleProblem().getRegions()[i].type;

                    if (type == "area") {
                        GameConfig.positionGrid[count] = new Position[9];
                        for (int a = 0; a < 9; a++)
                            GameConfig.positionGrid[count][a] = new Position(
                                    currentPuzzle.getPuzzleProblem().getRegions()[i].positions[a].row,
                                    currentPuzzle.getPuzzleProblem().getRegions()[i].positions[a].col);
                        count++;
                    }
                }
            } else
                GameConfig.positionGrid = null;
        }

        findViewById(R.id.freesudokubanner).setVisibility(View.INVISIBLE);
        // Created last. requestResetPuzzle also replaces it with an empty list.
        appliedTechniques = new ArrayList<Short>();
    }

    /**
     * Called through showDialog. Ids other than the two reset dialogs get no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_RESET_PUZZLE:
                return createResetPuzzleDialog();
            case DIALOG_RESET_FOLDER:
                return createResetFolderDialog();
            default:
                return null;
        }
    }

    /**
     * Closes the puzzle source and the store opened for this screen. Either may be null if
     * creation failed before it was opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (puzzleCollection != null) {
            puzzleCollection.close();
        }

        if (puzzleStore != null) {
            puzzleStore.close();
        }
    }

    /**
     * Handles key presses only while playing and only on key down. D-pad keys move the handler's
     * cursor by one row or column. Digit keys map to zero-based digits, so KEYCODE_5 minus
     * KEYCODE_1 gives 4, which enters digit 5.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (gameState != GAME_STATE_PLAYING) {
            return false;
        }

        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                inputController.moveCursor(0, -1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                inputController.moveCursor(0, +1);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                inputController.moveCursor(-1, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                inputController.moveCursor(+1, 0);
                return true;

            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                int value = keyCode - KeyEvent.KEYCODE_1;
                enterDigit(value);
                return true;
        }

        return false;
    }

    /**
     * The menu key is consumed and does nothing. Back closes an open solver panel instead of
     * leaving the screen. Any other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && GameConfig.solverActive) {
            closeSolverPanel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only a game in play is stopped. The solver panel closes unless keepSolverOpen was set for
     * this one pause, and the screen may sleep again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (gameState == GAME_STATE_PLAYING) {
            gameTimer.stop();
            if (GameConfig.solverActive && !keepSolverOpen)
                closeSolverPanel();
            keepSolverOpen = false;
        }

        setScreenKeepOn(false);
    }

    /**
     * The two preferences are read again in case the settings screen changed them. A game in play
     * keeps the screen on and restarts the timer. Handwriting is enabled only while the solver
     * panel is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        checkLearningHandwrite = preferences.getBoolean("check_learning_handwrite", true);
        errorsControlAutomatically = preferences.getBoolean("errors_control_automatically", false);

        if (gameState == GAME_STATE_PLAYING) {
            setScreenKeepOn(true);

            if (GameConfig.handwriteEnabled) {
                if (!(GameConfig.solverEnabled && GameConfig.solverActive))
                    gestureOverlay.setEnabled(true);
            } else
                gestureOverlay.setEnabled(false);

            if (GameConfig.animationEnabled && colorTheme.equals("ZEN_GARDEN"))
                findViewById(R.id.ll_nueva_partida).setBackgroundColor(Color.parseColor("#00000000"));

            gameTimer.start();
        }
        context = this;
    }

    /**
     * The keys written here are the ones hasSavedState, restoreState and onCreate read back.
     * Nothing is saved before a source is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (puzzleCollection != null) {
            outState.putString("puzzleSourceId", puzzleCollection.getSourceId());
            outState.putInt("puzzleNumber", currentPuzzleIndex);
            outState.putInt("gameState", gameState);

            final Integer highlightedDigit = puzzleView.getHighlightedDigit();
            if (highlightedDigit != null) {
                outState.putInt("highlightedDigit", highlightedDigit);
            }

            outState.putBundle("history", history.saveInstanceState());

            inputController.saveState(outState);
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

    /**
     * Returns false while the solver panel is open. Touch coordinates are converted from the
     * overlay to the grid: with the overlay at (0,50), the grid at (20,300) and a touch at
     * (120,400), the grid point is (100,150). In handwriting mode, ACTION_DOWN selects the cell
     * and is left unconsumed. Otherwise the fingertip marker follows the finger and the cell is
     * touched on release.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (GameConfig.solverEnabled && GameConfig.solverActive)
            return false;

        if (GameConfig.handwriteEnabled) {
            if (fingerDown)
                return false;
            if (gameState != GAME_STATE_PLAYING) {
                return false;
            }

            fingertipView.getLocationOnScreen(fingertipLocation);
            puzzleView.getLocationOnScreen(gridLocation);

            float x = event.getX() + fingertipLocation[0] - gridLocation[0];
            float y = event.getY() + fingertipLocation[1] - gridLocation[1];
            // The 0.5f factor and the 10 dp value are passed to findPosition as they are. A touch
            // matching no cell yields null.
            Position cell = puzzleView.findPosition(x, y, 0.5f, PuzzleUtils.dpToPixels(this, 10));

            int action = event.getAction();
            if (cell == null && action == MotionEvent.ACTION_DOWN) {
                return false;
            }

            boolean modifiable = cell != null && !currentPuzzle.isClue(cell.row, cell.col);

            if (cell != null)
                this.lastPosition = new Position(cell.row, cell.col);

            // ACTION_DOWN stops the wrong-gesture animation, since the drawing loop ends once the
            // field is null. It then resets the handler and selects the touched cell before the
            // stroke is recognized, and returns false so the event stays unconsumed.
            if (action == MotionEvent.ACTION_DOWN) {
                // cancel the wrong gesture animation
                if (wrongGestureView.gestureWrongAnimation != null) {
                    wrongGestureView.gestureWrongAnimation = null;
                }
                fingertipView.hide();
                inputController.reset();
                fingerDown = true;

                inputController.touchCell(cell, modifiable);
                return false;
            } else if (action == MotionEvent.ACTION_UP) {
                // The release also reaches the handler, and fingerDown is cleared so the next
                // stroke is accepted.
                fingerDown = false;
                inputController.touchCell(cell, modifiable);
            } else {
                fingertipView.hide();
                inputController.reset();
            }
            return true;
        } else {
            if (this.gameState != GAME_STATE_PLAYING) {
                return false;
            }

            fingertipView.getLocationOnScreen(this.fingertipLocation);
            puzzleView.getLocationOnScreen(this.gridLocation);

            float x = event.getX() + this.fingertipLocation[0] - this.gridLocation[0];
            float y = event.getY() + this.fingertipLocation[1] - this.gridLocation[1];
            Position cell = puzzleView.findPosition(x, y, 0.5f, PuzzleUtils.dpToPixels(this, 10));

            int action = event.getAction();
            if (cell == null && action == MotionEvent.ACTION_DOWN) {
                return false;
            }

            boolean modifiable = cell != null && !currentPuzzle.isClue(cell.row, cell.col);

            // The cell centre is converted back into overlay coordinates so the fingertip marker
            // sits over the cell under the finger. A move off the grid hides it.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                if (cell != null) {
                    PointF center = puzzleView.getCellCenter(cell);
                    center.x += this.gridLocation[0] - this.fingertipLocation[0];
                    center.y += this.gridLocation[1] - this.fingertipLocation[1];
                    fingertipView.show(center, modifiable);
                } else {
                    fingertipView.hide();
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // Only the release commits the touch to the handler. Downs and moves just reset it
                // while the marker follows the finger.
                fingertipView.hide();
                inputController.touchCell(cell, modifiable);
                return true;
            } else {
                fingertipView.hide();
            }
            inputController.reset();

            return true;
        }
    }

    /**
     * gestureLibrary2 is the store's library with index 1. The ratios are re-read as well, so
     * recognition and rating use the same stored data.
     */
    public void reloadGestureLibrary() {
        GameConfig.gestureLibrary2 = puzzleStore.getGestureLibrary(1);
        GameConfig.gestureLibrary2.load();
        GameConfig.gestureRatios = puzzleStore.getGestureRatios();
    }

    /**
     * Each answer advances initialSettingsStep before the switch. The branch reached both stores the
     * choice and shows the next question; step 4 and later show the closing text and the OK
     * button.
     */
    public Dialog createInitialSettingsDialog() {
        // Both radio buttons step through the same questions. After each answer the preference
        // edit is committed and both buttons are unchecked so the same one can be chosen again.
        // The OK button dismisses the dialog and calls loadPreferences, so the new values apply at
        // once.
        final Dialog dialog = new Dialog(this, R.style.NewDialog_custom_animation_bottom);
        LayoutInflater mInflater = getLayoutInflater();
        final View mView = mInflater.inflate(R.layout.dialog_initial_settings, null);

        final TextView question = (TextView) mView.findViewById(R.id.tv_pregunta);
        final RadioButton radio1 = (RadioButton) mView.findViewById(R.id.radioButton1);
        final RadioButton radio2 = (RadioButton) mView.findViewById(R.id.radioButton2);
        Button okButton = (Button) mView.findViewById(R.id.button_ok);

        radio1.setText(R.string.enable);
        radio2.setText(R.string.disable);

        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialSettingsStep++;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor preferencesEditor = prefs.edit();

                switch (initialSettingsStep) {
                    case 1:
                        question.setText(R.string.pref_init_settings_1);
                        preferencesEditor.putBoolean("automaintain_annotations", true);
                        break;
                    case 2:
                        question.setText(R.string.pref_init_settings_2);
                        preferencesEditor.putBoolean("errors_control_automatically", true);
                        break;
                    case 3:
                        // From here on the radio buttons carry the two entry-order labels in place
                        // of enable and disable.
                        radio1.setText(R.string.cell_then_values);
                        radio2.setText(R.string.value_then_cells);
                        question.setText(R.string.pref_init_settings_3);
                        preferencesEditor.putString("input_method", CellEntryOrder.CELL_THEN_VALUES.name());
                        break;
                    default:
                        question.setMovementMethod(LinkMovementMethod.getInstance());
                        question.setText(R.string.pref_init_settings_end);
                        mView.findViewById(R.id.rg_opciones).setVisibility(View.GONE);
                        mView.findViewById(R.id.tv_text_bottom).setVisibility(View.GONE);
                        mView.findViewById(R.id.ll_ok).setVisibility(View.VISIBLE);
                        break;
                }
                preferencesEditor.commit();
                radio1.setChecked(false);
                radio2.setChecked(false);
            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialSettingsStep++;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor preferencesEditor = prefs.edit();

                switch (initialSettingsStep) {
                    case 1:
                        question.setText(R.string.pref_init_settings_1);
                        preferencesEditor.putBoolean("automaintain_annotations", false);
                        break;
                    case 2:
                        question.setText(R.string.pref_init_settings_2);
                        preferencesEditor.putBoolean("errors_control_automatically", false);
                        break;
                    case 3:
                        radio1.setText(R.string.cell_then_values);
                        radio2.setText(R.string.value_then_cells);
                        question.setText(R.string.pref_init_settings_3);
                        preferencesEditor.putString("input_method", CellEntryOrder.VALUES_THEN_CELL.name());
                        break;
                    default:
                        question.setMovementMethod(LinkMovementMethod.getInstance());
                        question.setText(R.string.pref_init_settings_end);
                        mView.findViewById(R.id.rg_opciones).setVisibility(View.GONE);
                        mView.findViewById(R.id.tv_text_bottom).setVisibility(View.GONE);
                        mView.findViewById(R.id.ll_ok).setVisibility(View.VISIBLE);
                        break;
                }
                preferencesEditor.commit();
                radio1.setChecked(false);
                radio2.setChecked(false);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadPreferences();
            }
        });

        dialog.setCancelable(true);
        dialog.setContentView(mView);
        return dialog;
    }

    /**
     * With check_against_solution on (the default), an explicit check compares the board with the
     * solution, computing it first in the background if needed. Every other call only checks for
     * conflicts without counting completions.
     */
    void checkAgainstSolution(boolean explicitCheck) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean checkAgainstSolution = preferences.getBoolean("check_against_solution", true);

        if (checkAgainstSolution && explicitCheck) {
            if (currentPuzzle.hasSolution()) {
                checkPuzzle(true);
            } else {
                new ComputeSolutionTask().execute();
            }
        } else {
            checkPuzzle(false);
        }
    }

    /**
     * Ignored unless playing. A learned gesture still waiting to be judged is rated the same way
     * as after a digit entry.
     */
    void clearDigitEntry() {
        if (gameState != GAME_STATE_PLAYING) {
            return;
        }

        inputController.clearSelection();
        if (pendingGestureName != "") {
            if (markedPosition != null && lastPosition != null && markedPosition.same_position(lastPosition))
                finishPendingGesture(0);
            else
                finishPendingGesture(1);
        }
        cancelToast();
    }

    /**
     * Both pencil-mark commands go through executeCommand, so they can be undone and run the
     * completion check.
     */
    void computePencilMarks() {
        executeCommand(new ComputeAllPencilMarksCommand());
    }

    void returnToGame() {
        setGameState(GAME_STATE_READY);
    }

    void eliminateValues() {
        executeCommand(new EliminateValuesCommand());
    }

    /**
     * Flips handwriting and stores the new value. The overlay is enabled only while playing, so a
     * change made on the ready screen takes effect when play starts.
     */
    public void toggleHandwrite() {
        GameConfig.handwriteEnabled ^= true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor preferencesEditor = prefs.edit();
        preferencesEditor.putBoolean("handwrite_preference", GameConfig.handwriteEnabled);
        preferencesEditor.commit();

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

    void invertValues() {
        if (gameState != GAME_STATE_PLAYING) {
            return;
        }
        inputController.invert();
        cancelToast();
    }

    /**
     * Settings and handwriting setup reload preferences. Side-menu result codes 5–12 trigger menu
     * actions, and codes 5 and 11 are delayed by 200 ms before they run. After setup, a first
     * gesture library with fewer than nine entries counts as a failed setup: a toast is shown and
     * the pending switch-on is cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MimevelActivity.REQUEST_APPLICATION_SETTINGS) {
            loadPreferences();
        } else if (requestCode == MimevelActivity.REQUEST_SIDE_MENU) {
            switch (resultCode) {
                case 5:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eliminateValues();
                        }
                    }, 200);
                    break;
                case 6:
                    checkAgainstSolution(true);
                    break;
                case 7:
                    togglePauseResume();
                    break;
                case 8:
                    requestResetPuzzle(false);
                    break;
                case 9:
                    requestResetFolder(false);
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
                    }, 200);
                    break;
                case 12:
                    startActivityForResult(new Intent(context, SetHandWriteActivity.class), MimevelActivity.REQUEST_SET_HANDWRITE);
                    break;
                default:
                    break;
            }
        } else if (requestCode == MimevelActivity.REQUEST_SET_HANDWRITE) {
            loadPreferences();
            if (GameConfig.gestureLibrary1.getGestureEntries().size() < 9) {
                Toast.makeText(this, getString(R.string.handwrite_bad_setted), Toast.LENGTH_LONG).show();
                // Clearing the flag before the check below keeps a failed setup from switching
                // handwriting on.
                awaitingHandwriteSetup = false;
            } else {
                GameConfig.firstTimeHandwrite = false;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("primera_vez_handwrite_preference", GameConfig.firstTimeHandwrite);
                editor.commit();
            }
            if (awaitingHandwriteSetup) {
                toggleHandwrite();
            }
            awaitingHandwriteSetup = false;
            fingerDown = false;
        }
    }

    // SOLVER

    public void onClickNextSolver(View view) {
        // "apply" acts in this order of priority: move to the first error, remove wrong marks,
        // enter a trivial single value, apply the current hint, or add missing marks. The panel
        // then closes. "next" advances one step: with a hint of three steps, step 1 turns discard
        // into "previous" and step 2, which equals stepCount - 1, turns next into "apply".
        if (GameConfig.solverActive) {
            Button button = (Button) view;
            if (button.getText().equals(context.getString(R.string.apply))) {
                if (this.solutionHasError) {
                    // go to the erroneous cell
                    secondaryInputController.touchCell(
                            currentPuzzle.getCellErrors().iterator().next(),
                            true);
                    secondaryInputController.clearSelection();
                } else if (GameConfig.wrongMarks != null) {
                    AbstractCommand command =
                            new EliminateAllWrongMarksSolverCommand(
                                    currentPuzzle.values, GameConfig.wrongMarks);

                    executeCommand(command);
                } else if (GameConfig.neededMarks == null) {
                    if (GameConfig.trivialSolution != null) {
                        secondaryInputController.touchCell(GameConfig.trivialSolution, true);
                        secondaryInputController.enterValue(
                                currentPuzzle.getValues(GameConfig.trivialSolution.row, GameConfig.trivialSolution.col)
                                        .nextValue(0));
                    } else if (GameConfig.currentHint != null) {
                        // Recorded before the values are entered, so the completion check in
                        // updateButtons already counts the technique as applied.
                        this.markTechniqueApplied(this.tutorialId);

                        if (GameConfig.currentHint.getCell() != null) {
                            Position position = new Position(GameConfig.currentHint.getCell().getRow(),
                                    GameConfig.currentHint.getCell().getColumn());
                            secondaryInputController.touchCell(position, true);
                            secondaryInputController.clearSelection();
                            // Hint values are 1-based, while the handler takes zero-based digits.
                            secondaryInputController.enterValue(GameConfig.currentHint.getValue() - 1);
                        } else if (!(GameConfig.currentHint.getRule() instanceof ForcingChainRule)) {
                            // For hints without a single target cell, each highlighted position is
                            // touched and every candidate 0–8 its value set contains is entered
                            // for it.
                            for (int i = 0; i < puzzleView.positions.size(); i++) {
                                secondaryInputController.touchCell(puzzleView.positions.get(i), true);
                                for (int value = 0; value < 9; value++) {
                                    if (puzzleView.candidateValueSets.get(i).contains(value))
                                        secondaryInputController.enterValue(value);
                                }
                            }
                        } else if (GameConfig.currentHint instanceof ForcingChainHint) {
                            secondaryInputController.touchCell(
                                    new Position(GameConfig.chain.get(0).cell.getRow(),
                                            GameConfig.chain.get(0).cell.getColumn()), true);
                            secondaryInputController.enterValue(GameConfig.chain.get(0).value - 1);
                        }
                    }
                } else {
                    // Writes the missing pencil marks as one undoable command.
                    AbstractCommand command =
                            new ComputeAllPencilMarksSolverCommand(
                                    currentPuzzle.values, GameConfig.neededMarks);

                    executeCommand(command);
                }
                closeSolverPanel();
            } else if (button.getText().equals(getString(R.string.next))) {
                GameConfig.solverStep++;
                if (GameConfig.solverStep == 1)
                    discardButton.setText(getString(R.string.previous));

                if (GameConfig.solverStep == GameConfig.currentHint.getStepCount() - 1)
                    applyButton.setText(getString(R.string.apply));

                if (GameConfig.solverStep == 1 && GameConfig.currentHint.getType() == 1) {
                    puzzleView.set_positions_numero(tutorialHelper.findPeers());
                } else if (GameConfig.solverStep == 2 && (GameConfig.currentHint.getType() == 15
                        || GameConfig.currentHint.getType() == 16
                        || GameConfig.currentHint.getType() == 17)) {
                    ArrayList<Board.Unit> weakLinks = new ArrayList<Board.Unit>();

                    for (int x = 0; x < ((SetHint) GameConfig.currentHint).getUnits().length; x++)
                        weakLinks.add(((SetHint) GameConfig.currentHint).getUnits()[x]);
                    puzzleView.set_positions(weakLinks, false);
                }
                if (GameConfig.solverStep == 2 && GameConfig.currentHint.getType() == 2) {
                    puzzleView.set_positions_numero(solverPositions);
                }
                if (GameConfig.currentHint.getRule() instanceof ForcingChainRule) {
                    summaryText.setText(tutorialHelper.getExplanation(context));
                } else {
                    summaryText.setText(tutorialHelper.getSummary(context));
                }

                puzzleView.invalidate();
            }
        }
    }

    /**
     * True when the board has no error, no annotation contradicts the solution, and the hint
     * finder has no hint of the practised technique for this board. updateButtons treats that as
     * the technique being exhausted.
     */
    public boolean hasSolverProblem() {
        if (!this.currentPuzzle.checkForOneError(true) && !this.currentPuzzle.someAnnotationNotInSolution()) {
            return !this.tutorialHelper.hasHintFor(this.currentPuzzle, this.tutorialId);
        }
        return false;
    }

    /**
     * The panel slides out to the left by its own width. solverActive is cleared at once, while the
     * hint state is cleared only when the slide ends.
     */
    public void closeSolverPanel() {
        // The keypad fades back only when the practice is not finishing. Otherwise it stays hidden
        // while updateButtons or pendingCompletion complete the practice. Errors shown for the
        // panel are cleared when the slide starts.
        Animation slideRightHint = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f);

        slideRightHint.setDuration(animationDuration);

        slideRightHint.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.fl_solver_layout).setVisibility(View.GONE);
                GameConfig.currentHint = null;
                GameConfig.wrongMarks = null;
                GameConfig.neededMarks = null;
                GameConfig.trivialSolution = null;

                if (!currentPuzzle.isSolved() && GameConfig.handwriteEnabled)
                    gestureOverlay.setEnabled(true);

                puzzleView.invalidate();
                if (pendingCompletion) {
                    pendingCompletion = false;
                    completePractice();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (solutionHasError) {
                    currentPuzzle.clearErrors();
                }
            }
        });

        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(animationDuration);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.keypad).setVisibility(View.VISIBLE);
                inputController.activate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        findViewById(R.id.fl_solver_layout).startAnimation(slideRightHint);
        if (!this.hasSolverProblem() && !this.wasTechniqueApplied(this.tutorialId))
            findViewById(R.id.keypad).startAnimation(fadeIn);
        GameConfig.solverActive = false;
    }

    /**
     * Clears the handler's state before the animation loop starts.
     */
    public void playWrongGestureAnimation() {
        inputController.clear();
        startWrongGestureLoop();
    }

    /**
     * Marks the panel active and starts at step 0, disabling handwriting and clearing both
     * handlers. A missing solution is computed here on the UI thread. The panel then shows, in
     * order of priority, an error, wrong marks, a "no hint" message, or the hint view from
     * showSolverStep, with the hint search also filling neededMarks and trivialSolution.
     */
    public void openSolverPanel() {
        GameConfig.solverActive = true;
        GameConfig.solverStep = 0;

        findViewById(R.id.fl_solver_layout).setVisibility(View.VISIBLE);

        gestureOverlay.cancelClearAnimation();
        gestureOverlay.clear(true);
        gestureOverlay.setEnabled(false);

        inputController.reset();
        inputController.clear();
        secondaryInputController.reset();
        secondaryInputController.clear();
        applyButton.setText(getString(R.string.apply));
        discardButton.setText(getString(R.string.discard));

        if (!currentPuzzle.hasSolution())
            this.currentPuzzle.computeSolution();

        if (this.currentPuzzle.hasSolution()) {
            this.solutionHasError = this.currentPuzzle.checkForOneError(true);
            puzzleView.invalidate();
        }

        if (solutionHasError) {
            puzzleView.invalidate();
            showErrorHint();
        } else {
            GameConfig.wrongMarks = currentPuzzle.getAll_isActualMarksOk();

            if (GameConfig.wrongMarks != null) {
                showMarksErrorHint();
            } else {
                tutorialHelper.findHintsFor(this.currentPuzzle, this.tutorialId);
                GameConfig.neededMarks = currentPuzzle.getAll_needAnyCellAnotations();
                GameConfig.trivialSolution = currentPuzzle.anyTrivialSolution();

                // Only when there is no hint, no missing mark and no trivial cell does the panel
                // say the technique can't help here.
                if (!tutorialHelper.hasHints() && GameConfig.neededMarks == null
                        && GameConfig.trivialSolution == null) {
                    showHumanMindHint();
                } else {
                    showSolverStep();
                    puzzleView.invalidate();
                }
            }
        }
    }

    /**
     * Copies the overlay's current first stroke into the wrong-gesture view. A background thread
     * then asks it to redraw every 50 ms until onTouch clears the animation or its alpha drops
     * below zero.
     */
    public void startWrongGestureLoop() {
        this.wrongGestureView.set_gesture_wrong_animation(gestureOverlay.getGesture().getStrokes().get(0).points);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (wrongGestureView.gestureWrongAnimation != null && wrongGestureView.animationAlpha >= 0) {
                    try {
                        Thread.sleep(50);
                        wrongGestureView.postInvalidate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The nine digit buttons are looked up by the names "button_1" to "button_9", and a tap moves
     * the single selection to the tapped button. The recorded stroke is set into the dialog's
     * overlay after 500 ms, on the UI thread, and the timer then cancels itself. Adding enters the
     * chosen digit and stores the stroke under it. Without a choice, a hint text appears.
     */
    public Dialog createWrongGestureDialog() {
        final Dialog dialog = new Dialog(this, R.style.NewDialog_custom_animation_bottom);
        LayoutInflater mInflater = getLayoutInflater();
        final View mView = mInflater.inflate(R.layout.dialog_gesture_wrong, null);

        // reset the selected digit buttons
        for (int i = 0; i < 9; i++) {
            wrongNumberSelected[i] = false;

            Button auxBtn = (Button) mView.findViewById(getResources().getIdentifier("button_" + (i + 1), "id", getPackageName()));

            auxBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int indexSelected = -1;
                    for (int j = 0; j < 9; j++) {
                        if (wrongNumberSelected[j]) {
                            indexSelected = j;
                            break;
                        }
                    }

                    if (indexSelected != -1) {
                        // deselect the previous button
                        Button auxButton = (Button) mView.findViewById(getResources().getIdentifier("button_" + (indexSelected + 1), "id", getPackageName()));
                        auxButton.setBackgroundResource(R.drawable.rectangle_wrong_numbers);

                        wrongNumberSelected[indexSelected] = false;
                    }

                    // select the new button
                    Button button = (Button) v;
                    // The button's label is its digit, so "7" clears its selection flag at index 6
                    // and looks up "button_7".
                    int index = Integer.parseInt(button.getText().toString());
                    Button auxButton = (Button) mView.findViewById(getResources().getIdentifier("button_" + index, "id", getPackageName()));
                    auxButton.setBackgroundResource(R.drawable.rectangle_wrong_numbers_selected);

                    wrongNumberSelected[index - 1] = true;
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
                                GestureOverlayView gestureOverlayView = (GestureOverlayView) mView.findViewById(R.id.gestureOverlayView);
                                gestureOverlayView.setGesture(wrongGesture);
                            }
                        });
                    }
                });
                timer.cancel();
            }
        }, 500);

        mView.findViewById(R.id.tv_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestureOverlay.cancelClearAnimation();
                gestureOverlay.clear(true);
                dialog.dismiss();
            }
        });

        mView.findViewById(R.id.tv_add_gesture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indexSelected = -1;
                for (int i = 0; i < 9; i++) {
                    if (wrongNumberSelected[i]) {
                        indexSelected = i;
                        break;
                    }
                }

                // The digit is entered before the gesture is stored, so a storage failure still
                // keeps the entry. The dialog closes either way.
                if (indexSelected != -1) {
                    // enter the digit chosen by the user
                    enterDigit(indexSelected);

                    // add the gesture to the learned library
                    try {
                        puzzleStore.storeGesture(wrongGesture, indexSelected + 1);

                        GameConfig.gestureLibrary2.addGesture(String.valueOf(indexSelected + 1), wrongGesture);
                        GameConfig.gestureLibrary2.save();

                        reloadGestureLibrary();
                    } catch (Exception exception) {
                    }
                    dialog.dismiss();
                } else {
                    mView.findViewById(R.id.tv_gnr_medio).setVisibility(View.VISIBLE);
                }
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(mView);

        mView.findViewById(R.id.gestureOverlayView).setEnabled(false);

        return dialog;
    }

    /**
     * Index 0 explains tiny strokes, 1 an unselected box, and 2 that a digit must be written.
     * Other indices leave the layout's text.
     */
    public Dialog createTutorialDialog(int messageIndex) {
        final Dialog dialog = new Dialog(this, R.style.NewDialog_custom_animation_bottom);
        LayoutInflater mInflater = getLayoutInflater();
        final View mView = mInflater.inflate(R.layout.dialog_tutorial, null);

        switch (messageIndex) {
            case 0:
                ((TextView) mView.findViewById(R.id.tv_tuto)).setText(getString(R.string.tiny_number_written));
                break;
            case 1:
                ((TextView) mView.findViewById(R.id.tv_tuto)).setText(getString(R.string.box_unselected));
                break;
            case 2:
                ((TextView) mView.findViewById(R.id.tv_tuto)).setText(getString(R.string.handwrite_must_write));
                break;
            default:
                break;
        }

        mView.findViewById(R.id.button_anterior).setVisibility(View.INVISIBLE);

        ((Button) mView.findViewById(R.id.button_ok)).setText(getString(R.string.got_it));

        mView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(mView);

        return dialog;
    }

    /**
     * The checkbox starts from the stored preference. OK stores the choice and updates
     * checkLearningHandwrite, so the next unmatched large stroke follows it.
     */
    public Dialog createLearningDialog() {
        final Dialog dialog = new Dialog(this, R.style.NewDialog_custom_animation_bottom);
        LayoutInflater mInflater = getLayoutInflater();
        final View mView = mInflater.inflate(R.layout.dialog_activate_learning, null);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        ((CheckBox) mView.findViewById(R.id.cb_learning)).setChecked(preferences.getBoolean("check_learning_handwrite", true));

        mView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor prefsEditor = preferences.edit();
                prefsEditor.putBoolean("check_learning_handwrite", ((CheckBox) mView.findViewById(R.id.cb_learning)).isChecked());
                prefsEditor.commit();

                checkLearningHandwrite = ((CheckBox) mView.findViewById(R.id.cb_learning)).isChecked();

                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(mView);

        return dialog;
    }

    /**
     * The cell's only value is zero-based, so one is added for display: a stored value of 6
     * replaces NUMBER_SOL with "7".
     */
    public void showTrivialSolution() {
        summaryText.setText(getString(R.string.trivial_solution_summary).replace("NUMBER_SOL",
                String.valueOf(currentPuzzle.getValues(GameConfig.trivialSolution.row, GameConfig.trivialSolution.col)
                        .nextValue(0) + 1)));
        titleText.setText(getString(R.string.trivial_solution_title));
        linkButton.setText(getString(R.string.back_to_tutorial));
    }

    /**
     * Finishes the activity whatever strategy index is passed.
     */
    public void exitPractice(int strategyIndex) {
        this.finish();
    }

    /**
     * openSolverPanel runs first, so the panel's contents and solverActive are set before it
     * slides in from the left by its own width. The keypad fades out over the same duration and
     * ends INVISIBLE, not GONE, so it keeps its layout space and height.
     */
    public void animateSolverIn() {
        openSolverPanel();
        Animation slideLeftHint = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f);

        slideLeftHint.setDuration(animationDuration);

        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(animationDuration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.keypad).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        findViewById(R.id.fl_solver_layout).startAnimation(slideLeftHint);
        findViewById(R.id.keypad).startAnimation(fadeOut);
    }
}
