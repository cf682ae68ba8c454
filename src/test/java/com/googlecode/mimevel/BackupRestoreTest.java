/*
 * Robolectric tests of the BackupRestore screen. Its buttons copy save_games.db to
 * backup/database.bak under the external files folder and back again, and show a toast for each
 * outcome.
 */
package com.googlecode.mimevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;

import com.caa.sudoku.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * Runs before each test, so both tests see external storage reported as mounted.
     */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void backupThenRestoreCopiesTheDatabaseBothWays() throws Exception {
        Activity screen = Robolectric.setupActivity(BackupRestore.class);
        File database = screen.getDatabasePath("save_games.db");
        database.getParentFile().mkdirs();
        // Three known bytes let the test tell the backup copy apart from the later one-byte
        // overwrite.
        Files.write(database.toPath(), new byte[] {1, 2, 3});

        screen.findViewById(R.id.buttonBackup).performClick();
        File backup = new File(new File(screen.getExternalFilesDir(null), "backup"), "database.bak");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(backup.toPath()));
        assertEquals(screen.getString(R.string.backupsuccess), ShadowToast.getTextOfLatestToast());

        // The database is overwritten with different content, so a match after restore shows that
        // the bytes came from the backup.
        Files.write(database.toPath(), new byte[] {9});
        screen.findViewById(R.id.buttonRestore).performClick();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(database.toPath()));
        assertEquals(screen.getString(R.string.restoresuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithoutBackupSaysSoAndKeepsTheDatabase() throws Exception {
        Activity screen = Robolectric.setupActivity(BackupRestore.class);
        File database = screen.getDatabasePath("save_games.db");
        database.getParentFile().mkdirs();
        Files.write(database.toPath(), new byte[] {7});
        // the backup folder exists but holds no backup file
        new File(screen.getExternalFilesDir(null), "backup").mkdirs();

        // A restore with no backup file must leave the database's single byte as written and must
        // not create the backup file.
        screen.findViewById(R.id.buttonRestore).performClick();
        assertEquals(screen.getString(R.string.backupfilenotfound), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(database.toPath()));
        assertFalse(new File(new File(screen.getExternalFilesDir(null), "backup"), "database.bak").exists());
    }
}
