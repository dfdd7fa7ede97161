/*
 * Tests the pages that home cards open. A special page is a `HomeFragment` with `isHomePage`
 * false. A complex-content page is a `ComplexContentFragment` whose rows are text, image, video
 * and text with audio. Audio goes through the static `SoundPlayer`, and Robolectric's
 * `ShadowMediaPlayer` is used to check its state across play, pause, resume, switching rows and
 * leaving the page. The last test checks failed requests on both page kinds. `@After` stops
 * playback so a player started in one test does not carry into the next.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.fragment.ComplexContentFragment;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.SpecialListFragment;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.util.SoundPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Config(qualifiers = "w400dp-h3000dp")
public class SpecialPagesTest extends AppTest {

    @After
    public void stopSound() {
        // `SoundPlayer` is reached through static members, so its player and `isPlaying` flag stay
        // between tests unless they are stopped here.
        SoundPlayer.stopPlayback();
    }

    /** Starts the app and taps the home card with the title. */
    private void openHomeCard(String title) {
        startApp();
        // Waiting for "Top movies" first means the home page has loaded before its card is looked
        // for.
        waitForText("Top movies");
        waitForText(title);
        clickText(page().getView(), title);
        idle();
    }

    private void openComplexContent() {
        openHomeCard("Behind The Long Road");
        assertTrue(page() instanceof ComplexContentFragment);
        waitForText("The director talks about the last scene.");
    }

    /** The complex content's rows in layout order: text, image, video, text with audio. */
    private View row(int index) {
        // `getChildAt` only counts rows that are laid out. The tall screen in `@Config` keeps
        // every row attached, so the index matches the row's place in the content.
        return ((RecyclerView) page().getView().findViewById(R.id.recycler_view)).getChildAt(index);
    }

    private float dimen(int id) {
        return activity.getResources().getDimension(id);
    }

    @Test
    public void aSpecialPageCardOpensThatPageRenderedLikeTheHomePage() {
        openHomeCard("Festival special");
        assertTrue(page() instanceof HomeFragment);
        // A special page uses the home page's fragment class, so `isHomePage` is what tells the
        // two apart.
        assertFalse(((HomeFragment) page()).isHomePage);
        waitForText("Award winners");
        assertEquals("Festival special", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(shows(page().getView(), "Festival guests"));
        assertTrue(shows(page().getView(), "Sara Rahimi [FA]"));
        assertTrue(shows(page().getView(), "Salt and Stars wins the audience award"));
        assertTrue(shows(page().getView(), "Red carpet photos"));
        // The home page's own "Top movies" section must not appear on the special page.
        assertFalse(shows(page().getView(), "Top movies"));

        // its rows work as on the home page; back returns to the home page without the exit dialog
        clickText(page().getView(), "More");
        idle();
        assertTrue(page() instanceof SpecialListFragment);
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(((HomeFragment) page()).isHomePage);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_EXIT"));
    }

    @Test
    public void complexContentShowsStyledTextImagesByRatioAndAVideoThatOpens() {
        openComplexContent();
        assertEquals("Behind The Long Road", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // text: big and bold; the audio row's text: medium and regular
        TextView text = (TextView) row(0).findViewById(R.id.text);
        assertEquals("The Long Road was shot over forty days on real roads.", text.getText().toString());
        // Text sizes are floats, so they are compared within 0.01.
        assertEquals(dimen(R.dimen.cc_big_font_size), text.getTextSize(), 0.01f);
        // `assertSame` checks that the row uses the shared typeface object held in
        // `ApplicationContext`, not just an equal one.
        assertSame(ApplicationContext.iranSansMobileBoldFont, text.getTypeface());
        TextView audioText = (TextView) row(3).findViewById(R.id.text);
        assertEquals(dimen(R.dimen.cc_medium_font_size), audioText.getTextSize(), 0.01f);
        assertSame(ApplicationContext.iranSansMobileFont, audioText.getTypeface());
        // images span the screen width at their aspect ratio; only the video row has a play icon
        assertEquals(ApplicationContext.screenWidth, row(1).findViewById(R.id.image).getLayoutParams().width);
        // Height is the screen width divided by the image's ratio. On a 400 px wide screen, 400 /
        // 0.67 rounds to 597 for the image row and 400 / 1.78 rounds to 225 for the video row.
        assertEquals(Math.round(ApplicationContext.screenWidth / 0.67f), row(1).findViewById(R.id.image).getLayoutParams().height);
        assertEquals(Math.round(ApplicationContext.screenWidth / 1.78f), row(2).findViewById(R.id.image).getLayoutParams().height);
        assertEquals(View.GONE, row(1).findViewById(R.id.play_icon).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.play_icon).getVisibility());

        // Only the video row's play icon is visible, and tapping it opens the video page for that
        // video.
        row(2).findViewById(R.id.play_icon).performClick();
        idle();
        assertTrue(page() instanceof VideoFragment);
        waitForText("The first trailer.");
        assertTrue(shows(page().getView(), "The Long Road: official trailer"));
    }

    @Test
    public void theAudioRowPlaysTheServersAudioPausesResumesAndStopsWhenThePageCloses() {
        openComplexContent();
        // the shadow player only takes a source it knows: the stand-in's audio URL sent as resUrl
        DataSource audio = DataSource.toDataSource(server.baseUrl() + "/pmdb/frs/audio/director_talk.mp3");
        // `MediaInfo(500, 0)` gives a 500 ms clip with no preparation delay, so the player can
        // start playing during `idle()`.
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(500, 0));
        View play = row(3).findViewById(R.id.play_icon);
        play.performClick();
        idle();
        // The player is fetched after the click, and the same shadow is used for every later state
        // check.
        ShadowMediaPlayer player = shadowOf(SoundPlayer.getPlayer());
        assertEquals(audio, player.getDataSource());
        assertTrue(SoundPlayer.getPlayer().isPlaying());
        // The icon is identified by the drawable resource it was created from. It changes to the
        // pause drawable while playing.
        assertEquals(R.drawable.pause_lblue, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());

        // Pause and resume are checked straight after each click without `idle()`, so both state
        // changes must happen inside the click.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // Leaving the page must stop the player, return it to IDLE and clear
        // `SoundPlayer.isPlaying`.
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof HomeFragment);
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
        assertFalse(SoundPlayer.isPlaying);
    }

    @Test
    public void playOnASecondAudioRowStopsTheFirstAndPlaysItsOwnAudio() throws Exception {
        // A fifth row of type "4" with its own audio name is added under content "801". This must
        // happen before the page loads, so the second row comes from the same response. Its URL is
        // built the same way as the first row's, from the audio name plus ".mp3".
        server.data().getJSONObject("contents").getJSONArray("801").put(new JSONObject().put("type", "4")
                .put("text", "The composer on the score.").put("textS", "0").put("fontW", "0").put("textD", "0").put("audio", "composer_talk"));
        DataSource second = DataSource.toDataSource(server.baseUrl() + "/pmdb/frs/audio/composer_talk.mp3");
        // Both sources are registered because the first row plays before the second replaces it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/pmdb/frs/audio/director_talk.mp3"), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.addMediaInfo(second, new ShadowMediaPlayer.MediaInfo(500, 0));
        openComplexContent();
        ImageView first = (ImageView) row(3).findViewById(R.id.play_icon), next = (ImageView) row(4).findViewById(R.id.play_icon);
        first.performClick();
        idle();
        assertEquals(R.drawable.pause_lblue, shadowOf(first.getDrawable()).getCreatedFromResId());
        next.performClick();
        idle();
        assertEquals(second, shadowOf(SoundPlayer.getPlayer()).getDataSource());
        assertTrue(SoundPlayer.getPlayer().isPlaying());
        // Only one row may show the pause icon: starting the second row switches the first row's
        // icon back to play.
        assertEquals(R.drawable.play_lblue, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pause_lblue, shadowOf(next.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedPageOrContentRequestHidesTheSpinnerAndAsksToTryAgain() {
        startApp();
        waitForText("Behind The Long Road");
        // The server goes down after the home cards have loaded, so the cards can still be tapped
        // but the requests they start fail.
        serverDown();
        clickText(page().getView(), "Festival special");
        // The view is checked for null before its spinner is looked up, because the page may not
        // have built its view yet.
        waitFor("the page's spinner hidden", () -> page() instanceof HomeFragment && !((HomeFragment) page()).isHomePage
                && page().getView() != null && page().getView().findViewById(R.id.loadingIndicatorView).getVisibility() == View.GONE);
        waitForTryAgainMessage();
        // Back returns to the home page, whose cards are still shown, so the complex-content card
        // can be tapped under the same failing server.
        activity.onBackPressed();
        idle();
        clickText(page().getView(), "Behind The Long Road");
        waitFor("the content's spinner hidden", () -> page() instanceof ComplexContentFragment && page().getView() != null
                && page().getView().findViewById(R.id.loadingIndicatorView).getVisibility() == View.GONE);
        waitForTryAgainMessage();
    }
}
