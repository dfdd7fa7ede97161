/*
 * Exercises the rating flow against the test server. Users and their earlier ratings are seeded
 * through addUser and post before login. The UI is driven by taps on the movie header, the wheel
 * and the action button, and results are checked both on screen and in the server's "ratings"
 * array. Expected header figures are computed from that same array by votesOf and siteRatingOf, so
 * they follow whatever ratings a test adds. The ratings page is opened by posting a KeyValueEvent
 * on the default EventBus, and its recent and top lists are child fragments found by tag.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.talnovo.pmdb.adapter.FilmographyAdapter;
import com.talnovo.pmdb.event.KeyValueEvent;
import com.talnovo.pmdb.fragment.GotoLoginDialog;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.MyRatingsFragment;
import com.talnovo.pmdb.fragment.RatingFragment;
import com.talnovo.pmdb.fragment.RatingListFragment;

import de.greenrobot.event.EventBus;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Rate a movie from its profile with the wheel, and the user's ratings (recent and
 * top) from the drawer.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class RatingTest extends AppTest {

    @Test
    public void rateAMovieFromItsProfile() throws Exception {
        addUser("rt_rate");
        // An earlier rating of 7 for code 106 is what makes Salt and Stars show up once the wheel
        // moves to 7.
        post("addRating", "username=rt_rate&code=106&rating=7");
        startLoggedIn("rt_rate");
        openTheLongRoad();
        tapRate();
        waitFor("the rating page", () -> page() instanceof RatingFragment && page().getView() != null);
        // For a movie the user has not rated, the page opens with the wheel at 8, shown by the
        // list heading.
        waitForText("Other titles you rated 8");
        assertEquals(View.VISIBLE, actionButton().getVisibility());

        // a tap one item below the middle of the wheel turns it from 8 to 7
        AbstractWheel wheel = (AbstractWheel) page().getView().findViewById(R.id.stars);
        // On a wheel 300 px high, the tap lands at y = 150 + 100 = 250, a third of the height
        // below the centre.
        tap(wheel, wheel.getHeight() / 2f + wheel.getHeight() / 3f);
        waitForText("Other titles you rated 7");
        waitForText("Salt and Stars [FA]");

        actionButton().performClick();
        waitFor("the profile again", () -> page() instanceof MovieProfileFragment && page().getView() != null);
        idle();
        assertEquals("Your rating was saved", ShadowToast.getTextOfLatestToast());
        // userRatingOf also fails if the server holds two records for this user and movie, so a
        // re-sent rating would be caught.
        assertEquals("7", userRatingOf("rt_rate", "101"));
        // the header: the site rating and votes the server answered, then the user's 7
        List<String> header = texts(header());
        // The five texts after the "15,230" text are compared, with the expected site rating and
        // vote count computed from the server's ratings.
        assertEquals(Arrays.asList(siteRatingOf("101"), "/10", votesOf("101"), "7", "/10"),
                header.subList(header.indexOf("15,230") + 1, header.indexOf("15,230") + 6));
        // the first rating raises the drawer count (one earlier rating came with the login)
        assertTrue(texts(menu().getView()).contains("نمره های شما (2)"));
    }

    @Test
    public void aRatingListThatCannotReloadShowsNoRowsOfTheOldRating() throws Exception {
        addUser("rt_offline");
        post("addRating", "username=rt_offline&code=103&rating=8");
        startLoggedIn("rt_offline");
        openTheLongRoad();
        tapRate();
        waitFor("the rating page", () -> page() instanceof RatingFragment && page().getView() != null);
        waitForText("Paper Kites [FA]");

        // The server goes down before the wheel moves, so the reload for 7 fails; the rows listed
        // for the old rating of 8 must not remain.
        serverDown();
        AbstractWheel wheel = (AbstractWheel) page().getView().findViewById(R.id.stars);
        tap(wheel, wheel.getHeight() / 2f + wheel.getHeight() / 3f);
        waitForText("Other titles you rated 7");
        idle();
        assertFalse(shows(page().getView(), "Paper Kites [FA]"));
    }

    @Test
    public void ratingAsksALoggedOutUserToLogIn() {
        startApp();
        openTheLongRoad();
        tapRate();
        idle();
        // A logged-out tap shows the go-to-login dialog and leaves the profile in place instead of
        // opening the rating page.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_GOTO_LOGIN") instanceof GotoLoginDialog);
        assertTrue(page() instanceof MovieProfileFragment);
    }

    @Test
    public void reRatingStartsAtTheOldRatingAndKeepsTheCount() throws Exception {
        addUser("rt_again");
        post("addRating", "username=rt_again&code=101&rating=5");
        startLoggedIn("rt_again");
        openTheLongRoad();
        tapRate();
        waitFor("the rating page", () -> page() instanceof RatingFragment && page().getView() != null);
        waitForText("Other titles you rated 5");
        // The wheel's current item equals the old rating here, so re-rating starts from 5.
        assertEquals(5, ((AbstractWheel) page().getView().findViewById(R.id.stars)).getCurrentItem());

        actionButton().performClick();
        waitFor("the profile again", () -> page() instanceof MovieProfileFragment && page().getView() != null);
        idle();
        assertEquals("Your rating was saved", ShadowToast.getTextOfLatestToast());
        assertEquals("5", userRatingOf("rt_again", "101"));
        // Saving an existing rating again keeps the drawer count at 1.
        assertTrue(texts(menu().getView()).contains("نمره های شما (1)"));
    }

    @Test
    public void myRatingsShowRecentFirstAndTopGroupedByRating() throws Exception {
        addUser("rt_mine");
        post("addRating", "username=rt_mine&code=103&rating=6");
        post("addRating", "username=rt_mine&code=101&rating=9");
        post("addRating", "username=rt_mine&code=106&rating=6");
        startLoggedIn("rt_mine");
        // Posting this key opens the ratings page, which is asserted to be MyRatingsFragment.
        EventBus.getDefault().post(new KeyValueEvent("m12_yourRating", "نمره های شما (3)"));
        waitForText("Paper Kites [FA]");
        assertTrue(page() instanceof MyRatingsFragment);
        assertEquals("Your ratings", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Recent order is the reverse of the posting order above.
        assertEquals(Arrays.asList("Salt and Stars", "The Long Road", "Paper Kites"), titlesIn("FRAGMENT_RECENT_RATING"));

        clickText(page().getView(), "Top rated");
        waitFor("the top list", () -> child("FRAGMENT_TOP_RATING") != null && titlesIn("FRAGMENT_TOP_RATING").size() == 3);
        // The top list sorts by rating, highest first. The two 6s keep Salt and Stars before Paper
        // Kites, and header ids 9, 6, 6 group rows under one sticky decoration.
        assertEquals(Arrays.asList("The Long Road", "Salt and Stars", "Paper Kites"), titlesIn("FRAGMENT_TOP_RATING"));
        RecyclerView list = (RecyclerView) child("FRAGMENT_TOP_RATING").getView().findViewById(R.id.recycler_view);
        FilmographyAdapter adapter = (FilmographyAdapter) list.getAdapter();
        assertEquals(Arrays.asList(9L, 6L, 6L), Arrays.asList(adapter.getHeaderId(0), adapter.getHeaderId(1), adapter.getHeaderId(2)));
        assertEquals(1, list.getItemDecorationCount());
        assertTrue(child("FRAGMENT_TOP_RATING") instanceof RatingListFragment);
    }

    @Test
    public void aRatingThatFailedToSendCanBeSentAgain() throws Exception {
        addUser("rt_down");
        startLoggedIn("rt_down");
        openTheLongRoad();
        tapRate();
        waitForText("Other titles you rated 8");
        serverDown();
        actionButton().performClick();
        // A failed save keeps the rating page open, so the same button can send it again once the
        // server is back.
        waitForToast("Your rating was not saved");
        assertTrue(page() instanceof RatingFragment);

        serverUp();
        actionButton().performClick();
        waitFor("the profile again", () -> page() instanceof MovieProfileFragment);
        assertEquals("8", userRatingOf("rt_down", "101"));
    }

    @Test
    public void myRatingsListAMovieWithoutASiteRating() throws Exception {
        addUser("rt_unrated");
        post("addRating", "username=rt_unrated&code=101&rating=9");
        post("addRating", "username=rt_unrated&code=103&rating=6");
        startLoggedIn("rt_unrated");
        waitForText("The Long Road [FA]");
        // The site rating is removed after login and before the ratings page opens, so both lists
        // must still load both titles.
        unrate("101");
        EventBus.getDefault().post(new KeyValueEvent("m12_yourRating", "نمره های شما (2)"));
        waitFor("the recent list", () -> child("FRAGMENT_RECENT_RATING") != null && child("FRAGMENT_RECENT_RATING").getView() != null
                && titlesIn("FRAGMENT_RECENT_RATING").size() == 2);
        clickText(page().getView(), "Top rated");
        waitFor("the top list", () -> child("FRAGMENT_TOP_RATING") != null && child("FRAGMENT_TOP_RATING").getView() != null
                && titlesIn("FRAGMENT_TOP_RATING").size() == 2);
    }

    @Test
    public void theRatingPageListsAnotherTitleWithoutASiteRating() throws Exception {
        addUser("rt_other_unrated");
        post("addRating", "username=rt_other_unrated&code=105&rating=8");
        unrate("105");
        startLoggedIn("rt_other_unrated");
        openTheLongRoad();
        tapRate();
        waitForText("Other titles you rated 8");
        waitForText("Quiet Frontier [FA]");
    }

    @Test
    public void failedRatingsListsShowTheEmptyMessage() throws Exception {
        addUser("rt_lists_down");
        startLoggedIn("rt_lists_down");
        waitForText("The Long Road [FA]");
        serverDown();
        // With the server down before the event, both lists fail to load and each must show the
        // empty message.
        EventBus.getDefault().post(new KeyValueEvent("m12_yourRating", "نمره های شما (0)"));
        waitForEmptyMessage("FRAGMENT_RECENT_RATING");
        clickText(page().getView(), "Top rated");
        waitForEmptyMessage("FRAGMENT_TOP_RATING");
    }

    private void waitForEmptyMessage(String tag) {
        // The spinner turning GONE marks the end of the load, whether it succeeded or failed.
        waitFor("the empty message", () -> child(tag) != null && child(tag).getView() != null
                && child(tag).getView().findViewById(R.id.loadingIndicatorView).getVisibility() == View.GONE);
        assertTrue(shows(child(tag).getView(), "You have not rated anything yet"));
    }

    private void openTheLongRoad() {
        waitForText("The Long Road [FA]");
        clickText(page().getView(), "The Long Road [FA]");
        waitFor("the movie profile", () -> page() instanceof MovieProfileFragment && page().getView() != null);
        // Waits for adapter position 1 to be laid out, because header() reads that view holder.
        waitFor("the movie header", () -> ((RecyclerView) page().getView().findViewById(R.id.recycler))
                .findViewHolderForAdapterPosition(1) != null);
    }

    private void tapRate() {
        header().findViewById(R.id.give_rating_layout).performClick();
        idle();
    }

    private TextView actionButton() {
        return (TextView) activity.findViewById(R.id.action_btn);
    }

    private View header() {
        RecyclerView list = (RecyclerView) page().getView().findViewById(R.id.recycler);
        // Position 1 of the profile list is taken as the header; if it is not laid out, the view
        // holder is null and this throws.
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private Fragment menu() {
        return activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_MENU");
    }

    private Fragment child(String tag) {
        return page().getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The movie names a ratings list shows, in order, without the language mark. */
    private List<String> titlesIn(String tag) {
        // Only the four names below are recognised, each matched with its " [FA]" suffix; other
        // texts are skipped, and a text holding two names adds both.
        List<String> titles = new ArrayList<>();
        for (String text : texts(child(tag).getView()))
            for (String name : new String[]{"The Long Road", "Night Harbor", "Paper Kites", "Salt and Stars"})
                if (text.contains(name + " [FA]"))
                    titles.add(name);
        return titles;
    }

    private String userRatingOf(String user, String code) throws Exception {
        JSONArray all = server.data().getJSONArray("ratings");
        String rating = null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("user").equals(user) && r.getString("code").equals(code)) {
                // Fails when the user has more than one record for the same movie.
                assertEquals(null, rating);
                rating = r.getString("rating");
            }
        }
        return rating;
    }

    private String votesOf(String code) throws Exception {
        // Counts every user's rating of the movie, so ratings posted in the test raise the count.
        int votes = 0;
        JSONArray all = server.data().getJSONArray("ratings");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("code").equals(code))
                votes++;
        return String.valueOf(votes);
    }

    private String siteRatingOf(String code) throws Exception {
        double sum = 0;
        JSONArray all = server.data().getJSONArray("ratings");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("code").equals(code))
                sum += Integer.parseInt(all.getJSONObject(i).getString("rating"));
        // The mean to one decimal with US digits: ratings 7 and 8 give 15 / 2, printed as "7.5".
        return String.format(Locale.US, "%.1f", sum / Integer.parseInt(votesOf(code)));
    }

    private static void tap(View view, float y) {
        // DOWN and UP at the same point, 50 ms apart and centred across the width, so the wheel
        // gets a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
    }

    /** Sends a form to a route of the stand-in server, as the app's requests do, and expects status "0". */
    private static void post(String route, String form) throws Exception {
        // Posts a form body to the appUser route; the reply's status must be "0", so a failed seed
        // fails the test at once.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl()
                + "/pmdb/services/api/appUser/" + route).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("0", new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getString("status"));
    }
}
