/*
 * Checks the curated lists reached from the drawer and from home rows. openDrawerEntry, inherited
 * from AppTest, opens an entry by its code and label; each test then reads the resulting page(),
 * its recycler rows and the header title on the activity. The exhaustive test walks every drawer
 * child from getMenuDataProvider and checks, for each code, the fragment type and the TITLE,
 * LIST_TYPE and SPECIAL_TYPE arguments. The other tests cover taps into movie and person profiles,
 * the genre list, a home row's more button, a movie without a rating, and failed requests.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnovo.pmdb.expandable.drawermenu.ExpandableDataSource;
import com.talnovo.pmdb.fragment.GenreListFragment;
import com.talnovo.pmdb.fragment.GotoLoginDialog;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.NewsFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.SpecialListFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w400dp-h3000dp")
public class CuratedListsTest extends AppTest {

    /**
     * Keys, as they remain after a drawer code's four-character prefix is cut, that must reach a
     * SpecialListFragment with LIST_TYPE 2 and the key itself as SPECIAL_TYPE.
     */
    private static final List<String> MOVIE_LISTS = Arrays.asList("anoonsMeter", "oscarMovies", "boxOfficePersian",
            "boxOfficeAll", "topMoviesAll", "topMoviesPersian", "topTvAll", "topTvPersian", "hotMoviesAll",
            "hotMoviesPersian", "hotTvAll", "hotTvPersian");
    /**
     * Person-list keys expect LIST_TYPE 4 instead of 2.
     */
    private static final List<String> PERSON_LISTS = Arrays.asList("topPersonsAll", "topPersonsPersian",
            "hotPersonsAll", "hotPersonsPersian");

    private RecyclerView list() {
        return (RecyclerView) page().getView().findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        // findViewByPosition returns null for positions that are not laid out; the 3000dp-tall
        // screen qualifier keeps the checked rows laid out.
        return list().getLayoutManager().findViewByPosition(position);
    }

    private String headerTitle() {
        // The title sits in the activity's header, outside page()'s view.
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void aCuratedMovieListShowsItsMoviesAndATapOpensTheProfile() throws Exception {
        startApp();
        openDrawerEntry("m33_boxOfficeAll", "Box office");
        assertTrue(page() instanceof SpecialListFragment);
        // Waiting for the third row's text means the whole list has arrived before the item count
        // is checked.
        waitForText("3. The Long Road [FA]");
        assertEquals("Box office", headerTitle());
        assertEquals(3, list().getAdapter().getItemCount());
        assertTrue(shows(row(0), "1. Salt and Stars [FA]"));
        // the list's extra line, here the box-office figure
        assertTrue(shows(row(0), "$48.2M"));
        assertTrue(shows(row(1), "2. Night Harbor [FA]"));

        // Tapping row 0 replaces the list with that movie's profile.
        row(0).performClick();
        idle();
        assertTrue(page() instanceof MovieProfileFragment);
        waitForText("Salt and Stars");
    }

    @Test
    public void aCuratedPersonListShowsItsPersonsAndATapOpensTheProfile() throws Exception {
        startApp();
        openDrawerEntry("m71_topPersonsAll", "Top persons");
        assertTrue(page() instanceof SpecialListFragment);
        waitForText("4. Nora Lindqvist [FA]");
        assertTrue(shows(row(0), "1. Sara Rahimi [FA]"));
        // Row 1, the second person, opens a ProfileFragment for that person.
        row(1).performClick();
        idle();
        assertTrue(page() instanceof ProfileFragment);
        waitForText("Daniel Hale");
    }

    @Test
    public void hotByGenreListsTheGenresAndAGenreOpensItsTopMovies() throws Exception {
        startApp();
        openDrawerEntry("m41_hotByGenre", "Hot by genre");
        assertTrue(page() instanceof GenreListFragment);
        waitForText("Science Fiction");
        // Five genres are listed; tapping Drama opens a SpecialListFragment of that genre's
        // movies, titled after it.
        assertEquals(5, list().getAdapter().getItemCount());
        clickText(page().getView(), "Drama");
        idle();
        assertTrue(page() instanceof SpecialListFragment);
        waitForText("3. Quiet Frontier [FA]");
        assertEquals("Top Drama movies", headerTitle());
        // the genre's movies, best IMDb score first
        assertTrue(shows(row(0), "1. Iron Meadow [FA]"));
        assertTrue(shows(row(1), "2. The Long Road [FA]"));
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void everyEntryOfTheListGroupsOpensTheListItsCodeNames() {
        startApp();
        idle();
        ExpandableDataSource menu = activity.getMenuDataProvider();
        // Counts only the entries actually opened, so the final 35 covers every code that is not
        // skipped.
        int entries = 0;
        for (int group = 0; group < menu.getGroupCount(); group++) {
            for (int child = 0; child < menu.getChildCount(group); child++) {
                String code = menu.getChild(group, child).getCode();
                String label = menu.getChild(group, child).getTitle();
                // Cuts the four-character prefix: m33_boxOfficeAll gives boxOfficeAll and
                // m41_hotByGenre gives hotByGenre. This runs before the skip check, so every code
                // needs at least four characters.
                String key = code.substring(4);
                // Codes beginning with m1 or m22 are left out of both the walk and the count.
                if (code.startsWith("m1") || code.startsWith("m22"))
                    continue;
                openDrawerEntry(code, label);
                entries++;
                Bundle args = page().getArguments();
                // News keys must give a NewsFragment and hotByGenre a GenreListFragment; their
                // arguments are not checked.
                if (key.startsWith("news_")) {
                    assertTrue(code, page() instanceof NewsFragment);
                } else if (key.equals("hotByGenre")) {
                    assertTrue(code, page() instanceof GenreListFragment);
                } else {
                    assertTrue(code, page() instanceof SpecialListFragment);
                    assertEquals(code, label, args.getString("TITLE"));
                    // inTheater is the one list whose SPECIAL_TYPE is not its key: it must be
                    // inTheaterIran, with LIST_TYPE 2.
                    if (key.equals("inTheater")) {
                        assertEquals(code, 2, args.getInt("LIST_TYPE"));
                        assertEquals(code, "inTheaterIran", args.getString("SPECIAL_TYPE"));
                    } else {
                        assertEquals(code, PERSON_LISTS.contains(key) ? 4 : 2, args.getInt("LIST_TYPE"));
                        // Any other key must belong to one of the two lists above, so a new drawer
                        // list fails here until it is added to them.
                        assertTrue(code, MOVIE_LISTS.contains(key) || PERSON_LISTS.contains(key));
                        assertEquals(code, key, args.getString("SPECIAL_TYPE"));
                    }
                }
            }
        }
        assertEquals(35, entries);
    }

    @Test
    public void aHomeRowsMoreOpensTheWholeList() {
        startApp();
        // Waits for the HomeFragment to show the Hot people row before its button is searched for.
        waitFor("home rows", () -> page() instanceof HomeFragment && page().getView() != null
                && shows(page().getView(), "Hot people"));
        moreOf("Hot people").performClick();
        idle();
        assertTrue(page() instanceof SpecialListFragment);
        waitForText("3. Daniel Hale [FA]");
        // The full list keeps the row's header text as its title.
        assertEquals("Hot people", headerTitle());
    }

    /** The "more" button of the home row whose header shows the title. */
    private View moreOf(String title) {
        // Scans only the row views currently attached to the recycler, so the row must be laid
        // out; the header text must match exactly, and rows without a header_title view are passed
        // over. Throws AssertionError when no attached row matches.
        RecyclerView rows = (RecyclerView) page().getView().findViewById(R.id.recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView header = (TextView) rows.getChildAt(i).findViewById(R.id.header_title);
            if (header != null && header.getText().toString().equals(title))
                return rows.getChildAt(i).findViewById(R.id.header_more);
        }
        throw new AssertionError("no home row " + title);
    }

    @Test
    public void aMovieWithoutARatingStaysInTheList() throws Exception {
        startApp();
        waitForHome();
        // unrate, inherited, removes the rating for code 102 after home has loaded and before the
        // list is requested; the list still has Night Harbor second.
        unrate("102");
        openDrawerEntry("m33_boxOfficeAll", "Box office");
        waitForText("3. The Long Road [FA]");
        assertTrue(shows(row(1), "2. Night Harbor [FA]"));
    }

    @Test
    public void aFailedListRequestShowsTheEmptyMessage() {
        startApp();
        // The server goes down before the entry is opened, so the list's own request is the one
        // that fails.
        serverDown();
        openDrawerEntry("m33_boxOfficeAll", "Box office");
        // The expected text is taken from the app's string resource, so the check follows its
        // current wording.
        waitForText(activity.getString(R.string.no_item_in_this_special_list));
        assertEquals(View.GONE, page().getView().findViewById(R.id.loadingIndicatorView).getVisibility());
    }

    @Test
    public void aFailedGenresRequestEndsTheSpinnerAndAsksToTryAgain() {
        startApp();
        serverDown();
        openDrawerEntry("m41_hotByGenre", "Hot by genre");
        // Uses the inherited two-argument waitForFailedLoad with page as the supplier;
        // CommentsTest's one-argument version is private to that class.
        waitForFailedLoad(GenreListFragment.class, this::page);
    }
}
