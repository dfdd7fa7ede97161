/*
 * Drives the festival poll end to end under Robolectric and checks the toasts, the PreferenceStore
 * poll state and the votes the server recorded under "pollVotes". A test taps the home card, fills
 * the cell-number dialog, answers the general poll or a movie quiz, then commits. Helpers find
 * views by their exact text and tap the check box beside an answer. After each click, idle() runs
 * the main looper so the next assertion sees the result. Tests that skip registration seed
 * server.data() and PreferenceStore before openPollCard, because tapping the card decides which
 * screen to show.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.SpecialListFragment2;
import com.talnovo.pmdb.fragment.VotingFragment;
import com.talnovo.pmdb.util.PreferenceStore;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w400dp-h6000dp")
public class PollTest extends AppTest {

    /**
     * Builds a new PreferenceStore over the test application on each call; tests use it both to
     * seed the poll state before the app starts and to read back what the app saved.
     */
    private PreferenceStore store() {
        return new PreferenceStore(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and taps the home card of the festival poll. */
    private void openPollCard() {
        startApp();
        // Waiting for the fragment alone is not enough: the poll card is a row of the home list,
        // so the wait holds until that list has more than one item and clickText has something to
        // find.
        waitFor("home rows", () -> page() instanceof HomeFragment && page().getView() != null
                && adapterOf(page().getView(), R.id.recycler) != null
                && adapterOf(page().getView(), R.id.recycler).getItemCount() > 1);
        waitForText("Festival poll");
        // The idle after the click attaches the dialog or poll page the tap opens before a caller
        // looks it up by tag or type.
        clickText(page().getView(), "Festival poll");
        idle();
    }

    private DialogFragment dialog(String tag) {
        // Yields null when no fragment holds the tag, which tests use to show that a dialog was
        // dismissed; the cast assumes anything under these tags is a DialogFragment.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void registerCell(String cell, String name) {
        // Needs the cell-number dialog to be showing; both fields are filled before the register
        // button is clicked, and the idle lets the outcome (snackbar, next page or server refusal)
        // reach the views.
        View view = dialog("DIALOG_FRAGMENT_VOTE_35_CELL_NO").getView();
        ((EditText) view.findViewById(R.id.cellNo)).setText(cell);
        ((EditText) view.findViewById(R.id.name)).setText(name);
        view.findViewById(R.id.register_btn).performClick();
        idle();
    }

    /** Ticks the check box beside the answer text. */
    private static void choose(View root, String answer) {
        // find matches the whole text exactly, and its parent is taken as the answer's row. Every
        // CheckBox in that row is clicked, and a click toggles, so calling choose twice for the
        // same answer leaves it unticked.
        TextView text = (TextView) find(root, answer::equals);
        ViewGroup row = (ViewGroup) text.getParent();
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i) instanceof CheckBox)
                row.getChildAt(i).performClick();
    }

    private void commitVote() {
        // The commit button is looked up on whatever page is current, so the same helper serves
        // both the general poll and a movie's questions.
        page().getView().findViewById(R.id.item_commit_btn).performClick();
        idle();
    }

    /** The row of the poll list that shows the movie's title. */
    private View movieRow(String title) {
        // Only rows the RecyclerView has laid out are its children, so a title outside the
        // laid-out area is reported as missing rather than found.
        RecyclerView list = (RecyclerView) page().getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), title))
                return list.getChildAt(i);
        throw new AssertionError("no row shows " + title);
    }

    private JSONObject storedVote(String cell, String code) throws Exception {
        // Linear scan of the server's recorded votes. The general poll is stored under an empty
        // code, a movie poll under the movie's code. Gives the first match, or null when none
        // matches, which tests use to prove nothing was stored.
        JSONArray votes = server.data().getJSONArray("pollVotes");
        for (int i = 0; i < votes.length(); i++)
            if (votes.getJSONObject(i).getString("cell").equals(cell)
                    && votes.getJSONObject(i).getString("code").equals(code))
                return votes.getJSONObject(i);
        return null;
    }

    @Test
    public void aNewVoterRegistersTheCellAndVotesInTheGeneralPoll() throws Exception {
        openPollCard();
        // The store holds no cell yet, so the card opens the registration dialog; registering
        // leads on to the general poll and keeps the cell locally.
        registerCell("09120000001", "Ali");
        waitForText("Which festival section did you follow most?");
        assertTrue(page() instanceof VotingFragment);
        assertEquals("09120000001", store().getVote35CellNo());

        choose(page().getView(), "Short films");
        choose(page().getView(), "Drama");
        choose(page().getView(), "Science fiction");
        commitVote();
        waitFor("the movie poll", () -> page() instanceof SpecialListFragment2);
        assertEquals("Your vote was registered", ShadowToast.getTextOfLatestToast());
        // The answers string is compared exactly as the server saved it for this cell under the
        // empty general-poll code.
        assertEquals("1:12,2:21v23", storedVote("09120000001", "").getString("answers"));
        assertTrue(store().hasVote35General());
        // After a general vote the app moves on to the movie list, so its first title must load.
        waitForText("The Long Road [FA]");
    }

    /** A voter whose cell is registered and whose general vote is in (as the app stores them). */
    private void registeredVoter(String cell) throws Exception {
        // Seeds both sides: the server knows the cell and the local store holds the cell and the
        // general-vote flag, so openPollCard skips registration and the general poll and lands on
        // the movie list.
        server.data().getJSONObject("pollCells").put(cell, new JSONObject().put("name", "Nina"));
        store().setVote35CellNo(cell);
        store().setVote35General();
    }

    @Test
    public void aVoterPassesTheMovieQuizAndVotesForTheMovie() throws Exception {
        registeredVoter("09120000002");
        openPollCard();
        waitForText("The Long Road [FA]");
        assertTrue(page() instanceof SpecialListFragment2);

        // The participate button opens the quiz dialog; a right answer adds the movie code to the
        // correct set and opens that movie's questions.
        movieRow("The Long Road [FA]").findViewById(R.id.participate_in_voting_btn).performClick();
        idle();
        DialogFragment quiz = dialog("DIALOG_FRAGMENT_F_35_VALIDATION");
        assertTrue(shows(quiz.getView(), "Who directed The Long Road?"));
        choose(quiz.getView(), "Omid Nasser");
        quiz.getView().findViewById(R.id.commit_btn).performClick();
        waitForText("How good was the directing?");
        assertEquals("Correct answer", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof VotingFragment);
        assertTrue(store().getVote35Correct().contains("101"));

        choose(page().getView(), "Good");
        choose(page().getView(), "Daniel Hale");
        commitVote();
        waitFor("the movie poll", () -> page() instanceof SpecialListFragment2);
        assertEquals("3:42,4:52", storedVote("09120000002", "101").getString("answers"));
        waitForText("The Long Road [FA]");
        // Polled, because the row shows the voted mark only after the list has reloaded; once it
        // does, the participate button is hidden.
        waitFor("the voted mark", () -> shows(movieRow("The Long Road [FA]"), "Voted"));
        assertFalse(movieRow("The Long Road [FA]").findViewById(R.id.participate_in_voting_btn).isShown());
    }

    /** Lets any snackbar run out, so that the next one is the only one on the window. */
    private void letSnackbarsExpire() {
        // Without this, shows() could still match the previous snackbar's text and let the next
        // check pass for the wrong reason.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void eachRefusedCellNumberShowsItsMessageAndARegisteredCellIsNotStored() throws Exception {
        // The cell is registered on the server beforehand, so the last, well-formed attempt is the
        // one that gets refused as already registered.
        server.data().getJSONObject("pollCells").put("09120000003", new JSONObject().put("name", "Reza"));
        openPollCard();
        View form = dialog("DIALOG_FRAGMENT_VOTE_35_CELL_NO").getView();

        // Three malformed inputs in turn: empty, ten digits without the leading zero, and a letter
        // in place of a digit; each gets its own snackbar message.
        registerCell("", "Reza");
        assertTrue(shows(form.getRootView(), "Enter your phone number"));
        letSnackbarsExpire();
        registerCell("9120000003", "Reza");
        assertTrue(shows(form.getRootView(), "The phone number is not valid"));
        letSnackbarsExpire();
        registerCell("0912000000x", "Reza");
        assertTrue(shows(form.getRootView(), "The phone number is not valid"));
        letSnackbarsExpire();

        registerCell("09120000003", "Reza");
        waitFor("the refusal", () -> shows(form.getRootView(), "This phone number is already registered"));
        // A refusal saves no cell locally, keeps the dialog open and leaves the home page showing.
        assertNull(store().getVote35CellNo());
        assertTrue(dialog("DIALOG_FRAGMENT_VOTE_35_CELL_NO").isAdded());
        assertTrue(page() instanceof HomeFragment);
    }

    @Test
    public void theGeneralPollKeepsOneChoicePerSingleChoiceQuestionAndNeedsEveryAnswer() throws Exception {
        // Only the cell is set, without the general-vote flag, so the card opens the general poll
        // directly with no registration dialog.
        store().setVote35CellNo("09120000004");
        openPollCard();
        waitForText("Which festival section did you follow most?");
        // The idle after each choice lets the list rebind, so the check box that the second choice
        // unticks shows its new state.
        choose(page().getView(), "Main competition");
        idle();
        choose(page().getView(), "Short films");
        idle();
        assertFalse(checkBoxOf("Main competition").isChecked());
        assertTrue(checkBoxOf("Short films").isChecked());

        // Only one question has an answer, so the commit is refused with a toast, the page stays
        // and no vote is stored.
        commitVote();
        assertEquals("Please answer all questions", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof VotingFragment);
        assertNull(storedVote("09120000004", ""));
    }

    private CheckBox checkBoxOf(String answer) {
        // Same row lookup as choose, but it returns the first CheckBox instead of clicking it; a
        // row without one fails with an AssertionError.
        ViewGroup row = (ViewGroup) find(page().getView(), answer::equals).getParent();
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i) instanceof CheckBox)
                return (CheckBox) row.getChildAt(i);
        throw new AssertionError("no check box beside " + answer);
    }

    @Test
    public void aWrongQuizAnswerBarsTheMovieAndARightOneIsRemembered() throws Exception {
        registeredVoter("09120000005");
        // Code 106 is pre-marked as answered right, which is why the later tap on Salt and Stars
        // opens its questions without a quiz.
        store().addVote35Correct("106");
        openPollCard();
        waitForText("Night Harbor [FA]");

        movieRow("Night Harbor [FA]").findViewById(R.id.participate_in_voting_btn).performClick();
        idle();
        View quiz = dialog("DIALOG_FRAGMENT_F_35_VALIDATION").getView();
        // A commit with nothing chosen shows a prompt and keeps the dialog open; only the
        // following wrong choice closes it.
        quiz.findViewById(R.id.commit_btn).performClick();
        idle();
        assertTrue(shows(quiz.getRootView(), "Choose an answer"));
        choose(quiz, "A desert");
        quiz.findViewById(R.id.commit_btn).performClick();
        idle();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertNull(dialog("DIALOG_FRAGMENT_F_35_VALIDATION"));
        // A wrong answer records the code in the wrong set, dismisses the quiz and marks the row
        // as failed with its button hidden.
        assertTrue(store().getVote35Wrong().contains("102"));
        assertTrue(shows(movieRow("Night Harbor [FA]"), "Validation failed"));
        assertFalse(movieRow("Night Harbor [FA]").findViewById(R.id.participate_in_voting_btn).isShown());

        // a quiz answered right before opens the movie's vote at once
        movieRow("Salt and Stars [FA]").findViewById(R.id.participate_in_voting_btn).performClick();
        idle();
        assertNull(dialog("DIALOG_FRAGMENT_F_35_VALIDATION"));
        waitForText("Which parts stood out? (choose any)");
        assertTrue(page() instanceof VotingFragment);
    }

    private void waitForQuestionsToFail() {
        // A failed load is recognised by the spinner being gone and the list shown on a
        // VotingFragment, after which AppTest's try-again message must appear.
        waitFor("the spinner to stop", () -> page() instanceof VotingFragment && page().getView() != null
                && page().getView().findViewById(R.id.loadingIndicatorView).getVisibility() == View.GONE
                && page().getView().findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE);
        waitForTryAgainMessage();
    }

    @Test
    public void failedQuestionsEndTheSpinnerAndAskToTryAgain() throws Exception {
        server.data().getJSONObject("pollCells").put("09120000007", new JSONObject().put("name", "Sara"));
        // The cell is set without the general-vote flag, so the card leads to the general poll,
        // whose question request fails because the server is taken down just before the tap.
        store().setVote35CellNo("09120000007");
        store().addVote35Correct("106");
        startApp();
        waitForText("Festival poll");
        serverDown();
        clickText(page().getView(), "Festival poll");
        waitForQuestionsToFail();

        serverUp();
        // Second half: with the general vote flagged, the card now leads to the movie list. The
        // server goes down only after that list has loaded, so the failure comes from the movie's
        // question request instead.
        store().setVote35General();
        activity.onBackPressed();
        waitForText("Festival poll");
        clickText(page().getView(), "Festival poll");
        waitForText("Salt and Stars [FA]");
        serverDown();
        // Code 106 is already marked as answered right, so this tap goes straight to the
        // questions, skipping the quiz.
        movieRow("Salt and Stars [FA]").findViewById(R.id.participate_in_voting_btn).performClick();
        waitForQuestionsToFail();
    }

    @Test
    public void aMovieWithoutASiteRatingStaysInThePollAndShowsItsQuestions() throws Exception {
        registeredVoter("09120000009");
        store().addVote35Correct("106");
        // Even after unrate on its code, the movie keeps its row in the poll and its questions
        // still load.
        unrate("106");
        openPollCard();
        waitForText("Salt and Stars [FA]");
        movieRow("Salt and Stars [FA]").findViewById(R.id.participate_in_voting_btn).performClick();
        waitForText("Which parts stood out? (choose any)");
    }

    @Test
    public void theQuizClosesWhenTheScreenIsRecreated() throws Exception {
        registeredVoter("09120000008");
        openPollCard();
        waitForText("Night Harbor [FA]");
        movieRow("Night Harbor [FA]").findViewById(R.id.participate_in_voting_btn).performClick();
        idle();
        assertTrue(dialog("DIALOG_FRAGMENT_F_35_VALIDATION") != null);
        // recreate replaces the activity, so the field is reassigned and dialog() searches the new
        // fragment manager.
        activity = controller.recreate().get();
        idle();
        assertNull(dialog("DIALOG_FRAGMENT_F_35_VALIDATION"));
    }

    @Test
    public void aFailedMoviePollRequestEndsTheSpinnerAndAsksToTryAgain() throws Exception {
        registeredVoter("09120000009");
        startApp();
        waitForText("Festival poll");
        serverDown();
        clickText(page().getView(), "Festival poll");
        // Uses AppTest's failed-load check on the movie-list page, which is reached because
        // registeredVoter flags the general vote.
        waitForFailedLoad(SpecialListFragment2.class, this::page);
    }
}
