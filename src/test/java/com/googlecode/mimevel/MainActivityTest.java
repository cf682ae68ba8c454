/*
 * Drives the app's main menu through Robolectric and checks what each part of it starts or shows.
 * The menu buttons, theme switch, share buttons, folder import, what's-new dialog, server messages
 * and automatic solver run each get a test. Games are written to the puzzle store beforehand with
 * saveGame, so a menu built afterwards reads them when it is created. Every menu goes through
 * start(), which records it so endRun can pause it. endRun also clears the static GameConfig flags
 * that the auto run and the message fetch set.
 */
package com.googlecode.mimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.caa.sudoku.R;
import com.googlecode.mimevel.db.PuzzleKey;
import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.source.PuzzleDefinition;
import com.googlecode.mimevel.source.PuzzleSource;
import com.googlecode.mimevel.source.PuzzleSources;
import com.googlecode.mimevel.source.SourceUtils;
import com.pelsavia.tutorial.GameConfig;
import com.pelsavia.tutorial.SudokuStrategy;
import com.renvirio.java.OtherApps;

import freesudoku.MessageServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, which owns the shared preferences, the puzzle store and the
     * external files folder used by every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each controller that start() built, in order. endRun pauses them, and importedPuzzles uses
     * the count to date its files.
     */
    private final ArrayList<ActivityController<MainActivity>> menus = new ArrayList<>();

    @After
    public void endRun() {
        // Both fields are static, so they are cleared here to keep one test's auto run or fetched
        // messages out of the next.
        GameConfig.autoPlay = false;
        GameConfig.serverMessages = null;
        // Pausing stops the menu animations that a timer would start after the test.
        for (ActivityController<MainActivity> menu : menus)
            menu.pause();
    }

    /**
     * setup() takes the menu through create, start and resume, so anything the menu does at
     * start-up has already run when this returns.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        menus.add(menu);
        return menu;
    }

    /**
     * Clicks the button and pops the intent it started. An explicit intent gives its class name;
     * an implicit one such as the store page has no component, so its data URI is returned
     * instead.
     */
    private String opened(MainActivity menu, int button) {
        menu.findViewById(button).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString();
    }

    /**
     * Loads puzzle number from the generator asset, can fill it with its computed solution, and
     * saves it under the key (source id, number). The stopwatch gets a no-op listener because
     * nothing here watches the time.
     */
    private void saveGame(String asset, int number, boolean solved) {
        PuzzleDefinition definition = PuzzleSources.open(context, SourceUtils.createGeneratorSourceId(asset)).load(number);
        MimevelPuzzle puzzle = new MimevelPuzzle(null, definition.getPuzzle(), definition.getDifficulty());
        if (solved) {
            puzzle.computeSolution();
            puzzle.resolve_from_solution();
        }
        PuzzleStore store = new PuzzleStore(context);
        store.saveGame(new PuzzleKey(SourceUtils.createGeneratorSourceId(asset), number), puzzle, new Stopwatch(time -> { }));
        store.close();
    }

    @Test
    public void eachMenuButtonOpensItsScreen() {
        MainActivity menu = start().get();
        // A fresh install has no saved game, so Resume starts disabled.
        assertFalse(menu.findViewById(R.id.resumeGameButton).isEnabled());
        assertEquals(NewGameActivity.class.getName(), opened(menu, R.id.selectNewGameButton));
        assertEquals(HelpActivity.class.getName(), opened(menu, R.id.helpButton));
        assertEquals(AboutActivity.class.getName(), opened(menu, R.id.aboutButton));
        assertEquals(OtherApps.class.getName(), opened(menu, R.id.gamesButton));
        assertEquals(SudokuStrategy.class.getName(), opened(menu, R.id.sudokuTutorialButton));
        menu.findViewById(R.id.settingsButton).performClick();
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("BACKUPANDRESTORE_VISIBLE", false));
        assertEquals("market://details?id=com.caa.sudoku", opened(menu, R.id.rateButton));
        // The read default of 9 differs from the expected 11, so this fails if the rate press
        // wrote nothing to the key.
        assertEquals(11, menu.getSharedPreferences("PreferenciasSudoku", Context.MODE_PRIVATE)
                .getInt("contadorPleaseEnterRate", 9));

        // Resume's state is read when the menu is created, so a game is saved first and a new menu
        // is built to see it enabled.
        saveGame("standard_n_1", 0, false);
        MainActivity again = start().get();
        assertTrue(again.findViewById(R.id.resumeGameButton).isEnabled());
        assertEquals(ResumeGameActivity.class.getName(), opened(again, R.id.resumeGameButton));
    }

    @Test
    public void rateWithoutAStoreAppStaysOnTheMenu() {
        MainActivity menu = start().get();
        // With this on, Robolectric throws when no activity resolves an intent, as on a device
        // without a store app; the menu must handle that and not finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.findViewById(R.id.rateButton).performClick();
        assertFalse(menu.isFinishing());
    }

    @Test
    public void themeButtonSwitchesBetweenTheTwoMenusAndRemembersIt() {
        MainActivity menu = start().get();
        menu.findViewById(R.id.themeButton).performClick();
        assertNull(menu.findViewById(R.id.button_twitter));
        // The read default is true, so only a written false passes.
        assertFalse(menu.getSharedPreferences("PreferenciasSudoku", Context.MODE_PRIVATE).getBoolean("new_theme_preference", true));
        assertEquals(HelpActivity.class.getName(), opened(menu, R.id.helpButton));

        // A new menu starts in the remembered old theme; pressing the button again brings the
        // share buttons back.
        MainActivity later = start().get();
        assertNull(later.findViewById(R.id.button_twitter));
        later.findViewById(R.id.themeButton).performClick();
        assertEquals(true, later.findViewById(R.id.button_twitter) != null);
    }

    @Test
    public void themeButtonToTheOldMenuStopsTheNewMenusAnimationCycle() throws InterruptedException {
        MainActivity menu = start().get();
        menu.findViewById(R.id.themeButton).performClick();
        // The cycle's timer waits 7.5 s; then its animations would look up the share buttons.
        for (int i = 0; i < 90; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(menu.findViewById(R.id.button_twitter));
    }

    /**
     * Takes file names and contents in pairs. Each file is dated one minute later per menu already
     * started, so a file rewritten for a second call looks newer than at the first import: with
     * one menu started it gets now plus 60 s. start() runs the import, and the count comes from
     * the store's "Imported Puzzles" folder.
     */
    private int importedPuzzles(String... files) throws IOException {
        File folder = new File(context.getExternalFilesDir(null), "import");
        folder.mkdirs();
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(folder, files[i]);
            Files.write(file.toPath(), files[i + 1].getBytes());
            file.setLastModified(System.currentTimeMillis() + 60000L * menus.size());
        }
        start();
        PuzzleStore store = new PuzzleStore(context);
        PuzzleSource source = PuzzleSources.open(context, SourceUtils.forFolder(store.createFolder("Imported Puzzles")));
        store.close();
        int count = source.numberOfPuzzles();
        source.close();
        return count;
    }

    private static final String PUZZLE = "..9483.7.....613....69..5......17.8..6.......872......24...5...9.....4.2......1.3\n";

    @Test
    public void importFileNamedWithoutALevelIsLeftOutAtStart() throws IOException {
        // Only the file whose name carries a level is imported, so one puzzle is counted.
        assertEquals(1, importedPuzzles("mypuzzles.txt", PUZZLE, "standard_n_4.txt", PUZZLE));
    }

    @Test
    public void puzzleAppendedToAnImportedFileAddsOnlyItself() throws IOException {
        assertEquals(1, importedPuzzles("standard_n_4.txt", PUZZLE));
        // The rewritten file holds the first puzzle and a second line; the count goes from 1 to 2,
        // so the line already imported is not added again.
        assertEquals(2, importedPuzzles("standard_n_4.txt", PUZZLE + PUZZLE.replace("..9", ".59")));
    }

    @Test
    public void sharingWithoutTheAppsOpensTheirWebPages() {
        MainActivity menu = start().get();
        // With no Facebook app the sharer page opens in its place, and a dialog with the linking
        // text is shown.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + menu.getString(R.string.url_web),
                opened(menu, R.id.button_fb));
        Dialog linking = ShadowDialog.getLatestDialog();
        assertEquals("Linking with Facebook…", ((TextView) linking.findViewById(R.id.tv_share_sm)).getText().toString());
        assertEquals("https://twitter.com/intent/tweet?text=message&via=profileName", opened(menu, R.id.button_twitter));
    }

    @Test
    public void whatsNewAfterMoreThanFiveGamesOnce() {
        // Three solved games from each of two sources make six, more than five, which brings up
        // the what's-new dialog at the next start.
        for (int i = 0; i < 3; i++) {
            saveGame("standard_n_1", i, true);
            saveGame("standard_n_2", i, true);
        }
        start();
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        whatsNew.findViewById(R.id.button_whatsnewgotit).performClick();
        assertFalse(whatsNew.isShowing());

        // Clearing the recorded dialogs lets the next start prove that the dialog does not come
        // back.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverMessageIsShownOnTheNextStartUnlessHidden() throws Exception {
        MessageServer server = new MessageServer(0);
        server.setMessage("server_welcome_message", 3, 1, "Welcome to the new levels!");
        server.setMessage("server_maltadoku_message", 2, 0, "Not for now");
        // The JVM's HTTP proxy properties point plain-HTTP connections at the local server, so the
        // menu's fetch gets the messages set above.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            ActivityController<MainActivity> first = start();
            // Waits at most 500 rounds of 10 ms, about 5 s, for both messages to reach GameConfig.
            for (int i = 0; i < 500 && (GameConfig.serverMessages == null || GameConfig.serverMessages.size() < 2); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            first.pause().resume();
            // The stored version is the one the welcome message was given on the server.
            assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context).getInt("server_welcome_message_version", -1));

            ShadowDialog.reset();
            start();
            Dialog message = ShadowDialog.getLatestDialog();
            assertEquals("Welcome to the new levels!",
                    ((TextView) message.findViewById(R.id.server_setting_text)).getText().toString());
            assertNull(message.findViewById(R.id.button_download));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    /**
     * Starts the game from the intent and idles up to 3000 rounds of 5 ms, about 15 s, until the
     * game finishes itself, as the auto run does after each puzzle.
     */
    private MimevelActivity play(Intent game) throws InterruptedException {
        MimevelActivity solver = Robolectric.buildActivity(MimevelActivity.class, game).setup().get();
        for (int i = 0; i < 3000 && !solver.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(solver.isFinishing());
        return solver;
    }

    @Test
    public void solverRunPlaysEachPuzzleAndLogsItUntilTheRunEnds() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "FreeSudoku/solver.txt");
        log.getParentFile().mkdirs();
        ActivityController<MainActivity> menu = start();
        // The log button starts the run at the first puzzle of standard_d_1.
        menu.get().findViewById(R.id.logButton).performClick();
        Intent first = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(SourceUtils.createGeneratorSourceId("standard_d_1"), first.getStringExtra(IntentExtras.PUZZLE_SOURCE_ID));
        play(first);
        // Coming back to the menu starts the run's next game.
        menu.pause().resume();
        play(shadowOf(menu.get()).getNextStartedActivity());

        String[] rows = new String(Files.readAllBytes(log.toPath())).split("\n");
        assertTrue(rows[0].startsWith("STANDARD_DOT,Por Defecto,VERY_EASY,1,"));
        // Each row ends with the result and a number; the last row is for puzzle 2 of the same
        // source.
        assertTrue(rows[rows.length - 1].matches("STANDARD_DOT,Por Defecto,VERY_EASY,2,(Resuelto|Human Brain),\\d+"));

        // After the last asset the run ends, and the next game is played by hand.
        GameConfig.autoPuzzleNumber = 9;
        // These fields place the run at its last asset, so the next return to the menu ends it.
        GameConfig.autoPuzzleLevel = 4;
        GameConfig.autoPuzzleVariant = 6;
        GameConfig.autoPuzzleMode = 1;
        menu.pause().resume();
        assertNull(shadowOf(menu.get()).getNextStartedActivity());
        assertFalse(GameConfig.autoPlay);
    }
}
