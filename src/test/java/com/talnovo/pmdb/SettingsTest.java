/*
 * Tests the settings screen reached from the drawer. It checks four things. Every switch is
 * written to `PreferenceStore` and read back when the screen is built again. The Persian-names
 * switch changes which name a list shows. The drawer's theme icon recolours the open screens and
 * moves the theme switch with it. The version line and the links fire `ACTION_VIEW` intents whose
 * target depends on which packages are installed. The helpers reach views through `page()`, so
 * they only work after `openSettings` has finished waiting.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talnovo.pmdb.event.KeyValueEvent;
import com.talnovo.pmdb.fragment.SettingsFragment;
import com.talnovo.pmdb.fragment.SpecialListFragment;
import com.talnovo.pmdb.util.PreferenceStore;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * A 400dp by 3000dp screen lets the long settings page lay out at full height.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class SettingsTest extends AppTest {

    /**
     * These ids pair index for index with `KEYS`. Index 0 is the theme switch, which is read back
     * with `getTheme()` as an int, so its key is null and it is skipped in the boolean checks.
     */
    private static final int[] SWITCHES = {R.id.pref_dark_theme, R.id.pref_names_persian, R.id.pref_video_quality,
            R.id.pref_notif_main, R.id.pref_notif_new_videos, R.id.pref_notif_top_news, R.id.pref_notif_new_in_theater,
            R.id.pref_notif_new_in_home_shows, R.id.pref_notif_new_in_top_movies, R.id.pref_notif_shows_time,
            R.id.pref_notif_news_movies, R.id.pref_notif_news_persons, R.id.pref_notif_new_videos_for_watchlist,
            R.id.pref_notif_new_pics_for_watchlist, R.id.pref_notif_in_theater, R.id.pref_notif_changes_in_lists,
            R.id.pref_notif_new_review};
    // the preference each switch (after the theme switch) is stored under
    private static final String[] KEYS = {null, "prefNamesPersian", "prefVideoQuality", "prefNotifMain",
            "prefNotifNewVideos", "prefNotifTopNews", "prefNotifNewInTheater", "prefNotifNewInHomeShows",
            "prefNotifNewInTopMovies", "prefNotifShowsTime", "prefNotifNewsMovies", "prefNotifNewsPersons",
            "prefNotifNewVideosForWatchlist", "prefNotifNewPicsForWatchlist", "prefNotifInTheater",
            "prefNotifChangesInLists", "prefNotifNewReview"};

    private View drawer() {
        return activity.findViewById(R.id.drawer_container);
    }

    private void openSettings() {
        // The settings icon sits in the drawer, not in the page, so the click goes through
        // `drawer()`.
        drawer().findViewById(R.id.setting_icon).performClick();
        // `page().getView()` is null until the fragment has built its view, and `switchOf` would
        // fail on it, so the wait needs both conditions.
        waitFor("the settings page", () -> page() instanceof SettingsFragment && page().getView() != null);
    }

    private CompoundButton switchOf(int id) {
        return (CompoundButton) page().getView().findViewById(id);
    }

    private static int background(View view) {
        // This cast assumes the view's background is a plain colour drawable and throws otherwise.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    @Test
    public void eachSwitchIsStoredAndReadBackWhenTheScreenOpensAgain() {
        startApp();
        openSettings();
        // Each switch's start state is recorded before it is clicked once. The checks are then
        // made against the inverse of that state, so they do not depend on the default values.
        boolean[] before = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            before[i] = switchOf(SWITCHES[i]).isChecked();
            switchOf(SWITCHES[i]).performClick();
        }
        PreferenceStore store = new PreferenceStore(activity);
        // The theme is stored as an int. For example, if the dark switch was on, the click turns
        // it off and the store must hold theme 1, the light theme that the theme-icon test checks.
        assertEquals(before[0] ? 1 : 0, store.getTheme());
        for (int i = 1; i < SWITCHES.length; i++)
            assertEquals(KEYS[i], !before[i], store.getBooleanPref(KEYS[i]));

        // Leaving and reopening builds new switch views, so the second loop proves the states come
        // from the store and not from the old views.
        activity.onBackPressed();
        idle();
        openSettings();
        for (int i = 0; i < SWITCHES.length; i++)
            assertEquals("switch " + i, !before[i], switchOf(SWITCHES[i]).isChecked());
    }

    @Test
    public void persianNamesFirstChangesWhichNameTheListsShow() {
        startApp();
        openSettings();
        // The switch starts on here. The click turns it off before the list is opened.
        assertTrue(switchOf(R.id.pref_names_persian).isChecked());
        switchOf(R.id.pref_names_persian).performClick();
        // the drawer's "250 top movies" entry
        EventBus.getDefault().post(new KeyValueEvent("m34_topMoviesAll", "250 فیلم برتر جهان"));
        // Posting the event opens the special list page without going through the drawer's views.
        waitFor("the list", () -> page() instanceof SpecialListFragment);
        waitForText("The Long Road [EN]");
        // The "[EN]" name shows and the "[FA]" one is absent while the switch is off.
        assertFalse(shows(page().getView(), "The Long Road [FA]"));

        // Back returns to settings, where the switch is turned on again. The same list opened
        // again must then show the "[FA]" name.
        activity.onBackPressed();
        idle();
        switchOf(R.id.pref_names_persian).performClick();
        EventBus.getDefault().post(new KeyValueEvent("m34_topMoviesAll", "250 فیلم برتر جهان"));
        waitFor("the list", () -> page() instanceof SpecialListFragment);
        waitForText("The Long Road [FA]");
    }

    @Test
    public void theThemeIconSwitchesDarkAndLightAtOnce() {
        startApp();
        openSettings();
        View header = activity.findViewById(R.id.header_layout);
        // The label is found by its view tag. It is white under the dark theme and `dark1` under
        // the light one.
        TextView label = (TextView) page().getView().findViewWithTag("tc1");
        assertEquals(color(R.color.colorPrimary), background(header));
        assertEquals(color(R.color.white), label.getCurrentTextColor());

        // One click on the theme icon must take effect at once. It stores theme 1 and repaints the
        // header, the container, the menu fragment's root and the drawer buttons. It also unchecks
        // the open page's dark switch, so icon and switch stay in step.
        drawer().findViewById(R.id.theme_icon).performClick();
        idle();
        assertEquals(1, new PreferenceStore(activity).getTheme());
        assertEquals(color(R.color.primary_light), background(header));
        assertEquals(color(R.color.bg_main_light), background(activity.findViewById(R.id.container)));
        assertEquals(color(R.color.bg_menu_light), background(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_MENU").getView()));
        assertEquals(color(R.color.primary_light_status_bar), background(drawer().findViewById(R.id.menu_buttons_layout)));
        assertEquals(color(R.color.dark1), label.getCurrentTextColor());
        assertFalse(switchOf(R.id.pref_dark_theme).isChecked());

        // A second click returns to theme 0, and the same header, label and switch go back to
        // their dark values.
        drawer().findViewById(R.id.theme_icon).performClick();
        idle();
        assertEquals(0, new PreferenceStore(activity).getTheme());
        assertEquals(color(R.color.colorPrimary), background(header));
        assertEquals(color(R.color.white), label.getCurrentTextColor());
        assertTrue(switchOf(R.id.pref_dark_theme).isChecked());
    }

    @Test
    public void theVersionLineAndTheLinksFireTheirIntents() {
        startApp();
        openSettings();
        // The version text is compared as shown on screen.
        assertEquals("1.0", ((TextView) page().getView().findViewById(R.id.pref_current_version)).getText().toString());

        // none of the apps installed: each link opens its web page
        assertEquals("http://moviehub.example", click(R.id.anoons_site).getDataString());
        assertEquals("https://cafebazaar.ir/app/com.example.moviedb", click(R.id.bazaar).getDataString());
        assertEquals("http://www.telegram.me/moviehub", click(R.id.telegram).getDataString());
        assertEquals("http://instagram.com/moviehub.example", click(R.id.instagram).getDataString());

        // with the apps installed each link goes to its app
        for (String app : new String[]{"com.farsitel.bazaar", "org.telegram.messenger", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // The store link and the last link also set the intent's package, so the intent goes only
        // to that app. The chat link is checked only by its scheme URI.
        Intent store = click(R.id.bazaar);
        assertEquals("bazaar://details?id=com.example.moviedb", store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());
        assertEquals("tg://resolve?domain=moviehub", click(R.id.telegram).getDataString());
        Intent instagram = click(R.id.instagram);
        assertEquals("http://instagram.com/_u/moviehub.example", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());
    }

    /**
     * The click's started activity is taken from the shadow activity, and each call uses up one
     * intent, so the links are checked in click order. If the click starts nothing, the intent is
     * null and the test fails at `getAction`.
     */
    private Intent click(int id) {
        page().getView().findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }
}
