/*
 * Checks the side menu: which rows the launch intent's boolean extras hide or grey out, and which
 * result code each row sets as it closes the menu. Every tap builds a fresh menu from the given
 * intent, because a tapped menu finishes and cannot take a second tap.
 */
package com.googlecode.mimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.caa.sudoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideMenuActivityTest {

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(SideMenuActivity.class, intent).setup().get();
    }

    /**
     * Opens a new menu for each call, clicks the row by id, requires the click to finish the menu,
     * and returns the result code the shadow recorded for it.
     */
    private int tap(Intent intent, int row) {
        Activity menu = open(intent);
        menu.findViewById(row).performClick();
        assertTrue(menu.isFinishing());
        return shadowOf(menu).getResultCode();
    }

    @Test
    public void eachRowReturnsItsResultCode() {
        // Sets every visibility and enable extra so that all rows show and respond; the expected
        // codes then run from 5 for eliminate values up to 12 for handwriting.
        Intent all = new Intent().putExtra("checkpuzzle", true).putExtra("pauseresumevisible", true)
                .putExtra("eliminatevaluesvisible", true).putExtra("eliminatevaluesenabled", true)
                .putExtra("computepencilmarksvisible", true).putExtra("resetallpuzzles", true);
        assertEquals(5, tap(all, R.id.sidemenueliminatevalues));
        assertEquals(6, tap(all, R.id.sidemenucheckpuzzle));
        assertEquals(7, tap(all, R.id.sidemenupausereset));
        assertEquals(8, tap(all, R.id.sidemenureset));
        assertEquals(9, tap(all, R.id.sidemenuresetall));
        assertEquals(10, tap(all, R.id.sidemenusettings));
        assertEquals(11, tap(all, R.id.sidemenucomputepencilmarks));
        assertEquals(12, tap(all, R.id.sidemenuhandwrite));
        // Tapping the transparent area to the right of the menu closes it as a cancel, not with a
        // row's code.
        assertEquals(Activity.RESULT_CANCELED, tap(all, R.id.sidemenurighttransparentlayout));
    }

    @Test
    public void rowsHiddenByTheirExtras() {
        // Only eliminatevaluesvisible is set, so rows whose extras are absent are gone, while
        // settings and handwriting show without any extra.
        Activity menu = open(new Intent().putExtra("eliminatevaluesvisible", true));
        assertEquals(View.GONE, menu.findViewById(R.id.sidemenucheckpuzzle).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sidemenureset).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sidemenuresetall).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sidemenupausereset).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.sidemenucomputepencilmarks).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sidemenusettings).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sidemenuhandwrite).getVisibility());
        View eliminate = menu.findViewById(R.id.sidemenueliminatevalues);
        assertEquals(View.VISIBLE, eliminate.getVisibility());
        // shown but greyed out without eliminatevaluesenabled
        assertEquals(false, eliminate.isEnabled());
    }
}
