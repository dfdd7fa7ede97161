/*
 * Robolectric tests that drive the app from its home page into a movie's profile, then check what
 * the profile shows and where its taps lead. Each test starts the app against the test server.
 * Some tests first change the server's JSON and put it back in a finally block, so the change ends
 * with the test. openFromHome and click wrap the tap-then-wait steps the tests share. The asserts
 * then read the views, child fragments, started intents and toasts of the page the activity shows.
 * Failure paths use serverDown, serverUp and a movie code removed after the home page loaded.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talnovo.pmdb.activity.ImageViewerActivity;
import com.talnovo.pmdb.fragment.BioIntroFragment;
import com.talnovo.pmdb.fragment.CastCrewFragment;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.ImageHeaderFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.SimpleRecyclerFragment;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The very tall screen lets the recyclers lay out rows far down the profile, so text lookups and
 * findViewById reach sections well below the header.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class MovieProfileTest extends AppTest {

    /** Taps the movie on the home page and waits until its profile shows its name. */
    private void openFromHome(String name) {
        waitForText(name);
        clickText(page().getView(), name);
        // More than one adapter item means rows beyond the first have arrived, not just an empty
        // or loading page; the second waitForText then makes sure the loaded profile is the tapped
        // movie's.
        waitFor("the movie profile", () -> page() instanceof MovieProfileFragment && page().getView() != null
                && adapterOf(page().getView(), R.id.recycler).getItemCount() > 1);
        waitForText(name);
    }

    private void click(int id) {
        // idle after the click lets the queued fragment change run before the caller asserts on
        // page().
        page().getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void aMovieOnTheHomePageOpensItsProfile() {
        startApp();
        openFromHome("The Long Road [FA]");
        View view = page().getView();
        // header: names, year, genres, duration, age rate, IMDb and site ratings, the prompt to rate, trailer, intro
        for (String text : new String[]{"(2015)", "Drama, Adventure", "112", "PG-13", "7.8", "15,230", "7.5",
                activity.getString(R.string.rate_this), "A retired driver crosses the country"})
            assertTrue(text, shows(view, text));
        assertEquals(View.VISIBLE, view.findViewById(R.id.trailer_layout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.movie_ribbon).getVisibility());
        // cast with roles, director and writer, gallery counts, reviews, similar titles, news
        for (String text : new String[]{"Sara Rahimi [FA]", "Captain Ward", "Omid Nasser [FA]", "Hamid Bahrami [FA]",
                "Critic reviews (2)", "User reviews (2)", "Loved the ending.", "Similar titles", "Night Harbor [FA]",
                "Festival opens with The Long Road"})
            assertTrue(text, shows(view, text));
        // The gallery tiles carry their counts in their own labels, so they are read by id rather
        // than searched as text.
        assertEquals("3", ((TextView) view.findViewById(R.id.image_count)).getText().toString());
        assertEquals("3", ((TextView) view.findViewById(R.id.video_count)).getText().toString());
        // the header pager holds the movie's two banner images
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, view.findViewById(R.id.pager_container).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        // The first child fragment is taken as the pager's first page; tapping its image must
        // start ImageViewerActivity, read from the shadow's record of started intents.
        ImageHeaderFragment header = (ImageHeaderFragment) page().getChildFragmentManager().getFragments().get(0);
        header.getView().findViewById(R.id.item_image).performClick();
        assertEquals(ImageViewerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theIntroCastAndCrewOpenTheirScreens() throws Exception {
        // The movie's fixture has one writer; adding a second makes the writer footer open a list
        // instead of a profile, and makes the crew page count two writers.
        JSONArray writers = server.data().getJSONObject("movies").getJSONObject("101").getJSONObject("cast")
                .getJSONArray("writer");
        writers.put(new JSONObject().put("code", "205").put("role", "Writer"));
        try {
            startApp();
            openFromHome("The Long Road [FA]");
            MovieProfileFragment profile = (MovieProfileFragment) page();

            clickText(page().getView(), "A retired driver crosses the country");
            idle();
            assertTrue(page() instanceof BioIntroFragment);
            assertTrue(shows(page().getView(), "A retired driver crosses the country"));
            activity.onBackPressed();
            idle();
            // Going back must return the same fragment instance, not a rebuilt profile.
            assertEquals(profile, page());

            // an actor opens the person's profile
            clickText(page().getView(), "Sara Rahimi [FA]");
            waitForText("Stage actress");
            assertTrue(page() instanceof ProfileFragment);
            activity.onBackPressed();
            idle();

            // the one director opens the profile; two writers open their list; the last footer all the crew
            waitForText("Omid Nasser [FA]");
            click(R.id.layout_footer1);
            assertTrue(page() instanceof ProfileFragment);
            waitForText("Directed five features");
            activity.onBackPressed();
            idle();
            click(R.id.layout_footer2);
            assertTrue(page() instanceof SimpleRecyclerFragment);
            waitForText("Lena Fischer [FA]");
            assertTrue(shows(page().getView(), "Hamid Bahrami [FA]"));
            activity.onBackPressed();
            idle();
            // The crew page groups people by job with a count; the writer group's label reads the
            // writer string plus (2) because of the writer added above.
            click(R.id.layout_footer3);
            assertTrue(page() instanceof CastCrewFragment);
            assertTrue(shows(page().getView(), activity.getString(R.string.writer) + " (2)"));
            // the crew list's cast group lists the actors with their roles; an actor opens the profile
            clickText(page().getView(), activity.getString(R.string.cast) + " (3)");
            idle();
            assertTrue(page() instanceof SimpleRecyclerFragment);
            assertTrue(shows(page().getView(), "The Driver"));
            clickText(page().getView(), "Reza Tavakoli [FA]");
            waitForText("Began as a stunt driver.");
        } finally {
            // put appended the new writer after the single original one, so index 1 is exactly the
            // entry this test added.
            writers.remove(1);
        }
    }

    @Test
    public void anUnknownCodeShowsItsToastAndGoesBack() throws Exception {
        // The movie is removed only after the home page has shown it, so the home row still exists
        // while the profile request finds no such code.
        JSONObject movies = server.data().getJSONObject("movies");
        JSONObject movie = movies.getJSONObject("103");
        startApp();
        waitForText("Paper Kites [FA]");
        movies.remove("103");
        try {
            clickText(page().getView(), "Paper Kites [FA]");
            waitFor("the toast", () -> activity.getString(R.string.no_movie_with_this_code)
                    .equals(ShadowToast.getTextOfLatestToast()));
            idle();
            // After the toast the app goes back, leaving the home page on top.
            assertTrue(page() instanceof HomeFragment);
        } finally {
            movies.put("103", movie);
        }
    }

    @Test
    public void openingAMovieWhileLoggedInIsRecordedInHistory() throws Exception {
        String name = "profile_viewer";
        // The stored password is the PBE-encrypted form, the same form put into the preference
        // store below, so the silent login at start matches it.
        server.data().getJSONObject("users").put(name, new JSONObject().put("password", AppUtils.encryptPbe("secret1234")));
        JSONArray ratings = server.data().getJSONArray("ratings");
        ratings.put(new JSONObject().put("user", name).put("code", "101").put("rating", "9"));
        try {
            // Credentials go into the preferences before startApp so the app logs in on launch;
            // the wait below holds until ApplicationContext carries the user.
            new PreferenceStore(RuntimeEnvironment.getApplication()).setCredentials(name, AppUtils.encryptPbe("secret1234"));
            startApp();
            waitFor("the silent login", () -> name.equals(ApplicationContext.username));
            openFromHome("The Long Road [FA]");
            // the user's own rating shows in the header
            assertEquals(View.VISIBLE, page().getView().findViewById(R.id.user_rating_value_layout).getVisibility());
            assertTrue(shows(page().getView().findViewById(R.id.user_rating_value_layout), "9"));
            // Opening the profile while logged in makes the server record a history entry; entry 0
            // must be type m with the movie's code 101.
            JSONArray history = server.data().getJSONObject("users").getJSONObject(name).getJSONArray("history");
            assertEquals("m", history.getJSONObject(0).getString("type"));
            assertEquals("101", history.getJSONObject(0).getString("code"));
        } finally {
            // Only the appended rating is removed, and it is the last element.
            ratings.remove(ratings.length() - 1);
        }
    }

    @Test
    public void aFailedMovieRequestHidesTheSpinnerAndLoadsAgainWithTheNextView() {
        startApp();
        waitForText("The Long Road [FA]");
        // With the server down the profile's request fails; waitForFailedLoad checks that failure
        // state on the MovieProfileFragment taken from page().
        serverDown();
        clickText(page().getView(), "The Long Road [FA]");
        waitForFailedLoad(MovieProfileFragment.class, this::page);
        serverUp();
        // Rebuilding the activity after serverUp creates the profile's view again, and its new
        // request must now load the crew.
        activity = controller.recreate().get();
        waitForText("Omid Nasser [FA]");
    }

    @Test
    public void aMovieWithoutARatingAndItsUnratedSimilarTitleStillLoad() throws Exception {
        startApp();
        waitForHome();
        // Ratings are taken off only after the home page has loaded, so the tap still finds the
        // title; the profile and its similar-titles row then read movies with no rating.
        unrate("102");
        unrate("101");
        openFromHome("Night Harbor [FA]");
        waitForText("Similar titles");
        assertTrue(shows(page().getView(), "The Long Road [FA]"));
        // read as no rating, which keeps the rating block's place
        assertEquals(View.INVISIBLE, page().getView().findViewById(R.id.imdb_rating_layout).getVisibility());
    }

    @Test
    public void aCastListStaysWhenTheActivityIsRebuilt() {
        startApp();
        openFromHome("The Long Road [FA]");
        waitForText("Omid Nasser [FA]");
        click(R.id.layout_footer3);
        clickText(page().getView(), activity.getString(R.string.cast) + " (3)");
        idle();
        assertTrue(page() instanceof SimpleRecyclerFragment);
        // recreate restores the fragment stack, so the cast list must survive with its rows and
        // stay tappable; activity is reassigned because the old instance is gone.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(page() instanceof SimpleRecyclerFragment);
        assertTrue(shows(page().getView(), "The Driver"));
        // a row opens its person in the rebuilt activity
        clickText(page().getView(), "The Driver");
        idle();
        assertTrue(page() instanceof ProfileFragment);
    }
}
