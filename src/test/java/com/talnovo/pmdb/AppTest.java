/*
 * Base class for the app tests. One server runs per test class, and its address is set as a system
 * property that PhotoLoader reads. startApp builds MainActivity; waitFor and idle advance the
 * paused main looper so that answers posted by Volley and Picasso threads are delivered. The
 * remaining helpers find views by shown text, click them and read ribbons and pages. After each
 * test, resetSingletons closes the activity, stops the request queue, nulls the cached singletons,
 * clears the session and user state, points the app back at the server and restores ratings
 * changed by unrate.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.event.KeyValueEvent;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.YourListFragment;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the stand-in server for a test class and points the app at it through PhotoLoader's setting
 * (before the Application starts, so Picasso follows it too); starts MainActivity as the app starts;
 * waits for Volley and Picasso on the paused main looper; resets the singletons a test leaves behind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The server is static and shared by every test in a class, so a test that changes its data
     * must undo the change itself or use names no other test uses.
     */
    protected static StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** The site ratings that unrate took away, put back after each test. */
    private final Map<JSONObject, String> ratings = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(PhotoLoader.SERVER_SETTING, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(PhotoLoader.SERVER_SETTING);
    }

    @After
    public void resetSingletons() throws Exception {
        if (controller != null)
            controller.close(); // stops the banner timers, whose pages would else turn in a later test
        // The queue is stopped before the singleton is dropped, so that its threads cannot deliver
        // answers into the next test.
        PhotoLoader loader = (PhotoLoader) staticField(PhotoLoader.class, "instance").get(null);
        if (loader != null)
            loader.getRequestQueue().stop();
        // The private static singletons are nulled by reflection, so the next getInstance,
        // getDefault or Picasso call builds a fresh one with the current server setting and no old
        // subscribers.
        staticField(PhotoLoader.class, "instance").set(null, null);
        staticField(EventBus.class, "defaultInstance").set(null, null);
        staticField(Picasso.class, "singleton").set(null, null);
        ApplicationContext.username = null;
        ApplicationContext.searchKeyboardOpen = false;
        ApplicationContext.themeMode = 0;
        SessionCache.clearAll();
        // This undoes a serverDown from the test, so the next test starts with a reachable server.
        serverUp();
        for (Map.Entry<JSONObject, String> rating : ratings.entrySet())
            rating.getKey().put("iRating", rating.getValue());
    }

    /** Points the app at a closed loopback port, so that each request from now on fails as with no network. */
    protected static void serverDown() {
        System.setProperty(PhotoLoader.SERVER_SETTING, "http://127.0.0.1:1");
    }

    /** Gives the stand-in server's movie a site rating that is no number, as a movie not yet rated has; put back after the test. */
    protected void unrate(String code) throws JSONException {
        JSONObject movie = server.data().getJSONObject("movies").getJSONObject(code);
        // putIfAbsent keeps the first original value, so unrating the same movie twice in one test
        // still restores its real rating.
        ratings.putIfAbsent(movie, movie.getString("iRating"));
        movie.put("iRating", "");
    }

    /** Points the app at the stand-in server again. */
    protected static void serverUp() {
        System.setProperty(PhotoLoader.SERVER_SETTING, server.baseUrl());
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        // setAccessible is needed because the singleton fields are private.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected MainActivity startApp() {
        // setup() runs create, start, resume and visible, so the activity is in the foreground
        // when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Waits until the home page shows its rows. */
    protected void waitForHome() {
        // The check waits for more than one item instead of just a non-null adapter, so it passes
        // only once the server's rows have arrived.
        waitFor("the home page", () -> page() instanceof HomeFragment && page().getView() != null
                && adapterOf(page().getView(), R.id.recycler) != null
                && adapterOf(page().getView(), R.id.recycler).getItemCount() > 1);
    }

    /** Puts a user with empty lists into the server as register would, with the password the app sends for "secret1234". */
    protected static JSONObject addUser(String name) throws JSONException {
        // A user record needs all three list types "1", "2" and "3" plus favs and history, each
        // starting empty.
        JSONObject lists = new JSONObject().put("1", new JSONArray()).put("2", new JSONArray()).put("3", new JSONArray());
        JSONObject user = new JSONObject().put("password", AppUtils.encryptPbe("secret1234")).put("email", name + "@example.org")
                .put("lists", lists).put("favs", new JSONArray()).put("history", new JSONArray());
        server.data().getJSONObject("users").put(name, user);
        return user;
    }

    /** Stores the user's credentials as a login does, starts the app and waits for its silent login. */
    protected void startLoggedIn(String name) {
        // The credentials are stored before startApp, so the app finds them when it starts and
        // logs in silently.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setCredentials(name, AppUtils.encryptPbe("secret1234"));
        startApp();
        waitFor("the silent login", () -> name.equals(ApplicationContext.username));
    }

    /** Posts what the drawer row of the entry posts. */
    protected void openDrawerEntry(String code, String label) {
        EventBus.getDefault().post(new KeyValueEvent(code, label));
        idle();
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 15 s of real time. Each round runs 50 ms of looper time and then sleeps
        // 10 ms of real time, so background threads can post their results; a condition that never
        // holds fails after about 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void idle() {
        // This runs only work already due within 100 ms of looper time and waits for nothing from
        // background threads; use waitFor when a network answer is needed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected Fragment page() {
        return FragmentHelper.findContainerFragment(activity);
    }

    /** The texts of every shown TextView under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible view is skipped together with all its children, so text in hidden layouts
        // never counts as shown.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    protected static boolean shows(View view, String text) {
        // Matching is by substring, so "demo" also matches a longer label that contains it.
        for (String t : texts(view))
            if (t.contains(text))
                return true;
        return false;
    }

    /** Waits until the page's view shows the text. */
    /** Waits until the shown fragment is of the type with its spinner hidden, then for the try-again message. */
    protected void waitForFailedLoad(Class<?> type, Supplier<Fragment> shown) {
        // The spinner check goes first because the message is shown only after the load has
        // failed.
        waitFor("the spinner hidden", () -> type.isInstance(shown.get()) && shown.get().getView() != null
                && shown.get().getView().findViewById(R.id.loadingIndicatorView).getVisibility() == View.GONE);
        waitForTryAgainMessage();
    }

    /** Waits for the red "Please try again" message of a failed request, then lets it go. */
    protected void waitForTryAgainMessage() {
        waitFor("a try-again message", () -> shows(activity.getWindow().getDecorView(), "Please try again"));
        // Five seconds of looper time let the message go away before a later check, so it cannot
        // satisfy that check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    protected void waitForText(final String text) {
        waitFor("\"" + text + "\"", () -> page() != null && page().getView() != null && shows(page().getView(), text));
    }

    /** Clicks the first view under root whose text contains the given text, or whose descendant does. */
    protected static void clickText(View root, String text) {
        View found = find(root, shown -> shown.contains(text));
        if (found == null)
            fail("no view shows \"" + text + "\"");
        // Taps go up from the label to its nearest clickable ancestor, for example from a text
        // inside a clickable drawer row to the row itself.
        while (found != null && !found.isClickable() && found.getParent() instanceof View)
            found = (View) found.getParent();
        found.performClick();
    }

    /** The first shown TextView under the view whose text matches. */
    protected static View find(View view, Predicate<String> matches) {
        // Views that are not visible are pruned together with their subtrees, as in collect.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && matches.test(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), matches);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static RecyclerView.Adapter adapterOf(View root, int id) {
        return ((RecyclerView) root.findViewById(id)).getAdapter();
    }

    /** Waits until the account list page (YourListFragment) shows its header and the given number of rows. */
    protected void waitForList(int rows) {
        // The count is one more than the rows because of the header. The child count checks that
        // the rows are laid out, not just known to the adapter.
        waitFor(rows + " rows", () -> page() instanceof YourListFragment && page().getView() != null
                && adapterOf(page().getView(), R.id.recycler_view).getItemCount() == rows + 1
                && ((RecyclerView) page().getView().findViewById(R.id.recycler_view)).getChildCount() == rows + 1);
    }

    protected void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not count
        // once a newer one has appeared.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Searches from the header's search box and taps the result that shows the text. */
    protected void searchAndTap(String query, String text) {
        EditText box = (EditText) activity.findViewById(R.id.search_box);
        box.setText(query);
        // Calling onEditorAction with the search action runs the box's action listener as the
        // keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(text);
        clickText(page().getView(), text);
        idle();
    }

    /** The ribbon of the home page's movie tile that shows the title. */
    protected ImageView homeRibbon(String title) {
        waitFor("home rows", () -> page() instanceof HomeFragment && page().getView() != null && shows(page().getView(), title));
        // Here the match is exact, unlike the substring match in shows, so a title contained in
        // another title picks the right tile.
        View tile = find(page().getView(), title::equals);
        // The search climbs from the title until an ancestor contains a ribbon, which is the tile
        // holding that title.
        while (tile.findViewById(R.id.item_ribbon) == null)
            tile = (View) tile.getParent();
        return (ImageView) tile.findViewById(R.id.item_ribbon);
    }

    /** The page a pager shows. */
    protected static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the child whose left edge equals the pager's scroll. For example,
            // with 400 px pages and item 2 shown, scrollX is 800 and the page at left 800 is
            // returned.
            if (page.getLeft() == pager.getScrollX())
                return page;
        }
        return null;
    }

    protected static int imageOf(ImageView view) {
        // This gives the resource id the drawable was built from, which tests compare with
        // R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
