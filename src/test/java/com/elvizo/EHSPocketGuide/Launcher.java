package com.elvizo.EHSPocketGuide;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches MainActivity in Robolectric as Android launches it,
 * lets the splash timer and the background tasks run, and prints what the screen then shows.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends AppHarness {

    @Test
    public void launch() {
        start();
        StringBuilder screen = new StringBuilder("\n=== EHSPocketGuide ===\n");
        screen.append("Title: ").append(title()).append('\n');
        View activate = act.findViewById(R.id.activate_div);
        screen.append("Activate button: ").append(activate != null && activate.isShown() ? "shown" : "hidden").append('\n');
        for (ItemLayout row : rows())
            screen.append(locked(row) ? "  [locked]   " : "  [unlocked] ").append(row.getText()).append('\n');
        screen.append("Dialog: ").append(dialog() == 0 ? "none" : String.valueOf(dialog())).append('\n');
        System.out.println(screen);
    }
}
