/*
 * Tests puzzle sources in two ways. The first test opens each generator variant asset at level 4
 * and loads its last puzzle. The second writes puzzle text files into the app's external import
 * folder and imports them through PuzzleStore into a folder named Imported Puzzles. It then adds a
 * newer file and runs an update. Each loaded definition is wrapped in a MimevelPuzzle to check its
 * type, difficulty, clues or solution count.
 */
package com.googlecode.mimevel.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.model.Difficulty;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.PuzzleType;
import com.googlecode.mimevel.text.TextKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PuzzleSourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static MimevelPuzzle open(PuzzleSource source, int number) {
        PuzzleDefinition definition = source.load(number);
        return new MimevelPuzzle(definition.getName(), definition.getPuzzle(), definition.getDifficulty());
    }

    @Test
    public void everyVariantAssetLoadsWithItsTypeLevelAndOneSolution() {
        for (String shape : new String[] { "standard", "squiggly" }) {
            for (char letter : "nxhpcdw".toCharArray()) {
                // Forms ids such as standard_x; appending _4 picks the level-4 asset.
                String variant = shape + "_" + letter;
                PuzzleSource source = PuzzleSources.open(context, SourceUtils.createGeneratorSourceId(variant + "_4"));
                // The d and w assets must hold at least 10 puzzles, the others at least 3.
                assertTrue(source.numberOfPuzzles() >= (letter == 'd' || letter == 'w' ? 10 : 3));
                MimevelPuzzle puzzle = open(source, source.numberOfPuzzles() - 1);
                // The variant string is the failure message, naming which asset broke.
                assertEquals(variant, SourceUtils.typeOf(variant), puzzle.getPuzzleType());
                assertEquals(Difficulty.HARD, puzzle.getDifficulty());
                assertEquals(Integer.valueOf(1), puzzle.computeSolution());
            }
        }
    }

    /**
     * Creates missing parent folders first and writes each string as its own newline-ended line.
     */
    private void write(File file, String... lines) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            for (String line : lines)
                writer.write(line + "\n");
        }
    }

    @Test
    public void importedPuzzlesFormAFolderSourceAndBadLinesAreSkipped() throws IOException {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        File folder = new File(context.getExternalFilesDir(null), "import");
        String x = "1.......2.2.....3...3...4.....4.5.....5...6.....6.7.....7...8...8.....9.9.......1";
        // The file name carries the type. The middle line is no puzzle and is expected to be
        // skipped, which leaves two puzzles; the third line is the first with its 9s blanked.
        write(new File(folder, "standard_x_2.txt"), x, "12345 not a puzzle", x.replace('9', '.'));
        PuzzleStore store = new PuzzleStore(context);
        long folderId = store.createFolder("Imported Puzzles");
        // Before the import the store holds no puzzles.
        assertFalse(store.hasPuzzles());

        store.importPuzzles(sp);
        PuzzleSource source = PuzzleSources.open(context, SourceUtils.forFolder(folderId));
        assertEquals(2, source.numberOfPuzzles());
        MimevelPuzzle second = open(source, 1);
        assertEquals(PuzzleType.STANDARD_X, second.getPuzzleType());
        assertEquals(Difficulty.EASY, second.getDifficulty());
        // The first line has a 9 at (8, 0); the second puzzle blanks it, so that cell is no clue
        // there.
        assertFalse(second.isClue(8, 0));
        // The folder's name is stored as text under the key derived from the source id.
        assertEquals("Imported Puzzles", store.getText(TextKeys.keyFor(source.getSourceId())));

        // a later update reads only the new file
        File squiggly = new File(folder, "squiggly_n_1.txt");
        // One line holds the 81 givens, a space, and 81 area digits, one per cell.
        write(squiggly, "6.4159...7..4..9158...3..6.1..7...9.581.7.4.64.2.8.3..9.....25.2.539...7.78..2.4."
                + " 000012222001111122000311122333355552334444455334444885667777885666778885666677788");
        // The file's modification time is set a minute ahead, later than the files of the first
        // import.
        squiggly.setLastModified(System.currentTimeMillis() + 60000);
        store.updatePuzzles(sp);
        // The same open source object sees the third puzzle after the update.
        assertEquals(3, source.numberOfPuzzles());
        assertEquals(PuzzleType.SQUIGGLY, open(source, 2).getPuzzleType());
        source.close();
        store.close();
    }
}
