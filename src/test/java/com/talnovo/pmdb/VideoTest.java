/*
 * Exercises the video page (VideoFragment) end to end. It is opened from the drawer event, the
 * home banner, the trailer row, the weekly card and a movie's trailer button. Tests cover paging,
 * playback, stream URLs, likes, the watchlist ribbon, sharing, comments, fullscreen and failed
 * requests. Playback runs on Robolectric's ShadowMediaPlayer, whose media-info provider
 * recordStreams replaces so each opened DataSource is captured and given a fixed duration. View
 * counts and likes are read straight from the server's JSON, so assertions compare the page with
 * what the server holds after each request.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.talnovo.pmdb.activity.AuthenticateActivity;
import com.talnovo.pmdb.event.KeyValueEvent;
import com.talnovo.pmdb.fragment.CommentsFragment;
import com.talnovo.pmdb.fragment.GotoLoginDialog;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class VideoTest extends AppTest {

    private View view(int id) {
        // Looks up the id under the page that is current at the call, so it is only usable once
        // page() has a view.
        return page().getView().findViewById(id);
    }

    private RecyclerView videoList() {
        return (RecyclerView) view(R.id.recycler);
    }

    private String viewCount(String code) throws Exception {
        // The server keeps view counts as strings under videos.<code>.viewC, and tests read this
        // value before a play and compare it afterwards.
        return server.data().getJSONObject("videos").getJSONObject(code).getString("viewC");
    }

    private int drawable(int id) {
        // Robolectric's shadow gives the resource id the ImageView's drawable was created from, so
        // icon states are compared as resource ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the drawer's "latest videos" entry and waits for its first page. */
    private void openLatestVideos() {
        // The page is opened by posting the drawer's key and title on the default EventBus. The
        // wait needs at least one item, so the first page's answer has arrived.
        EventBus.getDefault().post(new KeyValueEvent("m22_latestTrailers", "latest videos"));
        waitFor("the video page", () -> page() instanceof VideoFragment && page().getView() != null
                && videoList().getAdapter().getItemCount() > 0);
    }

    private void waitForVideo(String title) {
        waitFor("the video page", () -> page() instanceof VideoFragment && page().getView() != null);
        waitForText(title);
    }

    /** Taps the video of the home banner's shown page (video 301). */
    private void openBannerVideo() {
        waitForHome();
        ViewPager banner = (ViewPager) view(R.id.pager);
        // The banner's shown page may not be inflated yet, so the wait lasts until it holds its
        // video image.
        waitFor("the banner", () -> shownPage(banner) != null && shownPage(banner).findViewById(R.id.item_video_image) != null);
        shownPage(banner).findViewById(R.id.item_video_image).performClick();
        waitForVideo("The Long Road: official trailer");
    }

    /** Records the streams the player opens; each plays half a second. */
    private static List<DataSource> recordStreams() {
        final List<DataSource> streams = new ArrayList<>();
        // Replaces the shadow's global media lookup. Every data source the player is given is
        // appended in order, and each reports 500 ms with no preparation delay, so a play ends
        // within a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            streams.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        return streams;
    }

    private int likeCount(String code) throws Exception {
        // Counts every like entry of type "3" for the code, duplicates included. Type 3 is also
        // the ENTITY_TYPE the comments page receives for a video.
        int count = 0;
        JSONArray likes = server.data().getJSONArray("likes");
        for (int i = 0; i < likes.length(); i++)
            if (likes.getJSONObject(i).getString("type").equals("3") && likes.getJSONObject(i).getString("code").equals(code))
                count++;
        return count;
    }

    /**
     * Same filter as likeCount plus the user, and it stops at the first match.
     */
    private boolean likes(String user, String code) throws Exception {
        JSONArray likes = server.data().getJSONArray("likes");
        for (int i = 0; i < likes.length(); i++) {
            JSONObject like = likes.getJSONObject(i);
            if (like.getString("user").equals(user) && like.getString("type").equals("3") && like.getString("code").equals(code))
                return true;
        }
        return false;
    }

    @Test
    public void latestVideosArePagedAndPlayedFromTheServer() throws Exception {
        List<DataSource> streams = recordStreams();
        startApp();
        idle();
        openLatestVideos();
        // the header gives way to the player
        assertEquals(View.GONE, activity.findViewById(R.id.header_layout).getVisibility());
        assertTrue(shows(page().getView(), "جدیدترین ویدیوها  |  1 از 12"));
        assertTrue(shows(view(R.id.title), "Paper Kites: clip"));
        // the list asks for the next page (first=10) when it is scrolled near its end, not before
        for (int i = 0; i < 10; i++) {
            // About half a second of idling gives any early second-page request time to answer,
            // and the count must still be 10.
            idle();
            Thread.sleep(50);
        }
        assertEquals(10, videoList().getAdapter().getItemCount());
        // Scrolling to item 9, the last of the first page, triggers the request for the rest,
        // which brings the total to 12.
        videoList().scrollToPosition(9);
        idle();
        waitFor("the second page", () -> videoList().getAdapter().getItemCount() == 12);
        videoList().scrollToPosition(0);
        idle();
        String views = viewCount("312");
        view(R.id.play_icon).performClick();
        // Polls until the server's count differs from the one read before the tap, then requires
        // exactly one more, so a single play counts once.
        waitFor("the view count", () -> !views.equals(server.data().optJSONObject("videos").optJSONObject("312").optString("viewC")));
        assertEquals(String.valueOf(Integer.parseInt(views) + 1), viewCount("312"));

        // the stream URL the app builds (HD by default), through the server setting, and the file the server serves for it
        String url = server.baseUrl() + "/pmdb/frs/video/312.mp4?t=v&u=&d=" + SessionCache.deviceId + "&a="
                + ApplicationContext.appVersion + "&q=hd&h=" + AppUtils.hmacSha512Hex("312.mp4");
        // Only the play tap opened a stream; loading the list opened none.
        assertEquals(1, streams.size());
        assertEquals(DataSource.toDataSource(url), streams.get(0));
        // The URL is fetched directly and the reply must begin with a RIFF header, so this path
        // and query lead to a served media file.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            assertEquals("RIFF", new String(in.readNBytes(4), "US-ASCII"));
        }
        // the player's states reach the page: ready hides the cover, the end shows the play icon again
        waitFor("playing", () -> view(R.id.cover_image).getVisibility() == View.GONE);
        assertEquals(View.GONE, view(R.id.play_icon).getVisibility());
        assertEquals(View.GONE, view(R.id.loadingIndicatorView).getVisibility());
        // The 500 ms duration from recordStreams lets playback reach its end, which brings back
        // the play icon and the cover.
        waitFor("the end", () -> view(R.id.play_icon).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.cover_image).getVisibility());
        // a row plays that video
        clickText(videoList(), "The Long Road: clip");
        // Tapping a row opens a second stream for that video without another play tap.
        waitFor("the second stream", () -> streams.size() == 2);
        assertTrue(shows(view(R.id.title), "The Long Road: clip"));
        assertTrue(shows(page().getView(), "2 از 12"));
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof HomeFragment);
        // Back from the video page goes home and shows the header that the player had hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = "w400dp-h8000dp")
    public void homeBannerTrailerRowAndVideoCardOpenTheirVideos() throws Exception {
        startApp();
        openBannerVideo();
        assertTrue(shows(page().getView(), "1 از 3"));
        // The banner's video opens a list of three videos.
        assertEquals(3, videoList().getAdapter().getItemCount());

        activity.onBackPressed();
        waitForHome();
        waitForText("New trailers");
        clickText(page().getView(), "Paper Kites: trailer");
        waitForVideo("Paper Kites: trailer");
        waitForText("2 از 4");

        // the "video of the week" card opens that single video (VideoRequest)
        activity.onBackPressed();
        waitForHome();
        waitForText("Teaser of the week");
        clickText(page().getView(), "Teaser of the week");
        waitForVideo("Salt and Stars: teaser");
        // The weekly card opens a one-item list with the card's title as the list title.
        assertEquals(1, videoList().getAdapter().getItemCount());
        assertTrue(shows(view(R.id.video_list_title), "Teaser of the week"));

        // a video the server no longer has ("-1") goes back
        JSONObject videos = server.data().getJSONObject("videos");
        // The entry is kept so the finally block can put it back once the removal has been tested.
        JSONObject teaser = videos.getJSONObject("303");
        activity.onBackPressed();
        waitForHome();
        // The video is removed only after home is back, so the next tap's request finds nothing.
        videos.remove("303");
        final boolean[] opened = {false};
        // The callback records whether a VideoFragment view was created at all. The wait thus
        // proves the page opened and then went back, rather than never opening.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                opened[0] |= fragment instanceof VideoFragment;
            }
        }, false);
        try {
            clickText(page().getView(), "Teaser of the week");
            waitFor("the way back", () -> opened[0] && page() instanceof HomeFragment);
        } finally {
            // Put back even when the wait fails, so the server data is whole again.
            videos.put("303", teaser);
        }
    }

    @Test
    public void aMoviesTrailerButtonOpensTheMoviesVideos() {
        startApp();
        waitForHome();
        clickText(page().getView(), "The Long Road [FA]");
        waitFor("the movie", () -> page() instanceof MovieProfileFragment && page().getView() != null
                && page().getView().findViewById(R.id.trailer_layout) != null
                && page().getView().findViewById(R.id.trailer_layout).getVisibility() == View.VISIBLE);
        // The button is tapped only once the movie's profile has filled in and shown it.
        page().getView().findViewById(R.id.trailer_layout).performClick();
        waitForVideo("The Long Road: official trailer");
        // the movie's own videos (ProfileVideosRequest), the trailer first
        assertEquals(3, videoList().getAdapter().getItemCount());
        assertTrue(shows(videoList(), "The Long Road: clip"));
        assertTrue(shows(videoList(), "Interview: Omid Nasser"));
        assertTrue(shows(page().getView(), "1 از 3"));
    }

    @Test
    public void theInfoPanelOpensTaggedPersonAndMovieAndTogglesTheWatchlist() throws Exception {
        addUser("video_info");
        startLoggedIn("video_info");
        openBannerVideo();
        assertTrue(shows(view(R.id.description), "The first trailer."));
        // View, like and comment counts on the panel match the server's data for video 301.
        assertTrue(shows(view(R.id.watched_count), viewCount("301")));
        assertTrue(shows(view(R.id.liked_count), String.valueOf(likeCount("301"))));
        assertTrue(shows(view(R.id.comment_count), "1"));

        clickText(view(R.id.recycler_persons_tag), "Sara Rahimi [FA]");
        waitFor("the person", () -> page() instanceof ProfileFragment);
        waitForText("Stage actress who moved to film in 2008.");
        activity.onBackPressed();
        // Back from the person's profile returns to the same video page.
        waitForVideo("The Long Road: official trailer");

        clickText(view(R.id.movie_tag_layout), "The Long Road [FA]");
        waitFor("the movie", () -> page() instanceof MovieProfileFragment);
        waitForText("A retired driver crosses the country");
        activity.onBackPressed();
        waitForVideo("The Long Road: official trailer");

        // The new user's ribbon starts absent. The tap adds movie 101, the movie tagged on video
        // 301, as the one entry of list "1".
        assertEquals(R.drawable.watchribbon_absent, drawable(R.id.item_ribbon));
        view(R.id.item_ribbon).performClick();
        waitFor("the watchlist", () -> server.data().optJSONObject("users").optJSONObject("video_info")
                .optJSONObject("lists").optJSONArray("1").length() == 1);
        assertEquals("101", server.data().getJSONObject("users").getJSONObject("video_info").getJSONObject("lists").getJSONArray("1").getString(0));
        waitFor("the ribbon", () -> drawable(R.id.item_ribbon) == R.drawable.watchribbon_present);
    }

    @Test
    public void likeAsksToLogInThenAddsAndRemovesTheLike() throws Exception {
        addUser("video_like");
        startApp();
        openBannerVideo();
        int count = likeCount("301");
        assertTrue(shows(view(R.id.liked_count), String.valueOf(count)));
        // logged out, the ribbon and then the like ask to log in
        view(R.id.item_ribbon).performClick();
        idle();
        ((GotoLoginDialog) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_GOTO_LOGIN")).dismiss();
        idle();
        view(R.id.liked_layout).performClick();
        idle();
        GotoLoginDialog dialog = (GotoLoginDialog) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_GOTO_LOGIN");
        assertNotNull(dialog);

        // the dialog's button leads to the login screen; back from it, the like button works
        dialog.getView().findViewById(R.id.goto_login_btn).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        dialog.dismiss();
        // The main activity is paused and stopped as it would be under the login screen, which is
        // built from the captured intent. The login finishing that activity ends the wait, and
        // then restart and resume bring the video page back.
        controller.pause().stop();
        AuthenticateActivity auth = Robolectric.buildActivity(AuthenticateActivity.class, login).setup().get();
        View form = auth.getSupportFragmentManager().findFragmentById(R.id.authenticate_container).getView();
        ((EditText) form.findViewById(R.id.username)).setText("video_like");
        ((EditText) form.findViewById(R.id.password)).setText("secret1234");
        form.findViewById(R.id.login_btn).performClick();
        waitFor("the login", auth::isFinishing);
        controller.restart().resume();
        idle();
        assertTrue(page() instanceof VideoFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.header_layout).getVisibility());
        // Logging in alone adds no like.
        assertFalse(likes("video_like", "301"));

        view(R.id.liked_layout).performClick();
        // One like raises the shown count by one and turns the icon red; the next tap takes both
        // back.
        waitFor("the like", () -> shows(view(R.id.liked_count), String.valueOf(count + 1)));
        assertTrue(likes("video_like", "301"));
        assertEquals(R.drawable.favorite_red, drawable(R.id.liked_icon));

        view(R.id.liked_layout).performClick();
        waitFor("the unlike", () -> shows(view(R.id.liked_count), String.valueOf(count)));
        assertFalse(likes("video_like", "301"));
        assertEquals(R.drawable.ic_favorite_white_48dp, drawable(R.id.liked_icon));

        // liked meanwhile elsewhere: the server answers "already liked"
        server.data().getJSONArray("likes").put(new JSONObject().put("user", "video_like").put("type", "3").put("code", "301"));
        view(R.id.liked_layout).performClick();
        // The server now holds a like the app does not show, so the tap is answered with the
        // "Already liked" toast.
        waitFor("the answer", () -> "Already liked".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theStreamUrlCarriesTheUserAndTheQualitySetting() throws Exception {
        List<DataSource> streams = recordStreams();
        addUser("video_sd");
        startLoggedIn("video_sd");
        waitForHome();
        // the settings page's HD switch turned off
        activity.findViewById(R.id.setting_icon).performClick();
        idle();
        ((CompoundButton) page().getView().findViewById(R.id.pref_video_quality)).setChecked(false);
        activity.onBackPressed();
        openBannerVideo();
        String views = viewCount("301");
        view(R.id.play_icon).performClick();
        waitFor("the stream", () -> streams.size() == 1);
        // Also waits for the view count, so the play's server call has finished before the URL is
        // compared.
        waitFor("the view count", () -> !views.equals(server.data().optJSONObject("videos").optJSONObject("301").optString("viewC")));
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/pmdb/frs/video/301.mp4?t=v&u=video_sd&d="
                + SessionCache.deviceId + "&a=" + ApplicationContext.appVersion + "&q=sd&h="
                + AppUtils.hmacSha512Hex("301.mp4")), streams.get(0));
    }

    @Test
    public void shareSendsTheVideoAsText() {
        startApp();
        openBannerVideo();
        view(R.id.share_layout).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the title and then the description, each on its own line.
        assertTrue(text, text.startsWith("The Long Road: official trailer\nThe first trailer.\n"));
    }

    @Test
    public void commentOpensTheVideosComments() {
        startApp();
        openBannerVideo();
        view(R.id.comment_layout).performClick();
        waitFor("the comments", () -> page() instanceof CommentsFragment);
        // The comments page gets entity type 3, the same type the like entries use for videos.
        assertEquals(3, page().getArguments().getInt("ENTITY_TYPE"));
        waitForText("Great trailer music.");
    }

    @Test
    public void fullscreenHidesTheInfoAndBackLeavesItFirst() {
        startApp();
        openBannerVideo();
        view(R.id.fullscreen_icon).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, view(R.id.info_all_layout).getVisibility());

        // The first back only leaves fullscreen, restoring portrait and the info panel; the second
        // leaves the page.
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof VideoFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, view(R.id.info_all_layout).getVisibility());

        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_layout).getVisibility());
    }

    @Test
    public void aFailedVideoListRequestHidesTheSpinnerAndAsksToTryAgain() {
        startApp();
        idle();
        // The server goes down before the event, so the first page request fails; the spinner must
        // hide and the retry message show.
        serverDown();
        EventBus.getDefault().post(new KeyValueEvent("m22_latestTrailers", "latest videos"));
        waitFor("the spinner hidden", () -> page() instanceof VideoFragment && page().getView() != null
                && view(R.id.loadingIndicatorView).getVisibility() == View.GONE);
        waitForTryAgainMessage();
    }

    @Test
    public void aVideoWhoseMovieHasNoRatingStaysInTheList() throws Exception {
        startApp();
        waitForHome();
        unrate("101");
        // The unrated movie is tagged on a video of the first page.
        openLatestVideos();
        // 311 (the second) is tagged with the movie
        waitFor("the whole first page", () -> videoList().getAdapter().getItemCount() == 10
                && view(R.id.loadingIndicatorView).getVisibility() == View.GONE);
    }

    @Test
    public void thePlayIconOfAnEmptyListPlaysNothing() throws Exception {
        List<DataSource> streams = recordStreams();
        JSONObject lists = server.data().getJSONObject("videoLists");
        JSONArray latest = lists.getJSONArray("lastTrailers");
        // The server's latest list is emptied for this test and restored in finally.
        lists.put("lastTrailers", new JSONArray());
        try {
            startApp();
            idle();
            EventBus.getDefault().post(new KeyValueEvent("m22_latestTrailers", "latest videos"));
            waitFor("the empty list", () -> page() instanceof VideoFragment && page().getView() != null
                    && view(R.id.play_icon).getVisibility() == View.VISIBLE);
            // The play icon shows on an empty list, yet tapping it must open no stream.
            view(R.id.play_icon).performClick();
            idle();
            assertTrue(streams.isEmpty());
        } finally {
            lists.put("lastTrailers", latest);
        }
    }

    @Test
    public void theStreamUrlEncodesItsValues() {
        List<DataSource> streams = recordStreams();
        startApp();
        // Set after start and before the play. The expected URL carries d=a%20b%26c, with the
        // space as %20 and the ampersand as %26, so the value cannot split the query.
        SessionCache.deviceId = "a b&c";
        openBannerVideo();
        view(R.id.play_icon).performClick();
        waitFor("the stream", () -> streams.size() == 1);
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/pmdb/frs/video/301.mp4?t=v&u=&d=a%20b%26c&a="
                + ApplicationContext.appVersion + "&q=hd&h=" + AppUtils.hmacSha512Hex("301.mp4")), streams.get(0));
    }

    @Test
    public void aVideoStoppedInTheBackgroundPlaysAgainOnReturn() {
        final List<DataSource> streams = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            streams.add(source);
            // A 60-second length keeps the video playing when the activity stops.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        startApp();
        openBannerVideo();
        view(R.id.play_icon).performClick();
        waitFor("playing", () -> view(R.id.cover_image).getVisibility() == View.GONE);
        controller.pause().stop();
        controller.restart().resume();
        waitFor("the stream opened again", () -> streams.size() == 2);
        // Coming back opens the same stream URL again rather than a different one.
        assertEquals(streams.get(0), streams.get(1));
    }
}
