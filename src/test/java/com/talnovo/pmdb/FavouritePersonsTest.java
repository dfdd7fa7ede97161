/*
 * Tests the favourite persons feature end to end against the fake server. It covers the heart on a
 * person profile, the drawer entry with its count, the list page opened from the drawer, adding a
 * person from search, and the edit page's reorder and delete. start seeds a server user with
 * comma-separated favourite codes and stored credentials so startApp logs in silently. serverFavs
 * reads back what the server holds. Each change is then checked on the server, in SessionCache, in
 * PreferenceStore and on screen. The list page is opened by posting the drawer entry's
 * KeyValueEvent on the EventBus rather than by tapping the drawer.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.talnovo.pmdb.adapter.FavPersonAdapter;
import com.talnovo.pmdb.event.KeyValueEvent;
import com.talnovo.pmdb.expandable.drawermenu.ExpandableDataSource;
import com.talnovo.pmdb.fragment.EditListFragment2;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.SearchFragment;
import com.talnovo.pmdb.fragment.YourListFragment;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FavouritePersonsTest extends AppTest {

    /** A user on the server with the given favourite persons, logged in silently at start (or logged out for null). */
    private void start(String username, String favs) throws JSONException {
        // For a null username the app starts logged out and favs is never read, so start(null,
        // null) is valid.
        if (username != null) {
            JSONObject lists = new JSONObject().put("1", new JSONArray()).put("2", new JSONArray()).put("3", new JSONArray());
            server.data().getJSONObject("users").put(username, new JSONObject().put("password", AppUtils.encryptPbe("secret1234"))
                    .put("email", username + "@example.org").put("lists", lists).put("history", new JSONArray())
                    .put("favs", new JSONArray(favs.isEmpty() ? new ArrayList<String>() : Arrays.asList(favs.split(",")))));
            new PreferenceStore(RuntimeEnvironment.getApplication()).setCredentials(username, AppUtils.encryptPbe("secret1234"));
        }
        startApp();
        // Only a logged-in start waits; a logged-out start returns right after startApp.
        if (username != null)
            waitFor("the silent login", () -> ApplicationContext.username != null);
    }

    private List<String> serverFavs(String username) throws JSONException {
        // Reads the live server data, so each call reflects every change made so far. The order is
        // the server's, which the tests compare exactly.
        JSONArray favs = server.data().getJSONObject("users").getJSONObject(username).getJSONArray("favs");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < favs.length(); i++)
            out.add(favs.getString(i));
        return out;
    }

    private String drawerTitle() {
        ExpandableDataSource menu = activity.getMenuDataProvider();
        // Only group 0 of the drawer menu is searched for the entry coded "m17_favPersons". If it
        // is missing, the AssertionError also fails openFavourites.
        for (int i = 0; i < menu.getChildCount(0); i++)
            if (menu.getChild(0, i).getCode().equals("m17_favPersons"))
                return menu.getChild(0, i).getTitle();
        throw new AssertionError("no favourite persons entry in the drawer");
    }

    private void openFavourites() {
        // Posts the entry's code with its current title, as a drawer tap would. The title carries
        // the count, such as "(2)".
        EventBus.getDefault().post(new KeyValueEvent("m17_favPersons", drawerTitle()));
        idle();
    }

    private RecyclerView list() {
        return (RecyclerView) page().getView().findViewById(R.id.recycler_view);
    }

    /** The texts of the list page's person rows (name, then jobs), in order. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        // Children without item_title, such as the header at position 0, are skipped. For
        // favourites 201 and 204 this yields four texts: name, jobs, name, jobs.
        for (int i = 0; i < list().getChildCount(); i++)
            if (list().getChildAt(i).findViewById(R.id.item_title) != null)
                out.addAll(texts(list().getChildAt(i)));
        return out;
    }

    /** The heart on the person profile opened from the search. */
    private ImageView heart() {
        // Each call waits again and looks the heart up afresh rather than keeping one reference
        // across toggles.
        waitFor("the person profile", () -> page() instanceof ProfileFragment && page().getView() != null
                && page().getView().findViewById(R.id.person_love) != null);
        return (ImageView) page().getView().findViewById(R.id.person_love);
    }

    @Test
    public void theHeartOnAPersonProfileFollowsAndUnfollows() throws Exception {
        start("fav_heart", "");
        activity.findViewById(R.id.search_icon).performClick();
        idle();
        searchAndTap("sara", "Sara Rahimi [FA]");
        // imageOf gives the drawable resource shown. The gray border means the person is not a
        // favourite.
        assertEquals(R.drawable.favorite_border_gray, imageOf(heart()));

        // One tap adds code 201 on the server, in the session cache and in the stored favourites.
        // It also turns the heart red and raises the drawer count to 1.
        heart().performClick();
        waitForToast(activity.getString(R.string.successful));
        assertEquals(Arrays.asList("201"), serverFavs("fav_heart"));
        assertTrue(SessionCache.favoritePersonCodes.contains("201"));
        assertEquals(Arrays.asList("201"), new PreferenceStore(activity).getFavorites());
        assertEquals(R.drawable.favorite_red, imageOf(heart()));
        assertTrue(drawerTitle().contains("(1)"));

        // The toast is reset so the next wait sees a new success toast and not the one from the
        // first tap.
        ShadowToast.reset();
        heart().performClick();
        waitForToast(activity.getString(R.string.successful));
        assertEquals(new ArrayList<String>(), serverFavs("fav_heart"));
        assertFalse(SessionCache.favoritePersonCodes.contains("201"));
        assertEquals(R.drawable.favorite_border_gray, imageOf(heart()));
    }

    @Test
    public void theHeartAsksALoggedOutUserToLogIn() throws Exception {
        start(null, null);
        activity.findViewById(R.id.search_icon).performClick();
        idle();
        searchAndTap("sara", "Sara Rahimi [FA]");
        // With nobody logged in, the tap opens the go-to-login dialog, found by its tag on the
        // activity.
        heart().performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_GOTO_LOGIN") != null);
    }

    @Test
    public void theDrawerListsTheFavouritesAndTheHeaderAddsOneFromSearch() throws Exception {
        // Server favourites 201 and 204 give the drawer count "(2)" before the list is even
        // opened.
        start("fav_view", "201,204");
        assertTrue(drawerTitle().contains("(2)"));
        openFavourites();
        waitForList(2);
        // The first child is the header, whose first text is the list type's title.
        assertEquals(activity.getString(R.string.list_type_fav_person), texts(list().getChildAt(0)).get(0));
        assertEquals(Arrays.asList("Sara Rahimi [FA]", "Actress", "Omid Nasser [FA]", "Director, Producer"), rows());

        // The header's add control opens search. The picked person, 202, is put first on the
        // server, which gives 202, 201, 204 and a count of 3.
        list().getChildAt(0).findViewById(R.id.add_to_list_layout).performClick();
        idle();
        assertTrue(page() instanceof SearchFragment);
        searchAndTap("daniel", "Daniel Hale [FA]");
        waitForToast(activity.getString(R.string.successful));
        assertEquals(Arrays.asList("202", "201", "204"), serverFavs("fav_view"));
        assertTrue(drawerTitle().contains("(3)"));

        // Back returns to the list, which loads again with three rows and the newest person on
        // top.
        activity.onBackPressed();
        idle();
        waitForList(3);
        assertEquals("Daniel Hale [FA]", rows().get(0));
    }

    @Test
    public void editingReordersAndDeletesAndTheListShowsTheNewOrder() throws Exception {
        start("fav_edit", "201,202,204");
        openFavourites();
        waitForList(3);
        list().getChildAt(0).findViewById(R.id.edit_icon).performClick();
        idle();
        assertTrue(page() instanceof EditListFragment2);
        View done = activity.findViewById(R.id.action_btn);
        assertEquals(View.VISIBLE, done.getVisibility());

        // a drag of the first row below the second (the drag manager ends a drag with onMoveItem),
        // then the delete icon of the moved row, which the move did not bind again
        WrapperAdapterUtils.findWrappedAdapter(list().getAdapter(), FavPersonAdapter.class).onMoveItem(0, 1);
        idle();
        list().getLayoutManager().findViewByPosition(1).findViewById(R.id.delete_icon).performClick();
        idle();
        // Done saves the edit and returns to YourListFragment, then hides itself; the drawer count
        // drops to 2.
        done.performClick();
        waitFor("the list again", () -> page() instanceof YourListFragment);
        waitForList(2);
        assertEquals(Arrays.asList("Daniel Hale [FA]", "Actor", "Omid Nasser [FA]", "Director, Producer"), rows());
        assertEquals(Arrays.asList("202", "204"), serverFavs("fav_edit"));
        assertEquals(View.GONE, done.getVisibility());
        assertTrue(drawerTitle().contains("(2)"));
    }

    @Test
    public void aFailedFavouritesRequestEndsTheSpinnerAndAsksToTryAgain() throws Exception {
        start("fav_down", "");
        // The server goes down after the login, so only the favourites request fails;
        // waitForFailedLoad then checks the YourListFragment page.
        serverDown();
        openFavourites();
        waitForFailedLoad(YourListFragment.class, this::page);
    }
}
