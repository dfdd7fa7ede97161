/*
 * Covers the user lists from the home ribbon, the drawer entries, the list page's add and edit
 * flows, and failed requests. On the server these are the watchlist "1", the check-ins "2" and the
 * own movies "3". Each test creates a server user whose lists are built from comma-separated codes
 * and logs in at start. It then compares what the list page shows with the server's user JSON, and
 * for the watchlist also with SessionCache and PreferenceStore. Drawer entries are read from the
 * activity's menu data and opened by posting their code and title on the EventBus.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talnovo.pmdb.adapter.DraggableMovieAdapter;
import com.talnovo.pmdb.event.KeyValueEvent;
import com.talnovo.pmdb.expandable.drawermenu.ExpandableDataSource;
import com.talnovo.pmdb.fragment.EditListFragment;
import com.talnovo.pmdb.fragment.SearchFragment;
import com.talnovo.pmdb.fragment.YourListFragment;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w400dp-h3000dp")
public class WatchlistTest extends AppTest {

    /** A user on the server with the given watchlist, check-ins and own movies, logged in silently at start. */
    private void startWithLists(String username, String watchlist, String checkIns, String own) throws JSONException {
        // The parameters map in order to the server keys "1", "2" and "3", the same keys the
        // drawer codes m11, m13 and m14 lead to below.
        addUser(username).put("lists", new JSONObject().put("1", codes(watchlist)).put("2", codes(checkIns)).put("3", codes(own)));
        startLoggedIn(username);
    }

    private static JSONArray codes(String csv) {
        // An empty string must give an empty array, because "".split(",") returns one empty code,
        // not none.
        return new JSONArray(csv.isEmpty() ? new ArrayList<String>() : Arrays.asList(csv.split(",")));
    }

    private List<String> serverList(String username, String type) throws JSONException {
        // Read fresh on every call, so it reflects the server after the latest request; a missing
        // user or list throws JSONException.
        JSONArray list = server.data().getJSONObject("users").getJSONObject(username).getJSONObject("lists").getJSONArray(type);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++)
            out.add(list.getString(i));
        return out;
    }

    /** The drawer's account entry with the given code, as the drawer row shows it. */
    private ExpandableDataSource.ChildItem drawerEntry(String code) {
        ExpandableDataSource menu = activity.getMenuDataProvider();
        // Only the children of group 0, the account entries, are searched, and a missing code ends
        // in an AssertionError.
        for (int i = 0; i < menu.getChildCount(0); i++)
            if (menu.getChild(0, i).getCode().equals(code))
                return menu.getChild(0, i);
        throw new AssertionError("no drawer entry " + code);
    }

    private void openAccountEntry(String code) {
        ExpandableDataSource.ChildItem entry = drawerEntry(code);
        // Posts the entry's own code and title, then idles so the list page is shown.
        EventBus.getDefault().post(new KeyValueEvent(entry.getCode(), entry.getTitle()));
        idle();
    }

    private RecyclerView list() {
        return (RecyclerView) page().getView().findViewById(R.id.recycler_view);
    }

    /** The movie rows' titles of the list page, in order. */
    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            // Rows without an item_title, such as the list's header row at position 0, are
            // skipped.
            View title = list().getChildAt(i).findViewById(R.id.item_title);
            if (title != null)
                titles.add(texts(title).get(0).replaceAll(" \\(.*", ""));
        }
        return titles;
    }

    @Test
    public void theRibbonAddsAndRemovesAMovie() throws Exception {
        startWithLists("wl_ribbon", "", "", "");
        ImageView ribbon = homeRibbon("Paper Kites [FA]");
        assertEquals(R.drawable.watchribbon_absent, imageOf(ribbon));

        ribbon.performClick();
        waitForToast(activity.getString(R.string.successful));
        // One tap updates all three places: the server list, SessionCache and PreferenceStore each
        // hold 103.
        assertEquals(Arrays.asList("103"), serverList("wl_ribbon", "1"));
        assertTrue(SessionCache.watchlistCodes.contains("103"));
        assertEquals(Arrays.asList("103"), new PreferenceStore(activity).getWatchlist());
        assertEquals(R.drawable.watchribbon_present, imageOf(homeRibbon("Paper Kites [FA]")));

        // Clears the earlier toast, so the second waitForToast can only pass on the removal's
        // toast.
        ShadowToast.reset();
        homeRibbon("Paper Kites [FA]").performClick();
        waitForToast(activity.getString(R.string.successful));
        assertEquals(new ArrayList<String>(), serverList("wl_ribbon", "1"));
        assertFalse(SessionCache.watchlistCodes.contains("103"));
        assertEquals(R.drawable.watchribbon_absent, imageOf(homeRibbon("Paper Kites [FA]")));
    }

    @Test
    public void theRibbonAsksALoggedOutUserToLogInAndToastsAFailure() throws Exception {
        startApp();
        homeRibbon("Paper Kites [FA]").performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_GOTO_LOGIN") != null);
        // The logged-out activity is destroyed so that startWithLists starts the app afresh with a
        // logged-in user.
        controller.pause().stop().destroy();

        startWithLists("wl_gone", "", "", "");
        JSONObject users = server.data().getJSONObject("users");
        // The user is removed from the server after login, so the ribbon's request fails, an
        // unsuccessful toast shows and the cached watchlist stays unchanged; finally puts the user
        // back.
        JSONObject user = (JSONObject) users.remove("wl_gone");
        try {
            homeRibbon("Paper Kites [FA]").performClick();
            waitForToast(activity.getString(R.string.unsuccessful));
            assertFalse(SessionCache.watchlistCodes.contains("103"));
        } finally {
            users.put("wl_gone", user);
        }
    }

    @Test
    public void theDrawerOpensEachListWithItsCount() throws Exception {
        startWithLists("wl_view", "101,103", "106", "102");
        // Each account entry's title carries its list's length in parentheses.
        assertTrue(drawerEntry("m11_watchlist").getTitle().contains("(2)"));
        assertTrue(drawerEntry("m13_checkIns").getTitle().contains("(1)"));
        assertTrue(drawerEntry("m14_ownMovies").getTitle().contains("(1)"));

        openAccountEntry("m11_watchlist");
        waitForList(2);
        // Child 0 is the header row, whose first text names the list type.
        assertEquals(activity.getString(R.string.list_type_watchlist), texts(list().getChildAt(0)).get(0));
        // Rows follow the server's order, 101 then 103.
        assertEquals(Arrays.asList("The Long Road [FA]", "Paper Kites [FA]"), rowTitles());

        openAccountEntry("m13_checkIns");
        waitForList(1);
        assertEquals(Arrays.asList("Salt and Stars [FA]"), rowTitles());

        openAccountEntry("m14_ownMovies");
        waitForList(1);
        assertEquals(Arrays.asList("Night Harbor [FA]"), rowTitles());
    }

    @Test
    public void aMovieWithoutARatingStaysInTheWatchlist() throws Exception {
        unrate("105");
        startWithLists("wl_unrated", "105,103", "", "");
        openAccountEntry("m11_watchlist");
        waitForList(2);
        // Movie 105 has no rating on the server but keeps its place before 103.
        assertEquals(Arrays.asList("Quiet Frontier [FA]", "Paper Kites [FA]"), rowTitles());
    }

    @Test
    public void theListHeaderAddsTheTappedMovieFromSearch() throws Exception {
        startWithLists("wl_add", "101", "", "");
        openAccountEntry("m11_watchlist");
        waitForList(1);
        // The header's add button opens search, and the movie tapped there is added to this list.
        list().getChildAt(0).findViewById(R.id.add_to_list_layout).performClick();
        idle();
        assertTrue(page() instanceof SearchFragment);

        searchAndTap("kites", "Paper Kites [FA]");
        waitForToast(activity.getString(R.string.successful));
        // The new movie goes first, giving 103 before 101.
        assertEquals(Arrays.asList("103", "101"), serverList("wl_add", "1"));
        assertTrue(drawerEntry("m11_watchlist").getTitle().contains("(2)"));

        activity.onBackPressed();
        idle();
        waitForList(2);
        // Back from search rebuilds the list in the server's new order.
        assertEquals(Arrays.asList("Paper Kites [FA]", "The Long Road [FA]"), rowTitles());
    }

    @Test
    public void addingAMovieAlreadyInTheCheckInsSaysSo() throws Exception {
        startWithLists("wl_again", "", "106", "");
        openAccountEntry("m13_checkIns");
        waitForList(1);
        list().getChildAt(0).findViewById(R.id.add_to_list_layout).performClick();
        idle();
        searchAndTap("salt", "Salt and Stars [FA]");
        waitForToast(activity.getString(R.string.already_added));
        // The server list still holds 106 only once.
        assertEquals(Arrays.asList("106"), serverList("wl_again", "2"));
    }

    @Test
    public void aWatchlistedMovieIsAddedToTheCheckInsAndTheOwnMovies() throws Exception {
        startWithLists("wl_both", "103", "", "");
        for (String[] entry : new String[][] {{"m13_checkIns", "2"}, {"m14_ownMovies", "3"}}) {
            openAccountEntry(entry[0]);
            // An empty list still lays out its header row at child 0, which holds the add button.
            waitForList(0);
            list().getChildAt(0).findViewById(R.id.add_to_list_layout).performClick();
            idle();
            // Cleared before each search so the toast awaited belongs to this round.
            ShadowToast.reset();
            searchAndTap("kites", "Paper Kites [FA]");
            waitForToast(activity.getString(R.string.successful));
            assertEquals(Arrays.asList("103"), serverList("wl_both", entry[1]));
        }
        // Adding to the other two lists leaves the watchlist unchanged.
        assertEquals(Arrays.asList("103"), serverList("wl_both", "1"));
    }

    @Test
    public void editingReordersAndDeletesAndTheListShowsTheNewOrder() throws Exception {
        startWithLists("wl_edit", "101,102,103", "", "");
        openAccountEntry("m11_watchlist");
        waitForList(3);
        list().getChildAt(0).findViewById(R.id.edit_icon).performClick();
        idle();
        assertTrue(page() instanceof EditListFragment);
        View done = activity.findViewById(R.id.action_btn);
        assertEquals(View.VISIBLE, done.getVisibility());

        // a drag of the first row below the second (the drag manager ends a drag with onMoveItem),
        // then the delete icon of the moved row, which the move did not bind again
        WrapperAdapterUtils.findWrappedAdapter(list().getAdapter(), DraggableMovieAdapter.class).onMoveItem(0, 1);
        idle();
        list().getLayoutManager().findViewByPosition(1).findViewById(R.id.delete_icon).performClick();
        idle();
        done.performClick();
        waitFor("the list again", () -> page() instanceof YourListFragment);
        waitForList(2);
        assertEquals(Arrays.asList("Night Harbor [FA]", "Paper Kites [FA]"), rowTitles());
        assertEquals(Arrays.asList("102", "103"), serverList("wl_edit", "1"));
        // The done button is hidden again once the editor is left.
        assertEquals(View.GONE, done.getVisibility());
        assertTrue(drawerEntry("m11_watchlist").getTitle().contains("(2)"));
    }

    /** Opens the watchlist editor of a user whose watchlist holds 101 and 102. */
    private View openEditor(String username) throws Exception {
        startWithLists(username, "101,102", "", "");
        openAccountEntry("m11_watchlist");
        waitForList(2);
        list().getChildAt(0).findViewById(R.id.edit_icon).performClick();
        idle();
        assertTrue(page() instanceof EditListFragment);
        return activity.findViewById(R.id.action_btn);
    }

    @Test
    public void aFailedEditStaysForAnotherTry() throws Exception {
        View done = openEditor("wl_down");
        // The move gives 102,101, which only reaches the server on the second tap of done.
        WrapperAdapterUtils.findWrappedAdapter(list().getAdapter(), DraggableMovieAdapter.class).onMoveItem(0, 1);
        idle();
        serverDown();
        done.performClick();
        waitForToast("Failed");
        // After the failed save the editor stays open with its order kept, so done can be tapped
        // again.
        assertTrue(page() instanceof EditListFragment);

        serverUp();
        done.performClick();
        waitForToast("Done");
        assertEquals(Arrays.asList("102", "101"), serverList("wl_down", "1"));
    }

    @Test
    public void theThemeIconLeavesOneDividerInTheMenuAndTheEditor() throws Exception {
        openEditor("wl_theme");
        RecyclerView menu = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_MENU")
                .getView().findViewById(R.id.recycler_view);
        // Two rounds show that switching the theme never stacks a second divider in the drawer
        // menu or the editor.
        for (int round = 0; round < 2; round++) {
            activity.findViewById(R.id.theme_icon).performClick();
            idle();
            assertEquals(1, dividers(menu));
            assertEquals(1, dividers(list()));
        }
    }

    private static int dividers(RecyclerView list) {
        int count = 0;
        // Only SimpleListDividerDecorator instances count; other decorations are ignored.
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof SimpleListDividerDecorator)
                count++;
        return count;
    }

    @Test
    public void aFailedWatchlistRequestEndsTheSpinnerAndAsksToTryAgain() throws Exception {
        startWithLists("wl_down", "", "", "");
        // The server is down before the entry is opened, so the list's first request fails and the
        // page itself is checked.
        serverDown();
        openAccountEntry("m11_watchlist");
        waitForFailedLoad(YourListFragment.class, this::page);
    }
}
