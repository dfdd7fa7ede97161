/*
 * Tests the history page opened from the toolbar icon. Opened movies and persons must appear
 * newest first, numbered, with a movie's year. An entry must open its profile again. An empty
 * history and a failed request show the empty message, and a movie without a rating keeps its
 * entry. waitForHistory is the common sync point: every assertion runs only after loading has
 * settled at the expected count.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.talnovo.pmdb.fragment.GotoLoginDialog;
import com.talnovo.pmdb.fragment.HistoryFragment;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w400dp-h3000dp")
public class HistoryTest extends AppTest {

    private void openHistory() {
        activity.findViewById(R.id.history_icon).performClick();
        idle();
    }

    private void waitForHistory(int count) {
        // Requiring both the item count and a hidden spinner separates an empty result, count 0
        // once loading ends, from a list that has not loaded yet.
        waitFor("the history", () -> page() instanceof HistoryFragment && page().getView() != null
                && adapterOf(page().getView(), R.id.recycler_view).getItemCount() == count
                && page().getView().findViewById(R.id.loadingIndicatorView).getVisibility() == View.GONE);
    }

    @Test
    public void theHistoryListsTheOpenedMovieAndPersonNewestFirst() throws Exception {
        addUser("history_viewer");
        startLoggedIn("history_viewer");
        waitForText("The Long Road [FA]");
        clickText(page().getView(), "The Long Road [FA]");
        waitFor("the movie profile", () -> page() instanceof MovieProfileFragment && page().getView() != null
                && shows(page().getView(), "Sara Rahimi [FA]"));
        clickText(page().getView(), "Sara Rahimi [FA]");
        waitFor("the person profile", () -> page() instanceof ProfileFragment && page().getView() != null
                && shows(page().getView(), "Stage actress"));

        // The person was opened last, so it is numbered 1; the movie is numbered 2 and shows its
        // year.
        openHistory();
        waitForHistory(2);
        View view = page().getView();
        assertEquals(View.GONE, view.findViewById(R.id.no_result_message_txt).getVisibility());
        assertTrue(shows(view, "1. Sara Rahimi [FA]"));
        assertTrue(shows(view, "2. The Long Road [FA] (2015)"));

        clickText(view, "2. The Long Road [FA]");
        // The history entry opens the movie profile, recognised by a text from the profile.
        waitFor("the movie profile", () -> page() instanceof MovieProfileFragment && page().getView() != null
                && shows(page().getView(), "A retired driver"));
    }

    @Test
    public void anEmptyHistorySaysSo() throws Exception {
        addUser("history_empty");
        startLoggedIn("history_empty");
        openHistory();
        waitForHistory(0);
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.no_result_message_txt).getVisibility());
        assertTrue(shows(page().getView(), activity.getString(R.string.no_item_in_history)));
    }

    @Test
    public void aMovieWithoutARatingStaysInTheHistory() throws Exception {
        // History is seeded directly with movies 101 and 102. Unrating 101 after the home page
        // loads must not drop its entry, so two items remain and 102 stays second.
        addUser("history_unrated").put("history", new JSONArray().put(new JSONObject().put("type", "m").put("code", "101"))
                .put(new JSONObject().put("type", "m").put("code", "102")));
        startLoggedIn("history_unrated");
        waitForHome();
        unrate("101");
        openHistory();
        waitForHistory(2);
        assertTrue(shows(page().getView(), "2. Night Harbor [FA] (2018)"));
    }

    @Test
    public void aFailedHistoryRequestShowsTheEmptyMessage() throws Exception {
        addUser("history_down");
        startLoggedIn("history_down");
        waitForHome();
        // The server goes down after the home page loads, so only the history request fails; the
        // page then settles at zero items with the empty message.
        serverDown();
        openHistory();
        waitForHistory(0);
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.no_result_message_txt).getVisibility());
    }
}
