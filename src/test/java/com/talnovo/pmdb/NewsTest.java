/*
 * Robolectric tests for the news screens. The drawer's news entries open a pager of news tabs, and
 * a news item opens its article. A movie or person profile's news box opens a list of that
 * subject's news. currentTab finds the pager page on show through the tag FragmentPagerAdapter
 * gives its fragments, and currentTabTexts waits until that page has text before reading it. The
 * failure test checks the tab fragment rather than the outer page.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.NewsDetailFragment;
import com.talnovo.pmdb.fragment.NewsFragment;
import com.talnovo.pmdb.fragment.NewsListFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w400dp-h3000dp")
public class NewsTest extends AppTest {

    private void startAtHome() {
        startApp();
        // The Top movies heading marks that the home page has loaded before the drawer is used.
        waitForText("Top movies");
    }

    /** The tab the news pager shows now. */
    private Fragment currentTab() {
        ViewPager pager = (ViewPager) page().getView().findViewById(R.id.pager);
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so the
        // pager's current position picks the page on screen.
        return page().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
    }

    private List<String> currentTabTexts() {
        // A tab can exist before its view or its data; waiting for a non-empty text list avoids
        // reading an empty recycler.
        waitFor("the news tab", () -> currentTab() != null && currentTab().getView() != null && !texts(currentTab().getView()).isEmpty());
        return texts(currentTab().getView());
    }

    @Test
    public void drawerNewsEntriesOpenTheirTabOfNews() {
        startAtHome();
        openDrawerEntry("m58_news_movie", "news");
        assertTrue(page() instanceof NewsFragment);
        // movie news (type 1), newest first, with date and source
        assertEquals("Salt and Stars wins the audience award", currentTabTexts().get(0));
        assertTrue(currentTabTexts().contains("2024-01-28 09:00 | Box Office Weekly"));
        assertTrue(currentTabTexts().contains("Night Harbor sets a box-office record"));
        // Exactly two items are counted, so news of the other types stays out of this tab.
        assertEquals(2, adapterOf(currentTab().getView(), R.id.recycler_view).getItemCount());

        // While the news page is open, another drawer entry switches the tab; each later check
        // reads the newest item of that tab.
        openDrawerEntry("m48_news_top", "news");
        assertEquals("Festival opens with The Long Road", currentTabTexts().get(0));
        assertTrue(currentTabTexts().contains("Restored classics return to cinemas"));
        openDrawerEntry("m65_news_tv", "news");
        assertEquals("Iron Meadow renewed for a second season", currentTabTexts().get(0));
        openDrawerEntry("m75_news_celebrity", "news");
        assertEquals("Mina Karimi joins a new science-fiction film", currentTabTexts().get(0));
    }

    @Test
    public void aNewsItemShowsItsArticleWithItsMoviesAndPeople() {
        startAtHome();
        openDrawerEntry("m48_news_top", "news");
        // Called only for its wait, so the tab's rows exist before the tap.
        currentTabTexts();
        clickText(currentTab().getView().findViewById(R.id.recycler_view), "Festival opens with The Long Road");
        idle();
        assertTrue(page() instanceof NewsDetailFragment);
        waitForText("Full story: Festival opens with The Long Road.");
        // The linked movie shows with its year in brackets, and the linked people by name.
        assertTrue(shows(page().getView(), "The Long Road [FA] (2015)"));
        assertTrue(shows(page().getView(), "Sara Rahimi [FA]"));
        assertTrue(shows(page().getView(), "Omid Nasser [FA]"));

        clickText(page().getView(), "The Long Road [FA]");
        idle();
        assertTrue(page() instanceof MovieProfileFragment);
        activity.onBackPressed();
        idle();
        clickText(page().getView(), "Omid Nasser [FA]");
        idle();
        assertTrue(page() instanceof ProfileFragment);
        waitForText("Omid Nasser [FA]");
    }

    @Test
    public void aNewsItemStillShowsItsUnratedMovie() throws Exception {
        startAtHome();
        // The rating is removed after the home page loads, so the article's movie link reads a
        // movie with no rating.
        unrate("101");
        openDrawerEntry("m48_news_top", "news");
        currentTabTexts();
        clickText(currentTab().getView().findViewById(R.id.recycler_view), "Festival opens with The Long Road");
        waitForText("The Long Road [FA] (2015)");
        assertTrue(shows(page().getView(), "Sara Rahimi [FA]"));
    }

    @Test
    public void aProfilesNewsBoxListsTheNewsOfThatMovieOrPerson() {
        startAtHome();
        clickText(page().getView(), "Salt and Stars [FA]");
        idle();
        assertTrue(page() instanceof MovieProfileFragment);
        waitForText("Salt and Stars wins the audience award");
        clickText(page().getView(), "Salt and Stars wins the audience award");
        idle();
        assertTrue(page() instanceof NewsListFragment);
        waitForText("Mina Karimi joins a new science-fiction film");
        // Two items: the news list holds every news item linked to this movie, not only the one
        // tapped.
        assertEquals(2, adapterOf(page().getView(), R.id.recycler_view).getItemCount());
        assertTrue(shows(page().getView(), "Salt and Stars wins the audience award"));

        // Back returns to the movie profile, whose cast row leads to a person with news of their
        // own.
        activity.onBackPressed();
        idle();
        clickText(page().getView(), "Nora Lindqvist [FA]");
        idle();
        assertTrue(page() instanceof ProfileFragment);
        waitForText("Night Harbor sets a box-office record");
        clickText(page().getView(), "Night Harbor sets a box-office record");
        idle();
        assertTrue(page() instanceof NewsListFragment);
        waitForText("Salt and Stars wins the audience award");
        assertEquals(2, adapterOf(page().getView(), R.id.recycler_view).getItemCount());
        assertTrue(shows(page().getView(), "Night Harbor sets a box-office record"));
    }

    @Test
    public void aFailedNewsRequestEndsTheSpinnerAndAsksToTryAgain() {
        startAtHome();
        serverDown();
        openDrawerEntry("m58_news_movie", "news");
        // The tab fragment, not the NewsFragment holding the pager, runs the request, so the
        // failed state is looked for on currentTab.
        waitForFailedLoad(NewsListFragment.class, this::currentTab);
    }
}
