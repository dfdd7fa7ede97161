/*
 * Robolectric tests for a logged-in user's own lists: the lists page, one list's items, the list
 * editor, and adding items through search. startWithLists puts a user and that user's lists, built
 * by list, into the server's JSON and logs in at start. The tests then drive the pages and read
 * the server's stored list back through stored to check what a save sent. Screens open by posting
 * the lists event on EventBus and by tapping rows; the editor saves through the activity's action
 * button, and editorHeader reads the editor's first row. Failure tests switch the server down and
 * up around a save or a load.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.talnovo.pmdb.adapter.DraggableListAdapter;
import com.talnovo.pmdb.adapter.UserListAdapter;
import com.talnovo.pmdb.event.KeyValueEvent;
import com.talnovo.pmdb.fragment.ListEditFragment;
import com.talnovo.pmdb.fragment.SearchFragment;
import com.talnovo.pmdb.fragment.UserListsFragment;
import com.talnovo.pmdb.fragment.YourListFragment;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w400dp-h3000dp")
public class PersonalListsTest extends AppTest {

    /** A user on the server owning the given lists, logged in silently at the start as the app does. */
    private void startWithLists(String name, JSONObject... lists) throws Exception {
        addUser(name);
        for (JSONObject list : lists)
            server.data().getJSONArray("customLists").put(list.put("owner", name));
        startLoggedIn(name);
    }

    /**
     * As the tests below read them, type 1 is a titles list and 2 a persons list, and isPublic 0
     * marks a private list; desc is always empty and items keep the given codes in order.
     */
    private static JSONObject list(String id, String title, String type, String isPublic, String... items) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("desc", "").put("type", type)
                .put("isPublic", isPublic).put("items", new JSONArray(items));
    }

    /** The server's list with this id or title. */
    private static JSONObject stored(String idOrTitle) throws Exception {
        // Linear search returning the first list whose id or title matches, or null when none
        // does; titles find lists the app created, whose id the test does not know.
        JSONArray all = server.data().getJSONArray("customLists");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("id").equals(idOrTitle) || all.getJSONObject(i).getString("title").equals(idOrTitle))
                return all.getJSONObject(i);
        return null;
    }

    private RecyclerView list() {
        return (RecyclerView) page().getView().findViewById(R.id.recycler_view);
    }

    private void openYourLists(String shown) {
        // The event is posted straight onto the default EventBus rather than through the drawer,
        // and idle lets the page change run before the type check.
        EventBus.getDefault().post(new KeyValueEvent("m15_yourLists", "Your lists"));
        idle();
        assertTrue(page() instanceof UserListsFragment);
        waitForText(shown);
    }

    private void openList(String title, String shown) {
        openYourLists(title);
        clickText(page().getView(), title);
        idle();
        assertTrue(page() instanceof YourListFragment);
        waitForText(shown);
    }

    private void pressAction() {
        // The action button lives in the activity, not the fragment; asserting it visible first
        // makes the test fail plainly when the editor is not on screen.
        View action = activity.findViewById(R.id.action_btn);
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
    }

    /** The list editor's header row, with the title and description fields, the type and the private switch. */
    private View editorHeader() {
        // findViewByPosition returns only rows that are laid out, so this relies on row 0 being on
        // screen.
        return list().getLayoutManager().findViewByPosition(0);
    }

    @Test
    public void theDrawerOpensTheUsersListsGroupedByTypeWithPrivateOnesMarked() throws Exception {
        startWithLists("lists_open", list("7101", "Sunday films", "1", "1", "101", "102"),
                list("7102", "Secret faves", "1", "0"), list("7103", "Great actors", "2", "1", "201"));
        openYourLists("Great actors");
        UserListAdapter adapter = (UserListAdapter) list().getAdapter();
        // Four rows: the create row plus the three lists, in the order they were stored.
        assertEquals(4, adapter.getItemCount());
        assertTrue(texts(page().getView()).toString().contains("Sunday films, (2), Secret faves, (0), Great actors, (1)"));
        // titles lists share one header, persons lists another; the create row has none
        assertEquals(-1, adapter.getHeaderId(0));
        assertEquals(1, adapter.getHeaderId(1));
        assertEquals(1, adapter.getHeaderId(2));
        assertEquals(2, adapter.getHeaderId(3));
        // Row 1 is a public list and row 2 the private one, so only row 2 shows the lock.
        assertEquals(View.GONE, list().getLayoutManager().findViewByPosition(1).findViewById(R.id.lock_icon).getVisibility());
        assertEquals(View.VISIBLE, list().getLayoutManager().findViewByPosition(2).findViewById(R.id.lock_icon).getVisibility());
    }

    @Test
    public void theCreateRowMakesAPrivatePersonsListThatThenAppears() throws Exception {
        startWithLists("lists_create", list("7201", "Old one", "1", "1"));
        openYourLists("Old one");
        clickText(page().getView(), "Create new list");
        idle();
        assertTrue(page() instanceof ListEditFragment);
        View header = editorHeader();
        ((EditText) header.findViewById(R.id.list_title_et)).setText("Character actors");
        ((EditText) header.findViewById(R.id.list_desc_et)).setText("Faces you know");
        // Tapping the type row of a new list switches it from Titles to Persons; editorHeader is
        // called again after idle to read the row as it now shows.
        header.findViewById(R.id.list_type_layout).performClick();
        idle();
        assertTrue(shows(editorHeader(), "Persons"));
        // a new list starts private
        assertTrue(((CompoundButton) editorHeader().findViewById(R.id.is_private_switch)).isChecked());
        pressAction();
        waitFor("the new list", () -> page() instanceof UserListsFragment && shows(page().getView(), "Character actors"));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        JSONObject created = stored("Character actors");
        assertEquals("lists_create", created.getString("owner"));
        assertEquals("Character actors", created.getString("title"));
        assertEquals("Faces you know", created.getString("desc"));
        // Type 2 and isPublic 0 on the server confirm that the type tap and the private switch's
        // default both reached the saved list.
        assertEquals("2", created.getString("type"));
        assertEquals("0", created.getString("isPublic"));
        UserListAdapter adapter = (UserListAdapter) list().getAdapter();
        // The rows are the create row, the old list and the new one, so position 2 is the new
        // list, under the persons header with its lock shown.
        assertEquals(2, adapter.getHeaderId(2));
        assertEquals(View.VISIBLE, list().getLayoutManager().findViewByPosition(2).findViewById(R.id.lock_icon).getVisibility());
        // the answer's listCode is the new list's id: it opens, empty
        clickText(page().getView(), "Character actors");
        idle();
        waitForText("This list is empty");
    }

    @Test
    public void anEmptyTitleIsRefusedAndTheTypeIsFixedOnceTheListExists() throws Exception {
        startWithLists("lists_rules", list("7301", "Keepers", "1", "1", "103"));
        openYourLists("Keepers");
        // The list count taken before the attempt proves the refused save sent nothing.
        int before = server.data().getJSONArray("customLists").length();
        clickText(page().getView(), "Create new list");
        idle();
        pressAction();
        idle();
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof ListEditFragment);
        assertEquals(before, server.data().getJSONArray("customLists").length());

        activity.onBackPressed();
        idle();
        clickText(page().getView(), "Keepers");
        waitForText("Paper Kites [FA]");
        page().getView().findViewById(R.id.edit_icon).performClick();
        idle();
        // On an existing list the type row only toasts; its label still reads Titles.
        editorHeader().findViewById(R.id.list_type_layout).performClick();
        assertEquals("The list type can't be changed after creation", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(editorHeader(), "Titles"));
    }

    @Test
    public void aTappedListShowsItsMoviesAndPersons() throws Exception {
        startWithLists("lists_items", list("7401", "Mixed bag", "1", "1", "104", "202"));
        openList("Mixed bag", "Iron Meadow [FA]");
        // Three rows for two items, a movie and a person: the list page shows one row more than
        // the list's items.
        assertEquals(3, list().getAdapter().getItemCount());
        assertTrue(shows(page().getView(), "Daniel Hale [FA]"));
    }

    @Test
    public void aMovieWithoutARatingStaysInAList() throws Exception {
        unrate("105");
        startWithLists("lists_unrated", list("7402", "Unrated", "1", "1", "105", "103"));
        openList("Unrated", "Paper Kites [FA]");
        assertTrue(shows(page().getView(), "Quiet Frontier [FA]"));
    }

    @Test
    public void theHeadersAddSearchesAndTheTappedMovieJoinsTheListOnce() throws Exception {
        startWithLists("lists_add", list("7501", "To watch", "1", "1", "101"));
        openList("To watch", "The Long Road [FA]");
        // Two rounds of the same search and tap: the first adds the movie, the second finds it
        // already there and adds nothing.
        for (int round = 0; round < 2; round++) {
            page().getView().findViewById(R.id.add_to_list_layout).performClick();
            idle();
            assertTrue(page() instanceof SearchFragment);
            EditText box = (EditText) activity.findViewById(R.id.search_box);
            box.setText("Harbor");
            // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key and runs the
            // search.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitForText("Night Harbor [FA]");
            clickText(page().getView(), "Night Harbor [FA]");
            waitFor("the list again", () -> page() instanceof YourListFragment && page().getView() != null);
            idle();
            assertEquals(round == 0 ? "Done" : "Already in the list", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(shows(page().getView(), "Night Harbor [FA]"));
        assertEquals(3, list().getAdapter().getItemCount());
        // The stored items keep the old code first and the added code once, so the second round
        // wrote nothing.
        assertEquals("[\"101\",\"102\"]", stored("7501").getJSONArray("items").toString());
        // and the lists page counts it
        activity.onBackPressed();
        idle();
        assertTrue(page() instanceof UserListsFragment);
        assertTrue(shows(page().getView(), "(2)"));
    }

    @Test
    public void theEditorRenamesReordersDeletesAndMakesTheListPrivate() throws Exception {
        startWithLists("lists_edit", list("7601", "Draft", "1", "1", "101", "102", "103"));
        openList("Draft", "Paper Kites [FA]");
        page().getView().findViewById(R.id.edit_icon).performClick();
        idle();
        assertTrue(page() instanceof ListEditFragment);
        View header = editorHeader();
        assertEquals("Draft", ((EditText) header.findViewById(R.id.list_title_et)).getText().toString());
        ((EditText) header.findViewById(R.id.list_title_et)).setText("Final cut");
        // The switch starts off for this public list, so one tap makes it private.
        header.findViewById(R.id.is_private_switch).performClick();
        // drop the first movie below the second (the drag manager's call on a drop), then delete
        // the moved row, which the move did not bind again
        WrapperAdapterUtils.findWrappedAdapter(list().getAdapter(), DraggableListAdapter.class).onMoveItem(1, 2);
        idle();
        list().getLayoutManager().findViewByPosition(2).findViewById(R.id.delete_icon).performClick();
        idle();
        pressAction();
        waitFor("the edited list", () -> page() instanceof YourListFragment && page().getView() != null
                && shows(page().getView(), "Final cut"));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        JSONObject edited = stored("7601");
        assertEquals("Final cut", edited.getString("title"));
        assertEquals("0", edited.getString("isPublic"));
        assertEquals("[\"102\",\"103\"]", edited.getJSONArray("items").toString());
        // Three rows again, the header plus the two kept items: position 2 shows the last item and
        // the deleted movie is gone.
        assertEquals(3, list().getAdapter().getItemCount());
        assertTrue(shows(list().getLayoutManager().findViewByPosition(2), "Paper Kites [FA]"));
        assertFalse(shows(page().getView(), "The Long Road [FA]"));
    }

    @Test
    public void aFailedSaveKeepsTheEditorForAnotherTry() throws Exception {
        startWithLists("lists_down", list("7801", "Draft", "1", "1", "101"));
        openList("Draft", "The Long Road [FA]");
        page().getView().findViewById(R.id.edit_icon).performClick();
        idle();
        ((EditText) editorHeader().findViewById(R.id.list_title_et)).setText("Final cut");
        // Run once on an existing list and once on a new one, so both the update and the create
        // path keep the editor after a failed save.
        saveFailsThenSucceeds();
        waitFor("the edited list", () -> page() instanceof YourListFragment && shows(page().getView(), "Final cut"));

        activity.onBackPressed();
        idle();
        clickText(page().getView(), "Create new list");
        idle();
        ((EditText) editorHeader().findViewById(R.id.list_title_et)).setText("Second try");
        saveFailsThenSucceeds();
        waitFor("the new list", () -> page() instanceof UserListsFragment && shows(page().getView(), "Second try"));
    }

    private void saveFailsThenSucceeds() {
        serverDown();
        pressAction();
        // A failed save toasts Failed and leaves the editor on screen with its edits, so the
        // second press sends the same title again.
        waitForToast("Failed");
        assertTrue(page() instanceof ListEditFragment);
        serverUp();
        pressAction();
        waitForToast("Done");
    }

    @Test
    public void failedListRequestsEndTheSpinnerAndAskToTryAgain() throws Exception {
        startWithLists("lists_fail", list("7901", "Draft", "1", "1", "101"));
        openYourLists("Draft");
        // The server stays down for the rest of the test: the list's own load fails first, then
        // the lists page fails when opened again.
        serverDown();
        clickText(page().getView(), "Draft");
        idle();
        waitForFailedLoad(YourListFragment.class, this::page);

        activity.onBackPressed();
        idle();
        // Posting the lists event again makes the lists page send its request, which now fails.
        EventBus.getDefault().post(new KeyValueEvent("m15_yourLists", "Your lists"));
        idle();
        waitForFailedLoad(UserListsFragment.class, this::page);
    }
}
