/*
 * Drives login, register, password recovery and logout through the real screens against the test
 * server and checks what the app stores and shows. Each test starts MainActivity through AppTest.
 * openLoginScreen opens the drawer, taps its account entry and builds AuthenticateActivity from
 * the started intent while MainActivity is stopped behind it. returnToMain waits for that activity
 * to finish and brings MainActivity back. Server data changed by a test is either restored in
 * finally or added under a new user name, so later tests in the class see the same users.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talnovo.pmdb.activity.AuthenticateActivity;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.fragment.GotoLoginDialog;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A very tall screen lets the drawer and the lists lay out all their rows at once, so text lookups
 * find rows a normal height would leave off-screen.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class AccountTest extends AppTest {
    /**
     * This is the label of the drawer's logout entry. Its presence marks the logged-in drawer,
     * matched as a substring by shows and clickText.
     */
    private static final String LOGOUT = "خروج از حساب کاربری";
    /**
     * Set by openLoginScreen, and read by authView, authShows and returnToMain afterwards.
     */
    private ActivityController<AuthenticateActivity> auth;

    private View drawer() {
        return activity.findViewById(R.id.drawer_container);
    }

    /** The drawer's logged-out account entry starts AuthenticateActivity; the main activity steps back behind it. */
    private View openLoginScreen() {
        activity.findViewById(R.id.menu_icon).performClick();
        // Robolectric never draws, so the drawer's slide (run from computeScroll) is finished here at once
        activity.getDrawerLayout().openDrawer(Gravity.START, false);
        idle();
        clickText(drawer(), activity.getString(R.string.login_register));
        idle();
        // The drawer entry only requests the start; Robolectric records the intent and does not
        // launch the activity, so the test builds it by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticateActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is paused and stopped as it would be when another activity covers it, so
        // that returnToMain can later restart it in a valid lifecycle order.
        controller.pause().stop();
        // Building from the recorded intent passes along whatever extras the drawer entry put in
        // it.
        auth = Robolectric.buildActivity(AuthenticateActivity.class, next).setup();
        idle();
        return authView();
    }

    private View authView() {
        return auth.get().findViewById(R.id.authenticate_container);
    }

    private void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The login screen closed itself: it goes away and the main activity comes back to the front. */
    private void returnToMain() {
        // The screen finishes itself only after the server's answer arrives on the main looper, so
        // this has to poll rather than check once.
        waitFor("the login screen to close", () -> auth.get().isFinishing());
        auth.pause().stop().destroy();
        // restart then resume replays the callbacks MainActivity gets when the covering activity
        // goes away, which is when it can rebuild its drawer for the new user.
        controller.restart().resume();
        idle();
    }

    /** Logs in through the drawer's account entry and the login form. */
    private void logIn(String name, String password) {
        View form = openLoginScreen();
        type(form, R.id.username, name);
        type(form, R.id.password, password);
        form.findViewById(R.id.login_btn).performClick();
        returnToMain();
    }

    /** The ribbon of the home banner's page about the movie. */
    private ImageView bannerRibbon(String movieCode) {
        return (ImageView) page().getView().findViewById(R.id.pager).findViewWithTag(movieCode);
    }

    private boolean authShows(String text) {
        return shows(auth.get().getWindow().getDecorView(), text);
    }

    @Test
    public void logInFromTheDrawerStoresTheUserAndShowsTheAccountEntriesWithTheirCounts() throws Exception {
        // The server holds passwords in the form the app sends, so the demo user's password is
        // replaced by the encrypted "secret1234" and restored in finally, because the server and
        // its data are shared by every test in the class.
        JSONObject demo = server.data().getJSONObject("users").getJSONObject("demo");
        String stored = demo.getString("password");
        demo.put("password", AppUtils.encryptPbe("secret1234"));
        try {
            startApp();
            waitForHome();
            // The ribbons are checked before login, which proves the later present state comes
            // from the login answer and not from the start.
            assertEquals(R.drawable.watchribbon_absent, imageOf(homeRibbon("Paper Kites [FA]")));
            assertEquals(R.drawable.watchribbon_absent, imageOf(bannerRibbon("101")));
            // The name has surrounding spaces and a capital letter; the assertions below expect
            // "demo", so the app must trim and lower-case it before use.
            logIn(" Demo ", "secret1234");

            assertEquals("demo", ApplicationContext.username);
            PreferenceStore store = new PreferenceStore(activity);
            assertEquals("demo", store.getUsername());
            assertEquals(AppUtils.encryptPbe("secret1234"), store.getPassword());
            // The stored watchlist and favorites are the codes from the demo user's data on the
            // server, joined in the order the store returns them.
            assertEquals("101,103", String.join(",", store.getWatchlist()));
            assertEquals("201,204", String.join(",", store.getFavorites()));
            assertTrue(SessionCache.watchlistCodes.contains("103"));
            // the rebuilt drawer: the user's name and the account entries with the counts the answer gave
            waitFor("the account entries", () -> shows(drawer(), LOGOUT));
            assertTrue(shows(drawer(), "demo"));
            assertTrue(shows(drawer(), "نشان شده های شما (2)"));
            assertTrue(shows(drawer(), "هنرمندان مورد علاقه شما (2)"));
            assertTrue(shows(drawer(), "نمره های شما (1)"));
            assertTrue(shows(drawer(), "فیلم هایی که این هفته می بینم (1)"));
            assertTrue(shows(drawer(), "فیلم هایی که دارم (1)"));
            assertFalse(shows(drawer(), activity.getString(R.string.login_register)));
            // the page underneath shows the user's watchlist
            assertEquals(R.drawable.watchribbon_present, imageOf(homeRibbon("Paper Kites [FA]")));
            // so does the banner's page about The Long Road (video 301), still the shown one (the last page)
            assertEquals(2, ((ViewPager) page().getView().findViewById(R.id.pager)).getCurrentItem());
            assertEquals(R.drawable.watchribbon_present, imageOf(bannerRibbon("101")));
        } finally {
            demo.put("password", stored);
        }
    }

    @Test
    public void aLoginGuardedActionOffersTheLoginScreen() {
        startApp();
        waitForHome();
        drawer().findViewById(R.id.history_icon).performClick();
        idle();
        // The guarded drawer action shows a GotoLoginDialog under this tag instead of opening
        // history for a logged-out user.
        GotoLoginDialog dialog = (GotoLoginDialog) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_GOTO_LOGIN");
        assertTrue(shows(dialog.getView(), activity.getString(R.string.goto_login_dialog_for_history)));
        dialog.getView().findViewById(R.id.goto_login_btn).performClick();
        assertEquals(AuthenticateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        idle();
        // After the tap starts the login screen, the dialog has to dismiss itself, so the tag no
        // longer finds a fragment once the looper has run.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_GOTO_LOGIN"));
    }

    @Test
    public void registerLogsInAtOnce() throws Exception {
        startApp();
        waitForHome();
        openLoginScreen().findViewById(R.id.goto_register_btn).performClick();
        idle();
        // The mixed-case name is expected back as "new_reader" both on the server and in the app,
        // so registration lower-cases it.
        type(authView(), R.id.username, "New_Reader");
        type(authView(), R.id.password, "longpassword");
        type(authView(), R.id.email, "reader@example.org");
        authView().findViewById(R.id.register_btn).performClick();
        returnToMain();

        JSONObject user = server.data().getJSONObject("users").getJSONObject("new_reader");
        assertEquals(AppUtils.encryptPbe("longpassword"), user.getString("password"));
        assertEquals("reader@example.org", user.getString("email"));
        assertEquals("new_reader", ApplicationContext.username);
        assertEquals("new_reader", new PreferenceStore(activity).getUsername());
        waitFor("the account entries", () -> shows(drawer(), LOGOUT));
        // A new user starts with empty lists, so the drawer shows a count of 0 for them.
        assertTrue(shows(drawer(), "نشان شده های شما (0)"));
    }

    @Test
    public void registerChecksEachInputLocallyAndReportsATakenNameOrEmail() throws Exception {
        startApp();
        waitForHome();
        openLoginScreen().findViewById(R.id.goto_register_btn).performClick();
        idle();
        // The user count is taken first; the check at the end proves that none of the refused
        // attempts created an account.
        int users = server.data().getJSONObject("users").length();
        // Each row gives the username, password, email and the string resource name of the
        // expected message. The last two pass every local check and are refused because demo's
        // name and email are already on the server.
        String[][] cases = {
                {"", "longpassword", "x@example.org", "error_required_username"},
                {"reg_checks", "", "x@example.org", "error_required_password"},
                {"reg_checks", "longpassword", "", "error_required_email"},
                {"ab", "longpassword", "x@example.org", "error_username_min_length"},
                {"reg-checks", "longpassword", "x@example.org", "error_username_allowed_chars"},
                {"reg_checks", "short", "x@example.org", "error_password_min_length"},
                {"reg_checks", "longpassword", "not-an-email", "error_email_not_correct"},
                {"demo", "longpassword", "x@example.org", "error_already_registered_username"},
                {"reg_checks", "longpassword", "demo@example.org", "error_already_registered_email"}};
        for (String[] c : cases) {
            type(authView(), R.id.username, c[0]);
            type(authView(), R.id.password, c[1]);
            type(authView(), R.id.email, c[2]);
            authView().findViewById(R.id.register_btn).performClick();
            // The resource name from the case is turned into its id and then into the displayed
            // text.
            String message = activity.getString(activity.getResources().getIdentifier(c[3], "string", activity.getPackageName()));
            waitFor(message, () -> authShows(message));
        }
        assertEquals(users, server.data().getJSONObject("users").length());
        // The screen must stay open and nobody may be logged in after every attempt was refused.
        assertFalse(auth.get().isFinishing());
        assertNull(ApplicationContext.username);
    }

    @Test
    public void recoverAPasswordTellsARegisteredEmailFromAnUnknownOne() {
        startApp();
        waitForHome();
        openLoginScreen().findViewById(R.id.goto_forget_password_btn).performClick();
        idle();
        // The first case fails the local email format check, the second is demo's registered email
        // and the third is an unknown one.
        String[][] cases = {
                {"not-an-email", "error_email_not_correct"},
                {"demo@example.org", "ok_recovery_info_sent"},
                {"nobody@example.org", "error_not_registered_email"}};
        for (String[] c : cases) {
            type(authView(), R.id.email, c[0]);
            authView().findViewById(R.id.recover_password_btn).performClick();
            String message = activity.getString(activity.getResources().getIdentifier(c[1], "string", activity.getPackageName()));
            waitFor(message, () -> authShows(message));
        }
    }

    @Test
    public void aFailedRecoveryOrRegisterEndsTheLoadingAndAsksToTryAgain() {
        startApp();
        waitForHome();
        openLoginScreen().findViewById(R.id.goto_forget_password_btn).performClick();
        idle();
        // The server goes down only after the recovery screen is open, so only the requests made
        // from here on fail.
        serverDown();
        type(authView(), R.id.email, "demo@example.org");
        authView().findViewById(R.id.recover_password_btn).performClick();
        waitForTryAgain();

        // Five seconds of looper time let the first message go away, so the second waitForTryAgain
        // cannot pass on the old one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The screen switches back to login and then to register, so the same failure is checked
        // on the register request as well.
        authView().findViewById(R.id.goto_login_btn).performClick();
        idle();
        authView().findViewById(R.id.goto_register_btn).performClick();
        idle();
        type(authView(), R.id.username, "reg_down");
        type(authView(), R.id.password, "longpassword");
        type(authView(), R.id.email, "down@example.org");
        authView().findViewById(R.id.register_btn).performClick();
        waitForTryAgain();
    }

    private void waitForTryAgain() {
        // The loading layout must be visible right after the tap, which shows the request started
        // before the test waits for it to end.
        View loading = auth.get().findViewById(R.id.authenticate_loading_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor("the loading to end", () -> loading.getVisibility() == View.GONE);
        assertTrue(authShows("Please try again"));
    }

    @Test
    public void logOutFromTheDrawerClearsTheUserAndShowsTheLoggedOutEntry() throws Exception {
        addUser("leaving_user");
        startApp();
        waitForHome();
        logIn("leaving_user", "secret1234");
        waitFor("the account entries", () -> shows(drawer(), LOGOUT));

        clickText(drawer(), LOGOUT);
        idle();
        assertNull(ApplicationContext.username);
        assertNull(new PreferenceStore(activity).getUsername());
        assertNull(new PreferenceStore(activity).getPassword());
        // Logout finishes MainActivity and starts a fresh one; the test builds that one from the
        // recorded intent.
        assertTrue(activity.isFinishing());
        // the activity starts itself again, logged out
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, again).setup();
        // activity is replaced so that page(), drawer() and resetSingletons work on the new
        // instance and not the finished one.
        activity = controller.get();
        waitForHome();
        // The drawer is opened without animation because Robolectric never draws, so a sliding
        // drawer would never finish.
        activity.getDrawerLayout().openDrawer(Gravity.START, false);
        idle();
        assertTrue(shows(drawer(), activity.getString(R.string.login_register)));
        assertFalse(shows(drawer(), LOGOUT));
    }

    @Test
    public void aLaterStartLogsInSilentlyWithTheStoredCredentials() throws Exception {
        addUser("returning_user");
        startLoggedIn("returning_user");
        activity.getDrawerLayout().openDrawer(Gravity.START, false);
        waitFor("the account entries", () -> shows(drawer(), LOGOUT));
        assertTrue(shows(drawer(), "returning_user"));
    }

    @Test
    public void aRefusedLoginShowsItsMessageAndASilentOneClearsTheCredentials() throws Exception {
        addUser("refused_user");
        // Credentials with the wrong password are stored before start, so the app's silent login
        // is refused and the stored credentials must be cleared without any user action.
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        store.setCredentials("refused_user", AppUtils.encryptPbe("an old password"));
        startApp();
        waitFor("the stored credentials to go", () -> store.getUsername() == null);
        assertNull(store.getPassword());
        assertNull(ApplicationContext.username);

        View form = openLoginScreen();
        type(form, R.id.username, "refused_user");
        type(form, R.id.password, "wrong password");
        form.findViewById(R.id.login_btn).performClick();
        String message = activity.getString(R.string.error_username_or_password_wrong);
        waitFor(message, () -> authShows(message));
        // A refused login made from the form keeps the screen open so the user can try again.
        assertFalse(auth.get().isFinishing());
        assertNull(ApplicationContext.username);
        assertNull(store.getUsername());
    }

    @Test
    public void aLoginWithNoAnswerStopsLoadingAndAsksToTryAgain() {
        startApp();
        waitForHome();
        View form = openLoginScreen();
        type(form, R.id.username, "demo");
        type(form, R.id.password, "secret1234");
        // The server goes down after the form is filled, so only the login request itself fails.
        serverDown();
        form.findViewById(R.id.login_btn).performClick();
        String message = activity.getString(R.string.error_please_try_again);
        waitFor(message, () -> authShows(message));
        assertEquals(View.GONE, auth.get().findViewById(R.id.authenticate_loading_layout).getVisibility());
        assertFalse(auth.get().isFinishing());
    }
}
