/*
 * Drives the theater section, which is opened from the home page's in-theater row, against the
 * server's data. Tests check the TheaterFragment's child pages (movies in theaters, cinemas,
 * showtimes), back navigation, map intents and failed requests. child() reads whatever page
 * TheaterFragment hosts in its child container at that moment. Every assertion therefore comes
 * after idle() or a waitFor, so that fragment transactions and network answers have landed. The
 * tall screen qualifier keeps every test row laid out, which mapIcon and shows depend on.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.activity.MapsActivity;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.InTheatersFragment;
import com.talnovo.pmdb.fragment.ShowtimesFragment;
import com.talnovo.pmdb.fragment.TheaterFragment;
import com.talnovo.pmdb.fragment.TheatersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.android.volley.RequestQueue;
import com.talnovo.pmdb.network.PhotoLoader;

@Config(qualifiers = "w400dp-h3000dp")
public class TheatersTest extends AppTest {

    /** Starts the app and taps "more" on the home page's in-theater row. */
    private void openTheaters() {
        startApp();
        // Home content arrives from the server, so the row is polled for before its button is
        // tapped.
        waitFor("the in-theater row", () -> page() instanceof HomeFragment && page().getView() != null
                && headerMore(page().getView()) != null);
        headerMore(page().getView()).performClick();
        // Lets the click's fragment transaction run, so page() is the TheaterFragment afterwards.
        idle();
    }

    /** The "more" button of the row whose header is the in-theater title. */
    private View headerMore(View view) {
        // Depth-first search. A header_title with the in-theater text yields the header_more among
        // its parent's children. Otherwise each child subtree is searched in order and the first
        // hit wins. Null means no such row is laid out yet, which the waitFor conditions rely on.
        View title = view.findViewById(R.id.header_title);
        if (title instanceof TextView && ((TextView) title).getText().toString().equals(activity.getString(R.string.in_theaters)))
            return ((View) title.getParent()).findViewById(R.id.header_more);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = headerMore(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The page TheaterFragment shows in its child container. */
    private Fragment child() {
        // Null until TheaterFragment has committed a child, so callers check it before reading its
        // view.
        return page().getChildFragmentManager().findFragmentById(R.id.child_container);
    }

    private void waitForChildText(String text) {
        // child() is read again on every poll because navigation replaces the child page, so the
        // text must appear in the newest child's view.
        waitFor("\"" + text + "\"", () -> child() != null && child().getView() != null && shows(child().getView(), text));
    }

    /** The map icon of the list row that shows the cinema's name. */
    private View mapIcon(String cinema) {
        // Only rows currently laid out are searched, so a row off screen ends in the
        // AssertionError below.
        RecyclerView list = (RecyclerView) child().getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(cinema))
                return list.getChildAt(i).findViewById(R.id.map_icon);
        throw new AssertionError("no row shows " + cinema);
    }

    @Test
    public void aMovieInTheatersShowsItsCinemasWithShowtimes() {
        openTheaters();
        assertTrue(page() instanceof TheaterFragment);
        assertTrue(child() instanceof InTheatersFragment);
        // The movies tab fills from a server answer, so the list is awaited before a title is
        // tapped.
        waitForChildText("Night Harbor [FA]");
        clickText(child().getView(), "The Long Road [FA]");
        idle();
        assertTrue(child() instanceof ShowtimesFragment);
        waitForChildText("14:00 - 16:30 - 19:00 - 21:30");
        // The first text of the showtimes page is its header, the movie title with its year.
        assertEquals("The Long Road [FA] (2015)", texts(child().getView()).get(0));
        assertTrue(shows(child().getView(), "Azadi Cinema"));
        assertTrue(shows(child().getView(), "Park Cinema"));
        assertTrue(shows(child().getView(), "13:30 - 17:00"));

        // back leaves the showtimes for the movies tab, then the theater screen for home
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof TheaterFragment);
        assertTrue(child() instanceof InTheatersFragment);
        assertTrue(shows(child().getView(), "Night Harbor [FA]"));
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof HomeFragment);
    }

    @Test
    public void aMovieWithoutARatingStaysInTheMoviesAndTheShowtimes() throws Exception {
        // Movie 101's rating is removed on the server before start. The movie must still reach the
        // movie list and, through the cinema tab, Park Cinema's showtimes.
        unrate("101");
        openTheaters();
        waitForChildText("Night Harbor [FA]");
        clickText(child().getView(), "The Long Road [FA]");
        waitForChildText("14:00 - 16:30 - 19:00 - 21:30");
        // Back returns from the showtimes to the movies tab, from which the cinema tab is then
        // chosen.
        activity.onBackPressed();
        idle();
        page().getView().findViewById(R.id.radio_cinemas).performClick();
        waitForChildText("Park Cinema");
        clickText(child().getView(), "Park Cinema");
        waitForChildText("The Long Road [FA] (2015)");
    }

    @Test
    public void aCinemaShowsItsMoviesWithShowtimes() {
        openTheaters();
        // The cinemas radio button swaps the child for a TheatersFragment.
        page().getView().findViewById(R.id.radio_cinemas).performClick();
        idle();
        assertTrue(child() instanceof TheatersFragment);
        waitForChildText("Old Town Cinema");
        // Each cinema row shows its address and phone number as well as its name.
        assertTrue(shows(child().getView(), "4 Park Avenue"));
        assertTrue(shows(child().getView(), "021-3333-4444"));
        clickText(child().getView(), "Park Cinema");
        idle();
        assertTrue(child() instanceof ShowtimesFragment);
        waitForChildText("20:00 - 22:30");
        // Here the showtimes header is the cinema's name, and its rows are movies with their
        // years.
        assertEquals("Park Cinema", texts(child().getView()).get(0));
        assertTrue(shows(child().getView(), "The Long Road [FA] (2015)"));
        assertTrue(shows(child().getView(), "Night Harbor [FA] (2018)"));

        activity.onBackPressed();
        idle();
        assertTrue(child() instanceof TheatersFragment);
        assertTrue(shows(child().getView(), "Old Town Cinema"));
    }

    @Test
    public void theMapIconShowsOnlyForALatLngCoordinateAndOpensThatPlace() {
        openTheaters();
        page().getView().findViewById(R.id.radio_cinemas).performClick();
        waitForChildText("Old Town Cinema");
        // Old Town Cinema's icon is gone while Park Cinema's shows, which is the coordinate rule
        // the test's name states.
        assertEquals(View.GONE, mapIcon("Old Town Cinema").getVisibility());
        assertEquals(View.VISIBLE, mapIcon("Park Cinema").getVisibility());
        mapIcon("Azadi Cinema").performClick();
        // Robolectric records the started intent instead of launching it, so its target and extras
        // can be read.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Azadi Cinema", map.getStringExtra("CINEMA_NAME"));
        assertEquals("35.6997,51.3380", map.getStringExtra("CINEMA_COORDINATE"));
        // The recorded intent then builds MapsActivity itself. The subtitle shows 35.6997, 51.338
        // for the extra 35.6997,51.3380: the pair is split and printed again, and the trailing
        // zero is gone.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
        assertEquals("Azadi Cinema", ((TextView) maps.findViewById(R.id.title)).getText().toString());
        assertEquals("35.6997, 51.338", ((TextView) maps.findViewById(R.id.subtitle)).getText().toString());

        // the same rule in a movie's showtimes
        page().getView().findViewById(R.id.radio_movies).performClick();
        waitForChildText("Salt and Stars [FA]");
        // Salt and Stars' showtimes list cinemas, so its rows carry the same map icons.
        clickText(child().getView(), "Salt and Stars [FA]");
        waitForChildText("Old Town Cinema");
        assertEquals(View.GONE, mapIcon("Old Town Cinema").getVisibility());
        mapIcon("Azadi Cinema").performClick();
        assertEquals("Azadi Cinema", shadowOf(activity).getNextStartedActivity().getStringExtra("CINEMA_NAME"));
    }

    @Test
    public void aChildPageStaysWhenTheTheaterPageIsShownAgain() {
        openTheaters();
        waitForChildText("Night Harbor [FA]");
        clickText(child().getView(), "The Long Road [FA]");
        waitForChildText("14:00 - 16:30 - 19:00 - 21:30");
        // The settings icon replaces the TheaterFragment, and back must restore it with the
        // showtimes child, not with the movies tab.
        activity.findViewById(R.id.setting_icon).performClick();
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof TheaterFragment);
        assertTrue(child() instanceof ShowtimesFragment);
    }

    @Test
    public void moviesAnsweredAfterTheListWasRebuiltShowInIt() {
        startApp();
        waitFor("the in-theater row", () -> page() instanceof HomeFragment && page().getView() != null
                && headerMore(page().getView()) != null);
        // the movies request waits in the stopped queue while the page is left and shown again
        RequestQueue queue = PhotoLoader.getInstance(activity).getRequestQueue();
        // The stopped Volley queue holds the movies request while navigation rebuilds the
        // TheaterFragment's views. After start() its answer must fill the rebuilt list.
        queue.stop();
        headerMore(page().getView()).performClick();
        idle();
        activity.findViewById(R.id.setting_icon).performClick();
        idle();
        activity.onBackPressed();
        idle();
        queue.start();
        waitForChildText("Night Harbor [FA]");
    }

    @Test
    public void aFailedShowtimesRequestHidesTheSpinnerAndAsksToTryAgain() {
        openTheaters();
        waitForChildText("Night Harbor [FA]");
        // The server goes down only after the movies loaded, so only the showtimes request fails.
        serverDown();
        clickText(child().getView(), "The Long Road [FA]");
        // this::child is passed rather than a fragment, so the check reads the child that replaced
        // the movies list.
        waitForFailedLoad(ShowtimesFragment.class, this::child);
    }

    @Test
    public void failedTheaterListsEndTheSpinnerAndAskToTryAgain() {
        startApp();
        waitFor("the in-theater row", () -> page() instanceof HomeFragment && page().getView() != null
                && headerMore(page().getView()) != null);
        // The server is down before the tap, so the movies tab and later the cinema tab both fail
        // their first request.
        serverDown();
        headerMore(page().getView()).performClick();
        waitForFailedLoad(InTheatersFragment.class, this::child);
        page().getView().findViewById(R.id.radio_cinemas).performClick();
        waitForFailedLoad(TheatersFragment.class, this::child);
    }
}
