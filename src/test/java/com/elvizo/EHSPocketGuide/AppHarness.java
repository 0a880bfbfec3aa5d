/*
 * Base class for the Robolectric tests. Before each test it starts the local portal, routes
 * AsyncTask work to a paused executor, and grants the phone-state and storage permissions; after
 * each test it stops both. Tests call start, call settle after each action, and read the screen
 * through rows, row, locked, title and dialog.
 */
package com.elvizo.EHSPocketGuide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvizo.EHSPocketGuide.popupWindows.ActivateDialog;
import com.elvizo.EHSPocketGuide.popupWindows.FullAccessDialog;
import com.elvizo.EHSPocketGuide.popupWindows.NoConnectionDialog;
import com.elvizo.EHSPocketGuide.popupWindows.ProgressActivationAlert;
import com.elvizo.EHSPocketGuide.popupWindows.ProgressInstallAlert;
import com.elvizo.EHSPocketGuide.popupWindows.ProgressLoadAlert;

import org.junit.After;
import portal.LicencePortalStandIn;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as Android does and steps its timers and background tasks in order. */
public abstract class AppHarness {
    /**
     * AsyncTasks queue here and run only when runAll is called.
     */
    protected PausedExecutorService background;
    /**
     * Set by start, and reassigned by tests that build the activity themselves.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity act;
    protected LicencePortalStandIn portal;

    @Before
    public void setUpHarness() throws Exception {
        portal = LicencePortalStandIn.start();
        background = new PausedExecutorService();
        // Routing tasks here lets a test pause between the main looper and the background work, as
        // ActivationTest does to see the progress alert.
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDownHarness() {
        portal.stop();
        background.shutdownNow();
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        settle();
        return act;
    }

    /** Runs the main looper and the background tasks until neither has work left. */
    protected void settle() {
        // Each round advances the main-looper clock by 300 ms, so timers such as the splash delay
        // fire, and then runs the queued tasks. It stops once a round ran no task and nothing is
        // scheduled. After 100 rounds, or 30 virtual seconds, it returns without failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (background.runAll() == 0 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero())
                return;
        }
    }

    protected List<ItemLayout> rows() {
        ListView list = act.findViewById(R.id.item_list);
        ListAdapter adapter = list.getAdapter();
        List<ItemLayout> rows = new ArrayList<>();
        // A null convertView makes the adapter build a fresh view for each position, and each view
        // must be an ItemLayout.
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add((ItemLayout) adapter.getView(i, null, list));
        return rows;
    }

    protected ItemLayout row(String text) {
        for (ItemLayout row : rows())
            if (row.getText().equals(text))
                return row;
        throw new AssertionError("no row " + text);
    }

    protected void tap(String rowText) {
        row(rowText).performClick();
        settle();
    }

    protected static int color(ItemLayout row) {
        // Throws ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    protected static boolean locked(ItemLayout row) {
        int color = color(row);
        // Lock state is read only from the colour: a row counts as locked if it has either the
        // even or the odd locked colour.
        return color == row.getContext().getColor(R.color.row_even_locked)
                || color == row.getContext().getColor(R.color.row_odd_locked);
    }

    protected String title() {
        TextView title = act.findViewById(R.id.title_text_view);
        // A hidden title means the logo is showing in its place.
        return title.isShown() ? title.getText().toString() : "(logo)";
    }

    /** The code that MainActivity.showFragment was given for the dialog that is open, or 0. */
    protected int dialog() {
        Fragment f = act.getSupportFragmentManager().findFragmentByTag("");
        // Removed or absent fragments count as no dialog.
        if (f == null || !f.isAdded()) return 0;
        if (f instanceof FullAccessDialog) return 35;
        if (f instanceof NoConnectionDialog) return 50;
        if (f instanceof ProgressInstallAlert) return 20;
        if (f instanceof ProgressLoadAlert) return 21;
        if (f instanceof ProgressActivationAlert) return 22;
        if (f instanceof ActivateDialog) return 40;
        // Any other fragment, such as GenericAlert, must carry a "fragmentID" argument, or this
        // throws.
        return f.getArguments().getInt("fragmentID");
    }
}
