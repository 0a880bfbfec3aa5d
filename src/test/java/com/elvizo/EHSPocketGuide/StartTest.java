/*
 * Robolectric tests of start-up. They cover the splash shown before any list, the install progress
 * alert, and the three root domains with their alternating colours. They also cover rotation
 * during the splash and the dialogs shown when the installed database version differs or its
 * version table is missing.
 */
package com.elvizo.EHSPocketGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    @Test
    public void startShowsSplashThenInstallsDatabaseAndListsRootDomains() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        // During the splash, the list view is not yet in the layout.
        assertNull(act.findViewById(R.id.item_list));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second of main-looper time, then the queued tasks, then 300 ms more brings up the
        // install progress alert (20).
        background.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(20, dialog());
        settle();

        assertEquals(0, dialog());
        assertEquals("(logo)", title());
        assertTrue(act.findViewById(R.id.activate_div).isShown());
        assertTrue(act.findViewById(R.id.domains_button).isSelected());
        assertFalse(act.getSearchFieldVisibility());
        List<ItemLayout> rows = rows();
        assertEquals(3, rows.size());
        assertEquals("Water Quality", rows.get(0).getText());
        assertEquals("Air Quality", rows.get(1).getText());
        assertEquals("Worker Safety", rows.get(2).getText());
        // Colours alternate by position: rows 0 and 2 use the even colour and row 1 the odd one,
        // and of these three only Air Quality is locked.
        assertEquals(act.getColor(R.color.row_even_unlocked), color(rows.get(0)));
        assertEquals(act.getColor(R.color.row_odd_locked), color(rows.get(1)));
        assertEquals(act.getColor(R.color.row_even_unlocked), color(rows.get(2)));
    }

    @Test
    public void rotationWhileStartingKeepsTheSplashThenStarts() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        Configuration landscape = new Configuration(act.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The rotation does not recreate the activity, and the splash stays until settle lets
        // start-up finish.
        assertSame(act, controller.get());
        assertNull(act.findViewById(R.id.item_list));
        settle();
        assertEquals(3, rows().size());
    }

    private void setInstalledVersion(String version) {
        // Writes the version row directly through the app's open database.
        act.getDBHelper().getReadableDatabase().execSQL("update version set versionid = ?", new Object[]{version});
    }

    @Test
    public void differingVersionIsReplacedOnceThenShowsVersionError() {
        start();
        setInstalledVersion("0.9");
        // The first mismatch is replaced by a fresh install whose version equals the app's
        // version_number. A second mismatch after that ends in code 11.
        act.attemptStart();
        settle();
        assertEquals(0, dialog());
        assertEquals(3, rows().size());
        assertEquals(act.getString(R.string.version_number), DatabaseUtils.stringForQuery(
                act.getDBHelper().getReadableDatabase(), Constants.S_QUERY_VERSION, null));

        setInstalledVersion("0.9");
        act.attemptStart();
        settle();
        assertEquals(11, dialog());
    }

    @Test
    public void sqliteErrorShowsDatabaseError() {
        start();
        // Without the version table the version query fails, which must give code 10.
        act.getDBHelper().getReadableDatabase().execSQL("drop table version");
        act.attemptStart();
        settle();
        assertEquals(10, dialog());
    }
}
