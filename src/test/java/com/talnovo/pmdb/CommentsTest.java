/*
 * Exercises the comment screens through the whole app. Helpers inherited from AppTest start it,
 * optionally logged in as a user added beforehand, and openMovie walks from the home list to a
 * movie profile, whose boxes lead to the users' comments page or to the critics' list. Each test
 * drives the current page() through its recycler rows and the add-comment dialog. It checks the
 * outcome both on screen and in server.data(), where stored comments and their votes sit in the
 * "comments" array. Helpers such as row, commentDialog and actionButton look their views up again
 * on every call, so they follow whichever page is shown at that moment.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovo.pmdb.activity.CommentActivity;
import com.talnovo.pmdb.fragment.CommentDialogFragment;
import com.talnovo.pmdb.fragment.CommentListFragment;
import com.talnovo.pmdb.fragment.CommentsFragment;
import com.talnovo.pmdb.fragment.GotoLoginDialog;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ReviewItemFragment;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Users' comments (read, write and reply, vote useful), critics' reviews, and
 * CommentActivity started with its extras.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class CommentsTest extends AppTest {

    @Test
    public void usersCommentsShowEachReplyUnderItsParent() throws Exception {
        startApp();
        openMovie("The Long Road [FA]");
        clickText(page().getView(), "User reviews");
        waitForText("Loved the ending.");

        assertTrue(page() instanceof CommentsFragment);
        // Row 0 is the page's header, whose first text ends with the movie's name, so the comments
        // start at row 1.
        assertTrue(texts(row(0)).get(0).endsWith(": The Long Road [FA]"));
        // Row 1's texts, in order: date and user, the body, the Reply button, then the thumbs-up
        // and thumbs-down counts.
        assertEquals(Arrays.asList("2024-02-02 | seed_ali", "Loved the ending.", "Reply", "1", "0"), texts(row(1)));
        // the reply follows its parent, without a reply button of its own
        assertEquals(Arrays.asList("2024-02-03 | seed_nina", "Same here, the last scene stays with you.", "0", "0"),
                texts(row(2)));
        // Both seed comments' name circles draw the letter S.
        assertEquals("S", letterOf(row(1)));
        assertEquals("S", letterOf(row(2)));
        // the header offers "add comment" while the page is shown
        assertEquals(View.VISIBLE, actionButton().getVisibility());
        assertEquals("Add comment", actionButton().getText().toString());
    }

    @Test
    public void writeACommentAndAReply() throws Exception {
        addUser("cm_write");
        openUsersCommentsLoggedIn("cm_write");

        // When logged in, the action button opens the add-comment dialog in the page's child
        // fragment manager, where commentDialog finds it by tag.
        actionButton().performClick();
        idle();
        submit("A quiet film that stays with you.");
        // A null tag lookup marks the send as finished; only after that are the toast and the
        // stored record checked.
        waitFor("the dialog to close", () -> commentDialog() == null);
        assertEquals("Your comment will appear after review", ShadowToast.getTextOfLatestToast());
        JSONObject comment = lastComment();
        // A top-level comment is stored with entity 1, code 101 and an empty parent.
        assertEquals(Arrays.asList("cm_write", "A quiet film that stays with you.", "1", "101", ""),
                Arrays.asList(comment.getString("user"), comment.getString("comment"), comment.getString("entity"),
                        comment.getString("code"), comment.getString("parent")));

        // Reply on row 1 answers the first comment and opens the same dialog, so submit and
        // commentDialog serve both paths.
        clickText(row(1), "Reply");
        idle();
        submit("Agreed.");
        waitFor("the dialog to close", () -> commentDialog() == null);
        // The reply keeps the same fields, but its parent now reads 1 instead of being empty.
        assertEquals(Arrays.asList("Agreed.", "1"), Arrays.asList(lastComment().getString("comment"),
                lastComment().getString("parent")));
    }

    @Test
    public void commentingAsksALoggedOutUserToLogIn() {
        startApp();
        openMovie("The Long Road [FA]");
        clickText(page().getView(), "User reviews");
        waitForText("Loved the ending.");

        actionButton().performClick();
        idle();
        // When logged out, the action button opens a GotoLoginDialog under the tag
        // DIALOG_FRAGMENT_GOTO_LOGIN, and no comment dialog is attached.
        assertTrue(page().getChildFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_GOTO_LOGIN") instanceof GotoLoginDialog);
        assertNull(commentDialog());
        ((GotoLoginDialog) page().getChildFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_GOTO_LOGIN")).dismiss();
        // Dismissing the first login dialog and idling clears that tag, so the check after Reply
        // sees only a dialog opened by that button.
        idle();

        clickText(row(1), "Reply");
        idle();
        assertTrue(page().getChildFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_GOTO_LOGIN") instanceof GotoLoginDialog);
        assertNull(commentDialog());
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        addUser("cm_empty");
        openUsersCommentsLoggedIn("cm_empty");
        // The number of stored comments is taken before the attempt, so the final check proves
        // that nothing was stored.
        int stored = server.data().getJSONArray("comments").length();

        actionButton().performClick();
        idle();
        submit("");
        // The toast shows after a single idle, without waiting for the server, and the dialog
        // stays attached and visible for another try.
        assertEquals("The comment is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(commentDialog() != null && commentDialog().isVisible());
        assertEquals(stored, server.data().getJSONArray("comments").length());
    }

    @Test
    public void votesSetWithdrawAndExcludeEachOther() throws Exception {
        addUser("cm_vote");
        openUsersCommentsLoggedIn("cm_vote");

        // Row 1 starts at 1 up and 0 down, so a thumbs-up reads 2 and 0, and the server stores
        // this user's vote as 1 in the comment's votes object.
        vote(R.id.thumbs_up_layout, "2", "0");
        assertEquals("1", votesOnFirstComment().getString("cm_vote"));
        // a second tap on the same thumb withdraws the vote
        vote(R.id.thumbs_up_layout, "1", "0");
        assertTrue(!votesOnFirstComment().has("cm_vote"));
        // A thumbs-down with no vote set raises down to 1 and leaves up at 1.
        vote(R.id.thumbs_down_layout, "1", "1");
        // thumbs-up while thumbs-down is set drops the thumbs-down
        vote(R.id.thumbs_up_layout, "2", "0");
        // After switching, up is back at 2, down at 0, and the user's stored value is 1 again.
        assertEquals("1", votesOnFirstComment().getString("cm_vote"));
    }

    @Test
    public void criticsReviewsListAndOpenOne() {
        startApp();
        openMovie("The Long Road [FA]");
        clickText(page().getView(), "Critic reviews (2)");
        waitForText("Film Weekly");

        // The critics' list has no header row, so row 0 is already the first review: its title,
        // then date and author with outlet, then the opening text.
        assertTrue(page() instanceof CommentListFragment);
        assertEquals(Arrays.asList("A patient, rewarding journey", "2024-01-20 | A. Moradi، Film Weekly",
                "Slow at first, then it never lets go."), texts(row(0)));
        assertEquals("Beautiful but long", texts(row(1)).get(0));

        // Tapping a review row replaces the page with a ReviewItemFragment that shows the review's
        // text.
        row(0).performClick();
        idle();
        assertTrue(page() instanceof ReviewItemFragment);
        assertTrue(shows(page().getView(), "Slow at first, then it never lets go."));
    }

    @Test
    public void criticsBoxWithoutReviewsShowsAToast() {
        startApp();
        openMovie("Night Harbor [FA]");
        // The box label carries the review count; at 0 the tap only shows a toast, and the page
        // stays on the movie profile.
        clickText(page().getView(), "Critic reviews (0)");
        idle();
        assertEquals("No critic reviews", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof MovieProfileFragment);
    }

    @Test
    public void commentActivityShowsAndTakesCommentsForItsExtras() throws Exception {
        addUser("cm_activity");
        startLoggedIn("cm_activity");
        // Takes the main activity through pause and stop before CommentActivity is built, as
        // happens when a second activity covers it.
        controller.pause().stop();

        // The extras name the entity. CODE and ENTITY_TYPE return as the stored comment's code 201
        // and entity 2, and NAME appears after a colon in the header row.
        Intent intent = new Intent(activity, CommentActivity.class)
                .putExtra("CODE", "201").putExtra("NAME", "Sara Rahimi [FA]").putExtra("ENTITY_TYPE", 2);
        final CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // CommentActivity has no page(), so its own recycler is searched directly.
        final View root = comments.findViewById(R.id.recycler_view);
        waitFor("the person's comments", () -> shows(root, "One of the best actresses of her generation."));
        assertTrue(shows(root, ": Sara Rahimi [FA]"));

        // The activity has its own add_comment_action button and keeps the dialog in its support
        // fragment manager, not in a page's child manager, so the dialog is passed to fillAndSend
        // instead of going through submit.
        comments.findViewById(R.id.add_comment_action).performClick();
        idle();
        final FragmentManager manager = comments.getSupportFragmentManager();
        fillAndSend((CommentDialogFragment) manager.findFragmentByTag("DIALOG_FRAGMENT_ADD_COMMENT"), "Wonderful in every role.");
        waitFor("the dialog to close", () -> manager.findFragmentByTag("DIALOG_FRAGMENT_ADD_COMMENT") == null);
        assertEquals("Your comment will appear after review", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Wonderful in every role.", "2", "201", ""), Arrays.asList(lastComment().getString("comment"),
                lastComment().getString("entity"), lastComment().getString("code"), lastComment().getString("parent")));
    }

    @Test
    public void aFailedLoadEndsTheSpinnerWithTheEmptyMessage() {
        startApp();
        openMovie("The Long Road [FA]");
        // The server goes down only after the movie profile has loaded, so each list page opened
        // below is the one whose request fails.
        serverDown();
        clickText(page().getView(), "Critic reviews (2)");
        waitForFailedLoad(CommentListFragment.class);
        // Back returns to the movie profile; the wait also needs the User reviews box shown before
        // it can be clicked.
        activity.onBackPressed();
        waitFor("the movie profile", () -> page() instanceof MovieProfileFragment && page().getView() != null
                && shows(page().getView(), "User reviews"));
        clickText(page().getView(), "User reviews");
        waitForFailedLoad(CommentsFragment.class);

        Intent intent = new Intent(activity, CommentActivity.class)
                .putExtra("CODE", "201").putExtra("NAME", "Sara Rahimi [FA]").putExtra("ENTITY_TYPE", 2);
        final CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        waitFor("the spinner to stop", () -> comments.findViewById(R.id.loadingIndicatorView).getVisibility() == View.GONE);
        // For a person the empty text differs from the movie pages' text checked in
        // waitForFailedLoad.
        assertTrue(shows(comments.findViewById(R.id.no_result_message_txt), "No comments for this person yet"));
    }

    /**
     * Passes only once a page of the given type exists with its spinner gone; another page type or
     * a visible spinner keeps waitFor polling. It then requires the movie's empty message.
     */
    private void waitForFailedLoad(Class<?> type) {
        waitFor("the spinner to stop", () -> type.isInstance(page()) && page().getView() != null
                && page().getView().findViewById(R.id.loadingIndicatorView).getVisibility() == View.GONE);
        assertTrue(shows(page().getView(), "No comments for this movie yet"));
    }

    /**
     * Waits for the title on the current page and taps it, then waits for a MovieProfileFragment
     * with a view and its User reviews box, so callers can click that box straight away.
     */
    private void openMovie(String name) {
        waitForText(name);
        clickText(page().getView(), name);
        waitFor("the movie profile", () -> page() instanceof MovieProfileFragment && page().getView() != null);
        waitForText("User reviews");
    }

    /**
     * Logs in as the given user, opens The Long Road's users' comments and waits for the seed
     * comment, leaving page() on the comments page.
     */
    private void openUsersCommentsLoggedIn(String name) {
        startLoggedIn(name);
        openMovie("The Long Road [FA]");
        clickText(page().getView(), "User reviews");
        waitForText("Loved the ending.");
    }

    /**
     * The action button sits in the activity's header, outside page()'s view, so it is found on
     * the activity.
     */
    private TextView actionButton() {
        return (TextView) activity.findViewById(R.id.action_btn);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, which
        // makes the next line throw; the class's 3000dp-tall screen qualifier keeps the tested
        // rows laid out.
        RecyclerView list = (RecyclerView) page().getView().findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns null when no add-comment dialog is attached to the current page, which the tests use
     * to tell that it has closed.
     */
    private CommentDialogFragment commentDialog() {
        return (CommentDialogFragment) page().getChildFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_ADD_COMMENT");
    }

    private void submit(String text) {
        fillAndSend(commentDialog(), text);
    }

    private void fillAndSend(CommentDialogFragment dialog, String text) {
        ((EditText) dialog.getView().findViewById(R.id.comment)).setText(text);
        dialog.getView().findViewById(R.id.add_comment_btn).performClick();
        idle();
    }

    /** Taps a thumb of the first comment and waits until its counts read up and down. */
    private void vote(int thumb, final String up, final String down) {
        // Meant for row 1 only: subList(3, 5) takes texts 3 and 4, the counts in a row that has a
        // Reply button, while a reply row holds them at 2 and 3.
        row(1).findViewById(thumb).performClick();
        waitFor("the counts " + up + " and " + down, () -> texts(row(1)).subList(3, 5).equals(Arrays.asList(up, down)));
    }

    private JSONObject votesOnFirstComment() throws Exception {
        // The votes object is keyed by user name, and a user's key is absent while that user has
        // no vote.
        return server.data().getJSONArray("comments").getJSONObject(0).getJSONObject("votes");
    }

    private JSONObject lastComment() {
        // For an empty array this returns null, since optJSONObject gives null for index -1.
        JSONArray all = server.data().optJSONArray("comments");
        return all.optJSONObject(all.length() - 1);
    }

    /** The letter that the row's circle draws. */
    private static String letterOf(View row) {
        // Draws the name view onto a 100 by 100 bitmap canvas and returns the first text recorded
        // by Robolectric's shadow canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        row.findViewById(R.id.rlv_name_view).draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }
}
