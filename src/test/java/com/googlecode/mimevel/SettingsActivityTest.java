/*
 * Drives the settings screen, built by Robolectric from an intent whose boolean extra decides
 * whether the backup row is added, and also the about screen. The tests reach behaviour only
 * through what the shown code exposes: preferences found by key, list and dialog views clicked
 * directly, the default shared preferences, and the shadow's record of started activities.
 */
package com.googlecode.mimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.caa.sudoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The extra is put even when false, so both builds carry the key and only its value separates
     * the plain screen from the one with the backup row.
     */
    private SettingsActivity open(boolean withBackup) {
        Intent intent = new Intent().putExtra("BACKUPANDRESTORE_VISIBLE", withBackup);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void backupRowOnlyFromTheMenuAndItOpensTheBackupScreen() {
        SettingsActivity plain = open(false);
        // Without the extra set true the backup row is absent, while other rows such as the colour
        // theme are still found.
        assertNull(plain.findPreference(plain.getString(R.string.backupandrestore_key)));
        assertNotNull(plain.findPreference("color_theme"));

        SettingsActivity settings = open(true);
        android.preference.Preference backup = settings.findPreference(settings.getString(R.string.backupandrestore_key));
        // The click listener is called directly rather than through a tap, so the check covers
        // only what the listener starts: the backup screen, compared by class name.
        backup.getOnPreferenceClickListener().onPreferenceClick(backup);
        assertEquals(BackupRestore.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keypadLayoutDialogStoresTheChoiceOnOk() {
        SettingsActivity settings = open(false);
        CustomListPreference keypad = (CustomListPreference) settings.findPreference("keypad_disposition");
        android.widget.ListView list = settings.getListView();
        // Finds the keypad row by identity in the list's adapter and clicks its position, which
        // opens the row's dialog; the latest dialog is then taken as that one.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == keypad)
                list.performItemClick(null, i, i);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View preview = dialog.findViewById(R.id.keypad_classic);
        assertEquals(View.VISIBLE, preview.getVisibility());

        // Picking the entry at index 3 swaps the previews: the reverse-inverted layout shows and
        // the classic one goes.
        dialog.getListView().performItemClick(null, 3, 3);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.keypad_reverse_inv).getVisibility());
        assertEquals(View.GONE, preview.getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The preference is read after the main looper idles so that work posted by the OK button
        // has run; the CLASSIC default would come back if nothing was stored.
        ShadowLooper.idleMainLooper();
        assertEquals("INVERT_I", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("keypad_disposition", "CLASSIC"));
    }

    @Test
    public void aboutShowsItsPageAndBackCloses() {
        // The about page is loaded from a bundled asset, and its back button finishes the screen.
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        WebView page = about.findViewById(R.id.aboutWebView);
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
        about.findViewById(R.id.backButton).performClick();
        assertEquals(true, about.isFinishing());
    }
}
