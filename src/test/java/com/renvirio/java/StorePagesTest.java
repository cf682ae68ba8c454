/*
 * Tests the buttons that open store pages. Each press starts an ACTION_VIEW intent whose data is a
 * store details link, and the test reads it back from the activity's shadow. With activity
 * checking on and no app to handle the link, the other-apps screen stays open, while the rate
 * screen still finishes. Pressing rate also stores 11 in the counter of times the rate request is
 * shown.
 */
package com.renvirio.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.caa.sudoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {

    private String openedPage(Activity screen) {
        // Takes the intent the activity started, checks that it is a view action, and returns its
        // data as a string.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    @Test
    public void otherAppsOpenTheirStorePages() {
        Activity screen = Robolectric.setupActivity(OtherApps.class);
        screen.findViewById(R.id.buttonUnblock).performClick();
        assertEquals("market://details?id=com.coolandroidappzfree.unblockme", openedPage(screen));
        screen.findViewById(R.id.buttonSumSearch).performClick();
        assertEquals("market://details?id=sopadenumeros.coolandroidappzfree.com.sopadenumeros", openedPage(screen));
    }

    @Test
    public void withoutAStoreAppTheStoreButtonsStayOnTheirScreens() {
        // With activity checking on, starting an intent no installed activity can handle fails, as
        // on a device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity games = Robolectric.setupActivity(OtherApps.class);
        games.findViewById(R.id.buttonUnblock).performClick();
        games.findViewById(R.id.buttonSumSearch).performClick();
        assertFalse(games.isFinishing());
        Activity rate = Robolectric.setupActivity(RenviRio.class);
        rate.findViewById(R.id.buttonrate).performClick();
        // The rate screen finishes even when the store page could not be opened.
        assertTrue(rate.isFinishing());
    }

    @Test
    public void rateOpensTheGamePageAndStopsAsking() {
        Activity screen = Robolectric.setupActivity(RenviRio.class);
        screen.findViewById(R.id.buttonrate).performClick();
        assertEquals("market://details?id=com.caa.sudoku", openedPage(screen));
        assertTrue(screen.isFinishing());
        // The default of 9 would be returned if nothing were stored, so reading 11 shows the click
        // wrote the counter.
        assertEquals(11, screen.getSharedPreferences("PreferenciasSudoku", Context.MODE_PRIVATE)
                .getInt("contadorPleaseEnterRate", 9));
    }
}
