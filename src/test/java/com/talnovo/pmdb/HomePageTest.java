/*
 * Tests the home page built from the fake server's "home" data. It covers the rows shown, the
 * update offer and one-time message dialogs, back leading to the exit prompt, a card linking
 * elsewhere, scroll positions of inner rows that reuse recycled holders, an unrated movie, and a
 * failed request. Tests that change the shared home data restore it in finally blocks so later
 * tests see the defaults. The update and message dialogs are child fragments of the home page; the
 * exit dialog belongs to the activity.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talnovo.pmdb.adapter.MovieAdapter;
import com.talnovo.pmdb.fragment.ExitDialog;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.MessageDialog;
import com.talnovo.pmdb.fragment.SettingsFragment;
import com.talnovo.pmdb.fragment.SpecialListFragment;
import com.talnovo.pmdb.fragment.UpdateDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w400dp-h3000dp")
public class HomePageTest extends AppTest {

    private RecyclerView homeList() {
        return (RecyclerView) page().getView().findViewById(R.id.recycler);
    }

    @Test
    public void homePageShowsTheServersRows() {
        startApp();
        waitForHome();
        assertTrue(((HomeFragment) page()).isHomePage);
        // the in-theater row and the top movies row, with the Persian names first by default
        waitForText("The Long Road [FA]");
        assertTrue(shows(page().getView(), "Top movies"));
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.pager_container).getVisibility());
        assertTrue(shows(page().getView(), "Hot people"));
        assertTrue(shows(page().getView(), "Festival opens with The Long Road"));
        assertNull(dialog("DIALOG_FRAGMENT_GOTO_UPDATE"));
    }

    private Object dialog(String tag) {
        // Looks in the page's child fragment manager, where the update and message dialogs are
        // added.
        return page().getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aNewerVersionIsOfferedBeforeAnyMessageAndAMessageShowsOncePerId() throws Exception {
        JSONObject home = server.data().getJSONObject("home");
        // With version "2" the update dialog shows and holds the message back. With version "0"
        // message 7 shows once, and a further start with the same id shows nothing, so the id is
        // remembered between starts.
        home.put("messageId", "7").put("message", "Welcome back");
        try {
            home.put("version", "2");
            startApp();
            waitForHome();
            assertTrue(dialog("DIALOG_FRAGMENT_GOTO_UPDATE") instanceof UpdateDialog);
            assertNull(dialog("DIALOG_FRAGMENT_MESSAGE"));

            home.put("version", "0");
            // Tearing the controller down before startApp restarts the activity while the stored
            // preferences remain.
            controller.pause().stop().destroy();
            startApp();
            waitForHome();
            assertTrue(dialog("DIALOG_FRAGMENT_MESSAGE") instanceof MessageDialog);

            controller.pause().stop().destroy();
            startApp();
            waitForHome();
            assertNull(dialog("DIALOG_FRAGMENT_MESSAGE"));
        } finally {
            // Puts back version "0", messageId "0" and an empty message.
            home.put("version", "0").put("messageId", "0").put("message", "");
        }
    }

    @Test
    public void backOnTheHomePageAsksToExitAndElsewhereGoesBack() {
        startApp();
        waitForHome();
        // Back from settings returns home without an exit dialog. Only a second back, on the home
        // page, opens it, and the page stays home.
        activity.findViewById(R.id.setting_icon).performClick();
        idle();
        assertTrue(page() instanceof SettingsFragment);
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof HomeFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_EXIT"));
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_EXIT") instanceof ExitDialog);
        assertTrue(page() instanceof HomeFragment);
    }

    @Test
    public void aThumbCoverCardWithNoMovieOpensWhatItLinksTo() throws Exception {
        // Row 3's intro item is switched to layout "4", a card with no movie, so its text opens
        // SpecialListFragment. It is set back to "1" afterwards.
        JSONObject oscars = server.data().getJSONObject("home").getJSONArray("rows").getJSONObject(3).getJSONObject("introItem");
        oscars.put("layout", "4");
        try {
            startApp();
            waitForHome();
            waitForText("Oscar winners");
            clickText(page().getView(), "Oscar winners");
            idle();
            assertTrue(page() instanceof SpecialListFragment);
        } finally {
            oscars.put("layout", "1");
        }
    }

    @Test
    @Config(qualifiers = "w240dp-h900dp")
    public void aRecycledRowsScrollStaysWithItsOwnList() throws Exception {
        JSONArray rows = server.data().getJSONObject("home").getJSONArray("rows");
        // Appends a movie row titled "Top movies again" with typeCode topMoviesAll, removed in
        // finally as the array's last element.
        rows.put(new JSONObject().put("type", "movieList").put("typeCode", "topMoviesAll").put("listName", "Top movies again"));
        try {
            startApp();
            waitForHome();
            // the last row takes a movie row's recycled holder, and its list is scrolled
            for (int i = 0; i < 50 && !shows(homeList(), "Top movies again"); i++) {
                homeList().scrollBy(0, 200);
                idle();
            }
            View row = find(homeList(), "Top movies again"::equals);
            // Walks up from the title view to the row view that holds the inner list.
            while (row.findViewById(R.id.recycler) == null)
                row = (View) row.getParent();
            RecyclerView scrolled = (RecyclerView) row.findViewById(R.id.recycler);
            scrolled.scrollToPosition(3);
            idle();
            // A first visible position above 0 confirms the inner list actually moved.
            assertTrue(((LinearLayoutManager) scrolled.getLayoutManager()).findFirstVisibleItemPosition() > 0);
            // back on top, the other movie rows still start at their first movie
            homeList().scrollToPosition(0);
            idle();
            // Back at the top, each visible MovieAdapter row must start at position 0. This shows
            // the appended row's scroll was not carried to another row sharing its recycled
            // holder.
            for (int i = 0; i < homeList().getChildCount(); i++) {
                View inner = homeList().getChildAt(i).findViewById(R.id.recycler);
                if (inner != null && ((RecyclerView) inner).getAdapter() instanceof MovieAdapter)
                    assertEquals(0, ((LinearLayoutManager) ((RecyclerView) inner).getLayoutManager()).findFirstVisibleItemPosition());
            }
        } finally {
            rows.remove(rows.length() - 1);
        }
    }

    @Test
    public void aMovieWithoutARatingStaysInTheBannerAndTheRows() throws Exception {
        // The Long Road is tagged to the first banner video, in theaters and among the top movies
        unrate("101");
        startApp();
        waitForHome();
        waitForText("The Long Road [FA]");
        // With 101 unrated, the banner stays visible and the top movies row still shows.
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.pager_container).getVisibility());
        assertTrue(shows(page().getView(), "Top movies"));
    }

    @Test
    public void aFailedHomeRequestHidesTheSpinnerAndAsksToTryAgain() {
        // The server is down before startApp, so the very first home request fails.
        serverDown();
        startApp();
        waitForFailedLoad(HomeFragment.class, this::page);
    }
}
