/*
 * Feeds push messages straight into MyGcmListenerService.onMessageReceived and inspects what
 * Robolectric's NotificationManager shadow holds: titles, texts, flags, layouts and the intent
 * behind each content PendingIntent. message builds the Bundle the service reads, with text fields
 * sent as dash-joined character codes; later key/value pairs override the defaults. Each push's id
 * is also the id its notification is looked up by, so a null lookup means the push was dropped.
 * openFromPush tears down the running activity and starts MainActivity with the tapped intent, so
 * tests can check which page or activity a push leads to.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.talnovo.pmdb.activity.ImageViewerActivity;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.fragment.CommentListFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.NewsDetailFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.SettingsFragment;
import com.talnovo.pmdb.fragment.ShowtimesFragment;
import com.talnovo.pmdb.fragment.TheaterFragment;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.service.MyGcmListenerService;
import com.talnovo.pmdb.service.MyInstanceIDListenerService;
import com.talnovo.pmdb.service.RegistrationIntentService;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.PreferenceStore;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class PushTest extends AppTest {

    /**
     * On Android, URLConnection.getContent() of an image answers its InputStream, which the big
     * picture push reads; the JDK that runs the tests would make an ImageProducer of it instead.
     */
    @BeforeClass
    public static void imageContentAsOnAndroid() {
        try {
            // URLConnection accepts a content handler factory only once per JVM and throws an
            // Error on a second call, which is caught. Returning null for non-image types leaves
            // those to the default handlers.
            URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            } : null);
        } catch (Error alreadySet) {
            // set by an earlier test class in this JVM
        }
    }

    /** The text as the push server sends it: each character's code, joined by "-". */
    private static String charCodes(String text) {
        // Each character's numeric code, separated by dashes: "Hi" becomes "72-105", and an empty
        // text gives an empty string.
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray())
            out.append(out.length() == 0 ? "" : "-").append((int) c);
        return out.toString();
    }

    /** A message with the keys every push carries (texts char-coded); extra key/value pairs are added or override. */
    private static Bundle message(int id, String title, String... pairs) {
        // Defaults make a plain main-preference push of type 1; the title and subtitle are
        // char-coded as the service expects.
        Bundle data = new Bundle();
        data.putString("id", String.valueOf(id));
        data.putString("title", charCodes(title));
        data.putString("subtitle", charCodes("New on the app"));
        data.putString("name", charCodes(""));
        data.putString("type", "1");
        data.putString("prefType", "prefNotifMain");
        // Pairs are read two at a time as key then value and written over the defaults, so an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2)
            data.putString(pairs[i], pairs[i + 1]);
        return data;
    }

    private void deliver(Bundle data) {
        // A new service instance is built and created for every message; the topic passed is
        // always the same.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("/topics/main", data);
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification shown(int id) {
        // Gives null when nothing is posted under that id, which is how the tests show a push was
        // dropped.
        return shadowOf(manager()).getNotification(id);
    }

    /** What tapping the notification starts. */
    private static Intent tapped(Notification notification) {
        // The intent saved inside the notification's content PendingIntent, that is, what a tap
        // would launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into the text "null" instead of throwing, so the
        // failure shows up as an assertion mismatch.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Closes the running app and starts MainActivity by the notification's intent. */
    private void openFromPush(Intent tap) {
        // The old activity is paused, stopped and destroyed first, and both fields are replaced so
        // page() reads from the activity the push started.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        activity = controller.get();
    }

    @Test
    public void aPushShowsItsNotificationAndTappingItOpensTheMovie() {
        startApp();
        // Type 2 with a movie code and name; the tap must lead to that movie's profile page.
        deliver(message(1, "Night Harbor is back", "type", "2", "code", "102", "name", charCodes("Night Harbor")));
        assertEquals("Night Harbor is back", title(shown(1)));
        assertEquals("New on the app", String.valueOf(shown(1).extras.getCharSequence(Notification.EXTRA_TEXT)));

        Intent tap = tapped(shown(1));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        openFromPush(tap);
        waitFor("the movie page", () -> page() instanceof MovieProfileFragment);
        waitForText("Night Harbor [FA]");
    }

    @Test
    public void pushesAlreadySeenSwitchedOffOrAboutMoviesAndPersonsOutsideTheUsersListsAreDropped() throws Exception {
        // The seeded password is swapped for a known encrypted one just for the silent login and
        // restored in finally, so the shared seed data is back even if the wait fails.
        JSONObject demo = server.data().getJSONObject("users").getJSONObject("demo");
        String seedPassword = demo.getString("password");
        try {
            // demo's watchlist holds 101 and 103, the favourite persons 201 and 204
            demo.put("password", AppUtils.encryptPbe("secret1234"));
            new PreferenceStore(RuntimeEnvironment.getApplication()).setCredentials("demo", AppUtils.encryptPbe("secret1234"));
            startApp();
            waitFor("the silent login", () -> "demo".equals(ApplicationContext.username));
        } finally {
            demo.put("password", seedPassword);
        }
        activity.findViewById(R.id.setting_icon).performClick();
        idle();
        assertTrue(page() instanceof SettingsFragment);
        // Each click toggles a preference. The results below show new-video pushes end up off,
        // while showtime and person-news pushes are on but limited to the user's watchlist and
        // favourite persons.
        page().getView().findViewById(R.id.pref_notif_new_videos).performClick();
        page().getView().findViewById(R.id.pref_notif_shows_time).performClick();
        page().getView().findViewById(R.id.pref_notif_news_persons).performClick();

        deliver(message(20, "New trailers", "prefType", "prefNotifNewVideos"));
        deliver(message(21, "Night Harbor showtimes", "prefType", "prefNotifShowsTime", "code", "102"));
        deliver(message(22, "The Long Road showtimes", "prefType", "prefNotifShowsTime", "code", "101"));
        deliver(message(23, "Daniel Hale news", "prefType", "prefNotifNewsPersons", "code", "202"));
        deliver(message(24, "Omid Nasser news", "prefType", "prefNotifNewsPersons", "code", "204"));
        assertNull(shown(20));
        assertNull(shown(21));
        assertEquals("The Long Road showtimes", title(shown(22)));
        assertNull(shown(23));
        assertEquals("Omid Nasser news", title(shown(24)));

        // After cancelAll the manager holds nothing, yet redelivering id 22 still posts nothing: a
        // push already seen is dropped.
        manager().cancelAll();
        deliver(message(22, "The Long Road showtimes", "prefType", "prefNotifShowsTime", "code", "101"));
        assertNull(shown(22));
    }

    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    public void aPushAboutTheLastWatchlistMovieTakenOffIsDropped() throws Exception {
        // The new user's list "1" holds only 103. The ribbon tap takes it off, and waiting for the
        // success toast makes sure that change is done before the push arrives.
        addUser("push_left").getJSONObject("lists").put("1", new JSONArray().put("103"));
        startLoggedIn("push_left");
        homeRibbon("Paper Kites [FA]").performClick();
        waitForToast(activity.getString(R.string.successful));
        activity.findViewById(R.id.setting_icon).performClick();
        idle();
        page().getView().findViewById(R.id.pref_notif_shows_time).performClick();

        deliver(message(25, "Paper Kites showtimes", "prefType", "prefNotifShowsTime", "code", "103"));
        assertNull(shown(25));
    }

    @Test
    public void aPushShowsABigPictureOrItsOwnLayoutAndAnUpdateOnlyWhenItIsNewer() {
        startApp();
        // hasImage with an image URL gives a big-picture notification; dismissable "0" makes it
        // ongoing.
        deliver(message(30, "Poster of the week", "hasImage", "1", "dismissable", "0",
                "imageFull", server.baseUrl() + "/pmdb/rrs/thumbs3/510.jpg"));
        assertNotNull(shown(30).extras.get(Notification.EXTRA_PICTURE));
        assertTrue((shown(30).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        deliver(message(31, "Festival night", "hasBackground", "1",
                "backgroundImgUrl", server.baseUrl() + "/pmdb/rrs/thumbs3/511.jpg"));
        // hasBackground with an image URL switches to the app's own custom_notification layout.
        assertEquals(R.layout.custom_notification, shown(31).contentView.getLayoutId());

        // the app's versionCode is 1
        deliver(message(32, "A new version", "type", "14", "updatedVersion", "1"));
        // An updatedVersion equal to the app's version is dropped; the next push, one higher, is
        // shown and its tap opens the app store's details page.
        assertNull(shown(32));
        deliver(message(33, "A new version", "type", "14", "updatedVersion", "2"));
        Intent store = tapped(shown(33));
        assertEquals("bazaar://details?id=com.talnovo.pmdb", store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());
    }

    @Test
    public void tappingAPushOpensThePageItsTypeNames() {
        // Each row holds the push type, code, char-coded name and the page class the tap must
        // open; ids run from 41 because of the pre-increment.
        Object[][] pages = {
                {"3", "203", "Mina Karimi", ProfileFragment.class},
                {"4", "401", "", NewsDetailFragment.class},
                {"7", "", "", VideoFragment.class},
                {"11", "", "", TheaterFragment.class},
                {"13", "101", "", ShowtimesFragment.class},
                {"12", "901", "", ShowtimesFragment.class},
                {"10", "101", "The Long Road", CommentListFragment.class}};
        startApp();
        int id = 40;
        for (Object[] page : pages) {
            deliver(message(++id, "Open me", "type", (String) page[0], "code", (String) page[1],
                    "name", charCodes((String) page[2])));
            openFromPush(tapped(shown(id)));
            waitFor("the page of type " + page[0], () -> ((Class<?>) page[3]).isInstance(page()));
        }

        // Type 5 leaves MainActivity and starts ImageViewerActivity, so the check is on the next
        // started activity, not on page().
        deliver(message(50, "Special", "type", "5", "code", "701"));
        openFromPush(tapped(shown(50)));
        idle();
        assertEquals(ImageViewerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushOfALinkTypeOpensTheLinkOrTheStore() {
        startApp();
        // Types 21 to 24 each carry their own key (web URL, store package, channel, account) and
        // each builds its tap intent's data from it.
        deliver(message(60, "Read more", "type", "21", "webUrl", server.baseUrl() + "/festival"));
        deliver(message(61, "Rate us", "type", "22", "bazaar", "com.talnovo.pmdb"));
        deliver(message(62, "Join us", "type", "23", "telegram", "moviehub"));
        deliver(message(63, "Follow us", "type", "24", "instagram", "moviehub"));
        assertEquals(server.baseUrl() + "/festival", tapped(shown(60)).getDataString());
        assertEquals("bazaar://details?id=com.talnovo.pmdb", tapped(shown(61)).getDataString());
        assertEquals("com.farsitel.bazaar", tapped(shown(61)).getPackage());
        assertEquals("http://www.telegram.me/moviehub", tapped(shown(62)).getDataString());
        assertEquals("http://instagram.com/moviehub", tapped(shown(63)).getDataString());
        // a link push may come without a name and a subtitle
        Bundle bare = message(64, "Our site", "type", "21", "webUrl", server.baseUrl() + "/about");
        // With both keys removed, the push still posts a notification whose tap opens the link.
        bare.remove("name");
        bare.remove("subtitle");
        deliver(bare);
        assertEquals(server.baseUrl() + "/about", tapped(shown(64)).getDataString());
    }
}
