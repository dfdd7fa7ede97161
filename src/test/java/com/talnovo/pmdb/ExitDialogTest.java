/*
 * Tests the exit dialog that back on the home page opens, running the app in a Robolectric
 * activity against the test base's fake server. Each test reaches the dialog through
 * openExitDialog, clicks one button and checks the result. Exit finishes the activity and clears
 * the session. Comment starts a store's comment page and records it in PreferenceStore. When no
 * activity resolves that page, a toast shows. The link buttons start view intents while the dialog
 * stays up. All tests run at the 400 by 3000 dp screen size set by the class's Config.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.talnovo.pmdb.fragment.ExitDialog;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w400dp-h3000dp")
public class ExitDialogTest extends AppTest {

    /** Back on the home page asks to exit. */
    private ExitDialog openExitDialog() {
        // Back asks to exit only on the home page and goes back elsewhere. Waiting for
        // HomeFragment with a created view keeps the press from landing on another page or too
        // early.
        waitFor("the home page", () -> page() instanceof HomeFragment && page().getView() != null);
        activity.onBackPressed();
        // idle runs the pending fragment transaction that adds the dialog, so the tag lookup that
        // follows can find it.
        idle();
        return exitDialog();
    }

    private ExitDialog exitDialog() {
        // The dialog is looked up on the activity's fragment manager by its tag. After dismissal
        // this returns null, which the tests use to check that the dialog closed.
        return (ExitDialog) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_EXIT");
    }

    @Test
    public void exitClearsTheSessionAndFinishes() throws Exception {
        // a user with one movie on the watchlist, logged in silently with stored credentials
        JSONObject lists = new JSONObject().put("1", new JSONArray().put("101")).put("2", new JSONArray()).put("3", new JSONArray());
        // The server stores the password through AppUtils.encryptPbe, the same form the
        // preferences get below. List "1" holds movie 101, and lists "2" and "3" are empty.
        server.data().getJSONObject("users").put("exiting_user", new JSONObject().put("password", AppUtils.encryptPbe("secret1234"))
                .put("email", "exiting@example.org").put("lists", lists).put("favs", new JSONArray()).put("history", new JSONArray()));
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        // Stored credentials make startApp log in silently. The wait below keys on the watchlist
        // cache because the login fills it with "101".
        store.setCredentials("exiting_user", AppUtils.encryptPbe("secret1234"));
        startApp();
        waitFor("the silent login", () -> SessionCache.watchlistCodes.contains("101"));

        openExitDialog().getView().findViewById(R.id.exit_btn).performClick();
        // Exit must finish the activity and drop both the logged-in username and the cached
        // watchlist, while the stored credentials checked next remain.
        assertTrue(activity.isFinishing());
        assertNull(ApplicationContext.username);
        assertTrue(SessionCache.watchlistCodes.isEmpty());
        // exiting is not logging out: the next start logs in again
        assertEquals("exiting_user", store.getUsername());
    }

    @Test
    public void commentOpensTheStoresCommentPageAndRemembersIt() {
        // The comment intent is registered as resolvable for the store package.
        // checkActivities(true) makes startActivity throw when nothing resolves an intent. So this
        // test and the next differ only in this registration.
        Intent comment = new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=com.talnovo.pmdb")).setPackage("com.farsitel.bazaar");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.farsitel.bazaar";
        store.activityInfo.name = "com.farsitel.bazaar.Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(comment, store);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        startApp();

        openExitDialog().getView().findViewById(R.id.comment_btn).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // filterEquals compares action, data, type, package, component and categories, but ignores
        // extras.
        assertTrue(comment.filterEquals(started));
        // The store page is started without finishing the activity, the comment is saved as done,
        // and the dialog is dismissed.
        assertTrue(new PreferenceStore(activity).isCommented());
        assertNull(exitDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMissingStoreShowsItsToastAndTheCommentIsStillRemembered() {
        // Nothing is registered for the comment intent here, so with activity checks on it cannot
        // start. The dialog shows the not-found toast, starts nothing, and still records the
        // comment.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        startApp();

        openExitDialog().getView().findViewById(R.id.comment_btn).performClick();
        idle();
        assertEquals(activity.getString(R.string.bazaar_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(new PreferenceStore(activity).isCommented());
        assertNull(exitDialog());
    }

    @Test
    public void telegramAndInstagramFireTheirIntentsAndCancellingKeepsTheAppOpen() {
        startApp();
        ExitDialog dialog = openExitDialog();

        // Activity checks are off in this test, so both link intents are recorded even though no
        // app handles them. The dialog stays showing after both clicks.
        dialog.getView().findViewById(R.id.telegram_btn).performClick();
        Intent telegram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("https://www.telegram.me/examplechannel", telegram.getDataString());
        dialog.getView().findViewById(R.id.instagram_btn).performClick();
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals("https://www.instagram.com/examplechannel", instagram.getDataString());
        assertTrue(dialog.getDialog().isShowing());

        // back on the dialog cancels it
        dialog.getDialog().onBackPressed();
        // idle lets the cancel's dismissal go through before the tag lookup and the page check.
        idle();
        assertNull(exitDialog());
        assertFalse(activity.isFinishing());
        assertTrue(page() instanceof HomeFragment);
    }
}
