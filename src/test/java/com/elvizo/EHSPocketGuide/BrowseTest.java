/*
 * Robolectric tests of browsing the installed database: opening domains, sub-domains and
 * citations, reading a keyword's section in the web view, and filtering lists or finding text
 * through the search field. They also cover the back key, the bottom tabs, rotation and the tablet
 * info page. Each test begins at the root list through the @Before method.
 */
package com.elvizo.EHSPocketGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppHarness {
    private static final String NPDES = "NPDES - Storm Water";
    /**
     * The keywords of 40 CFR 122.26, in the sorted order the list shows them.
     */
    private static final List<String> CITATION_KEYWORDS =
            Arrays.asList("Construction site", "Industrial activity", "Storm water discharge");

    @Before
    public void startApp() {
        start();
    }

    /**
     * Row texts in screen order, built from fresh views of the current adapter.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (ItemLayout row : rows())
            texts.add(row.getText());
        return texts;
    }

    private void openCitation() {
        tap("Water Quality");
        tap(NPDES);
        tap("40 CFR 122.26");
    }

    /**
     * Sends the search action as the keyboard would, so the app's editor-action handler runs.
     */
    private void search(String text) {
        EditText field = act.findViewById(R.id.search_field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /**
     * The reset control is taken as the second child of search_bar_border.
     */
    private void pressReset() {
        ((ViewGroup) act.findViewById(R.id.search_bar_border)).getChildAt(1).performClick();
        settle();
    }

    private void pressBack() {
        // A full down-then-up pair is sent, so handlers that act on either event see the press.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void openDomainListsSubDomainsUnderShowAll() {
        tap("Water Quality");
        assertEquals("Water Quality", title());
        assertEquals(Arrays.asList("Show all Water Quality citations", NPDES, "Drinking Water"), texts());
        assertFalse(locked(row(NPDES)));
        assertTrue(locked(row("Drinking Water")));
        assertFalse(act.getSearchFieldVisibility());
        // The path is the chosen headings joined by '>' and ended by the wildcard '%'.
        assertEquals("Water Quality>%", act.getPath());
    }

    @Test
    public void childCountsCloseTheirCursors() {
        List<Cursor> counts = new ArrayList<>();
        DBHelper dbHelper = act.getDBHelper();
        // Reopens the same database file read-only through a cursor factory, so each cursor the
        // app creates passes through the lambda.
        dbHelper.setDB(SQLiteDatabase.openDatabase(dbHelper.getReadableDatabase().getPath(),
                (db, driver, table, query) -> {
                    Cursor cursor = new SQLiteCursor(driver, table, query);
                    // Only cursors for the child-count query are recorded, and each must be closed
                    // once the tap settles.
                    if (query.toString().contains("select heading from domainstructure"))
                        counts.add(cursor);
                    return cursor;
                }, SQLiteDatabase.OPEN_READONLY));
        tap("Water Quality");
        assertFalse(counts.isEmpty());
        for (Cursor cursor : counts)
            assertTrue(cursor.isClosed());
    }

    @Test
    public void openCitationListsSortedKeywordsOrShowsNoCitations() {
        tap("Water Quality");
        tap(NPDES);
        List<String> citations = texts();
        tap("40 CFR 122.44");
        // A citation with no keywords opens a dialog with code 30 and leaves the previous list in
        // place.
        assertEquals(30, dialog());
        assertEquals(citations, texts());

        // Closes the alert through the activity before tapping the next row.
        act.cancel(null);
        tap("40 CFR 122.26");
        assertEquals("40 CFR 122.26", title());
        assertEquals(CITATION_KEYWORDS, texts());
        assertTrue(act.getSearchFieldVisibility());
    }

    @Test
    public void showAllListsEveryKeywordBelowThePath() {
        tap("Water Quality");
        tap(NPDES);
        tap("Show all " + NPDES + " citations");
        // Show all gathers keywords from every citation below the path, so "General permits"
        // appears, sorted in with those of 122.26.
        assertEquals(Arrays.asList("Construction site", "General permits", "Industrial activity",
                "Storm water discharge"), texts());
    }

    @Test
    public void readKeywordShowsItsSectionWithTheAnchor() {
        openCitation();
        tap("Industrial activity");
        assertEquals("Industrial activity", title());
        WebView text = act.findViewById(R.id.web_text_view);
        assertEquals(View.VISIBLE, text.getVisibility());
        String html = shadowOf(text).getLastLoadDataWithBaseURL().data;
        // The section HTML must contain the "#1002" anchor link, and none of the "######" marker
        // may be left in it.
        assertTrue(html.contains("href=\"#1002\""));
        assertFalse(html.contains("######"));
    }

    @Test
    public void filterKeepsMatchingRowsAndResetRestoresTheList() {
        openCitation();
        // Matching ignores case, so "SITE" keeps "Construction site". An empty search brings back
        // every keyword.
        search("SITE");
        assertEquals(Arrays.asList("Construction site"), texts());
        search("");
        assertEquals(CITATION_KEYWORDS, texts());

        search("activity");
        // The first reset only clears the field and keeps the filtered list; a second reset
        // restores the full list.
        pressReset();
        assertEquals("", act.getSearchText());
        assertEquals(Arrays.asList("Industrial activity"), texts());
        pressReset();
        assertEquals(CITATION_KEYWORDS, texts());
    }

    @Test
    public void findInTextSearchesThePageAndResetClearsIt() {
        openCitation();
        tap("Industrial activity");
        // With a section open, the search runs on the page text and leaves the title and the list
        // beneath it unchanged.
        search("permit");
        assertEquals("Industrial activity", title());
        assertEquals(CITATION_KEYWORDS, texts());
        assertEquals("permit", act.getSearchText());
        pressReset();
        assertEquals("", act.getSearchText());
        assertTrue(act.getDisplayingWebView());
    }

    @Test
    public void backWalksUpTheListsThenAsksBeforeExiting() {
        openCitation();
        search("site");
        tap("Construction site");
        // Back from the section returns to the keyword list with the filter gone. Further presses
        // climb to NPDES and then to the root, where the path is empty.
        pressBack();
        assertFalse(act.getDisplayingWebView());
        assertEquals("40 CFR 122.26", title());
        assertEquals(CITATION_KEYWORDS, texts());
        pressBack();
        assertEquals(NPDES, title());
        assertFalse(act.getSearchFieldVisibility());
        pressBack();
        pressBack();
        assertEquals("(logo)", title());
        assertEquals("", act.getPath());

        act.onClickActivateButton(null);
        settle();
        // With the activation dialog open, a back press leaves it showing.
        pressBack();
        assertEquals(40, dialog());
        act.cancel(null);

        // At the root, the first back press only shows the toast, and the second finishes the
        // activity.
        pressBack();
        assertEquals("Press the back button again to exit.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        pressBack();
        assertTrue(act.isFinishing());
    }

    @Test
    public void tabsShowInfoWebsiteAndTheListAgain() {
        openCitation();
        act.findViewById(R.id.info_button).performClick();
        // Each tab sets the title: the version for info, the website address for web, and the
        // citation again for the list tab.
        assertEquals("Version: " + act.getString(R.string.version_number), title());
        assertEquals(R.drawable.page_info_handset,
                shadowOf(((android.widget.ImageView) act.findViewById(R.id.info_view)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, act.findViewById(R.id.info_view_div).getVisibility());

        act.findViewById(R.id.web_button).performClick();
        String site = act.getString(R.string.company_website);
        assertEquals(site, title());
        // The website tab loads the same address it shows as the title.
        assertEquals(site, shadowOf((WebView) act.findViewById(R.id.website_view)).getLastLoadedUrl());
        assertFalse(act.getSearchFieldVisibility());

        act.findViewById(R.id.domains_button).performClick();
        assertEquals("40 CFR 122.26", title());
        assertTrue(act.getSearchFieldVisibility());
        assertEquals(CITATION_KEYWORDS, texts());
    }

    @Test
    public void rotationKeepsTheScreenItsListAndPath() {
        openCitation();
        Configuration landscape = new Configuration(act.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        settle();
        // The same instance must survive the change, so the activity is not recreated, and its
        // list and path stay as they were.
        assertSame(act, controller.get());
        assertEquals("40 CFR 122.26", title());
        assertEquals(CITATION_KEYWORDS, texts());
        assertEquals("Water Quality>" + NPDES + ">40 CFR 122.26>%", act.getPath());
    }

    /**
     * The 1024 by 768 dp qualifier gives a large screen, which must select the tablet info
     * drawable.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1024dp-h768dp")
    public void infoTabShowsTheTabletPageOnALargeScreen() {
        act.findViewById(R.id.info_button).performClick();
        assertEquals(R.drawable.page_info_tablet,
                shadowOf(((android.widget.ImageView) act.findViewById(R.id.info_view)).getDrawable()).getCreatedFromResId());
    }
}
