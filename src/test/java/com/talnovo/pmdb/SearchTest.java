/*
 * Tests the search flow end to end on the running activity. Each test opens the search page from
 * the header icon, submits a query through the keyboard's search action and checks the listed
 * movies and people. It also covers tapping a result to open its profile, what back does from the
 * search page, and searches that fail or find nothing. `search` clicks a view in the activity, so
 * each test calls `startApp` before it.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.SearchFragment;

import org.junit.Test;

public class SearchTest extends AppTest {

    private EditText searchBox() {
        return (EditText) activity.findViewById(R.id.search_box);
    }

    /** Opens the search page from the header's search icon and sends the query from the keyboard. */
    private void search(String query) {
        // The search box is only checked once this click has opened the search page, so typing
        // before the click would not reach a visible box.
        activity.findViewById(R.id.search_icon).performClick();
        idle();
        assertTrue(page() instanceof SearchFragment);
        assertEquals(View.VISIBLE, searchBox().getVisibility());
        searchBox().setText(query);
        // Sends the keyboard's search action rather than pressing a button, so the query only runs
        // if the box's editor-action handling starts it.
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchShowsMatchingMoviesAndPeopleAndATapOpensTheProfile() {
        startApp();
        search("ha");
        // Results arrive after the request completes, so the first check waits for its text.
        // "Night Harbor", "Daniel Hale" and "Hamid Bahrami" all contain "ha" when case is ignored.
        waitForText("Night Harbor [FA]");
        assertTrue(shows(page().getView(), "Daniel Hale [FA]"));
        assertTrue(shows(page().getView(), "Hamid Bahrami [FA]"));

        clickText(page().getView(), "Night Harbor [FA]");
        idle();
        assertTrue(page() instanceof MovieProfileFragment);
        waitForText("A detective and a harbor master");

        // Back must return to the same search page with its results still listed, because the
        // person is tapped without searching again.
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof SearchFragment);
        waitForText("Daniel Hale [FA]");
        clickText(page().getView(), "Daniel Hale [FA]");
        idle();
        assertTrue(page() instanceof ProfileFragment);
        waitForText("Daniel Hale [FA]");
    }

    @Test
    public void noMatchShowsNoResult() {
        startApp();
        search("zzzz");
        waitForText(activity.getString(R.string.no_result_found));
        // The message alone would not show that the list is empty, so the adapter count is also
        // checked to be zero.
        assertEquals(0, adapterOf(page().getView(), R.id.recycler_view).getItemCount());
    }

    @Test
    public void backFirstHidesTheKeyboardThenLeavesTheSearch() {
        startApp();
        activity.findViewById(R.id.search_icon).performClick();
        idle();
        assertTrue(page() instanceof SearchFragment);
        // the box has the focus and the keyboard: back only hides it
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof SearchFragment);
        // The second back leaves the search and restores the header: the box is gone and the title
        // is visible again.
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof HomeFragment);
        assertEquals(View.GONE, searchBox().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void aFailedSearchShowsNoResult() {
        startApp();
        // The server goes down before the query is sent, so the request fails. The page must treat
        // this like an empty result and hide its spinner.
        serverDown();
        search("ha");
        waitForText(activity.getString(R.string.no_result_found));
        assertEquals(View.GONE, page().getView().findViewById(R.id.loadingIndicatorView).getVisibility());
    }

    @Test
    public void aMovieWithoutARatingStaysInTheResults() throws Exception {
        startApp();
        waitForHome();
        // The home page is loaded before `unrate`. The results must still list both the movie and
        // the person, so an entry without a rating must not be dropped or break the list.
        unrate("102");
        search("ha");
        waitForText("Night Harbor [FA]");
        assertTrue(shows(page().getView(), "Daniel Hale [FA]"));
    }
}
