/*
 * Robolectric tests that reach a person's profile by tapping a cast row on a movie profile, then
 * check its sections and its taps to the bio, the gallery and filmography movies.
 * openMovieFromHome starts the app itself and waits for the movie's cast to load. openPerson then
 * taps a name and waits for a text only the person profile shows. Tests that remove a person or a
 * rating change the server's JSON first, and the removed person is put back in a finally block.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.talnovo.pmdb.fragment.BioIntroFragment;
import com.talnovo.pmdb.fragment.GalleryFragment;
import com.talnovo.pmdb.fragment.ImageHeaderFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w400dp-h3000dp")
public class PersonProfileTest extends AppTest {

    /** Opens the movie from the home page and waits until its profile shows the cast. */
    private void openMovieFromHome(String name) {
        startApp();
        waitForText(name);
        clickText(page().getView(), name);
        waitFor("the movie profile", () -> page() instanceof MovieProfileFragment && page().getView() != null
                && adapterOf(page().getView(), R.id.recycler).getItemCount() > 2);
    }

    /** Taps the person in the movie's cast row and waits until the person profile shows the text. */
    private void openPerson(String name, String text) {
        waitForText(name);
        clickText(page().getView(), name);
        // Checking a text as well as the fragment type waits out the request, since the fragment
        // appears before its data.
        waitFor("the person profile", () -> page() instanceof ProfileFragment && page().getView() != null
                && shows(page().getView(), text));
    }

    @Test
    public void aCastRowOnAMovieProfileOpensThePersonProfile() {
        openMovieFromHome("The Long Road [FA]");
        openPerson("Sara Rahimi [FA]", "Stage actress who moved to film in 2008.");
        View view = page().getView();
        // names, birth, jobs, bio; no death date for the living
        for (String text : new String[]{"Sara Rahimi [FA]", "Actress", "1984-03-12", "1984"})
            assertTrue(text, shows(view, text));
        // GONE rather than INVISIBLE: a living person's death row takes no space at all.
        assertEquals(View.GONE, view.findViewById(R.id.death_layout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.person_love).getVisibility());
        // filmography, gallery, the users' comments, news
        for (String text : new String[]{activity.getString(R.string.movies), "The Long Road [FA]", "Quiet Frontier [FA]",
                "User reviews (1)", "One of the best actresses of her generation.", "Festival opens with The Long Road"})
            assertTrue(text, shows(view, text));
        // Only the count view's presence is checked here, not its value.
        assertNotNull(view.findViewById(R.id.image_count));
        // the header pager holds the person's banner image
        assertEquals(View.VISIBLE, view.findViewById(R.id.pager_container).getVisibility());
        // One banner image gives one pager page, and the first child fragment is its header.
        assertEquals(1, ((ViewPager) view.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(page().getChildFragmentManager().getFragments().get(0) instanceof ImageHeaderFragment);
    }

    @Test
    public void theImagesTileOpensAGalleryWhoseVideosTabListsThePersonsVideos() {
        openMovieFromHome("The Long Road [FA]");
        openPerson("Sara Rahimi [FA]", "Stage actress who moved to film in 2008.");
        // The images tile opens the gallery; its videos radio button switches it to videos, which
        // include a trailer of one of the person's movies.
        page().getView().findViewById(R.id.image_label_layout).performClick();
        waitFor("the gallery", () -> page() instanceof GalleryFragment && page().getView() != null);
        page().getView().findViewById(R.id.radio_videos).performClick();
        waitForText("Interview: Sara Rahimi");
        assertTrue(shows(page().getView(), "The Long Road: official trailer"));
    }

    @Test
    public void theBioAndAFilmographyMovieOpenTheirScreens() {
        openMovieFromHome("Night Harbor [FA]");
        openPerson("Tom Becker [FA]", "Character actor in more than sixty films.");
        // a death date shows for the dead
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.death_layout).getVisibility());
        assertTrue(shows(page().getView(), "2019-08-03"));
        ProfileFragment profile = (ProfileFragment) page();

        clickText(page().getView(), "Character actor in more than sixty films.");
        idle();
        assertTrue(page() instanceof BioIntroFragment);
        assertTrue(shows(page().getView(), "Character actor in more than sixty films."));
        activity.onBackPressed();
        idle();
        // Back from the bio must give back the same fragment instance, so the profile is not
        // rebuilt.
        assertEquals(profile, page());

        clickText(page().getView(), "Quiet Frontier [FA]");
        waitFor("the movie profile", () -> page() instanceof MovieProfileFragment && page().getView() != null
                && shows(page().getView(), "Quiet Frontier [FA]"));
    }

    @Test
    public void aFilmographyMovieWithoutARatingStaysInIt() throws Exception {
        // The rating goes before the app starts; openPerson waiting for that movie's title proves
        // the filmography still lists it.
        unrate("105");
        openMovieFromHome("The Long Road [FA]");
        openPerson("Sara Rahimi [FA]", "Quiet Frontier [FA]");
        assertTrue(shows(page().getView(), "Stage actress who moved to film in 2008."));
    }

    @Test
    public void anUnknownCodeShowsItsToastAndGoesBack() throws Exception {
        JSONObject persons = server.data().getJSONObject("persons");
        JSONObject person = persons.getJSONObject("202");
        openMovieFromHome("The Long Road [FA]");
        MovieProfileFragment movie = (MovieProfileFragment) page();
        // The person is removed after the movie profile shows the cast, so the row is still there
        // to tap while its profile request finds no such code.
        persons.remove("202");
        try {
            clickText(page().getView(), "Daniel Hale [FA]");
            waitFor("the toast", () -> activity.getString(R.string.no_person_with_this_code)
                    .equals(ShadowToast.getTextOfLatestToast()));
            idle();
            // After the toast the same movie profile instance is on top again.
            assertEquals(movie, page());
        } finally {
            persons.put("202", person);
        }
    }

    @Test
    public void aFailedPersonRequestHidesTheSpinnerAndAsksToTryAgain() {
        openMovieFromHome("The Long Road [FA]");
        waitForText("Sara Rahimi [FA]");
        serverDown();
        clickText(page().getView(), "Sara Rahimi [FA]");
        // waitForFailedLoad takes the ProfileFragment from page(), since the profile is already
        // shown when its request fails.
        waitForFailedLoad(ProfileFragment.class, this::page);
    }
}
