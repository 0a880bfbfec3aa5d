package com.elvizo.EHSPocketGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        assertTrue(act.findViewById(R.id.item_list) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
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
        assertEquals(act.getColor(R.color.row_even_unlocked), color(rows.get(0)));
        assertEquals(act.getColor(R.color.row_odd_locked), color(rows.get(1)));
        assertEquals(act.getColor(R.color.row_even_unlocked), color(rows.get(2)));
    }
}
