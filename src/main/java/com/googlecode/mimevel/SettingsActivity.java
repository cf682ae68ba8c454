/*
 * Shows the preference screen, choosing between two preference XML resources from a boolean intent
 * extra. When the backup variant is loaded, its Backup & Restore entry is wired to open the
 * BackupRestore activity. Fullscreen is applied before super.onCreate, and the zoom transition
 * runs only when animations are enabled in GameConfig.
 */
package com.googlecode.mimevel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.caa.sudoku.R;
import com.pelsavia.tutorial.GameConfig;

/**
 * Android Activity that is used to view and edit the Settings.
 */
public class SettingsActivity extends PreferenceActivity {

    void startBackupRestore() {
        Intent intent = new Intent(this, BackupRestore.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PuzzleUtils.applyFullscreen(this);
        super.onCreate(savedInstanceState);

        // Anim 
        if(GameConfig.animationEnabled){
        overridePendingTransition(R.anim.zoom_forward_in,
                R.anim.zoom_forward_out);
        }
        Intent intent = getIntent();
        // A missing extra defaults to false, which loads the plain settings resource.
        Boolean backupVisible = intent.getBooleanExtra("BACKUPANDRESTORE_VISIBLE", false);

        int settingsResource = !backupVisible ? R.xml.settings : R.xml.settings_with_backup;
        addPreferencesFromResource(settingsResource);

        ListView lv = getListView();
        lv.setBackgroundResource(R.drawable.blurbg);
        // A transparent cache color hint keeps the blurred background visible while the list
        // scrolls.
        lv.setCacheColorHint(Color.TRANSPARENT);

        // The Backup & Restore entry is only present when the intent asks for it
        if (backupVisible) {
            Preference backupAndRestorePref = findPreference(getString(R.string.backupandrestore_key));
            backupAndRestorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    startBackupRestore();
                    // Returning true marks the click as handled, so no further default handling
                    // runs.
                    return true;
                }

            });
        }
    }
}
