/*
 * Asks a movie's validation question and lets the user tick one of its answers. On commit, the
 * ticked answer's code is compared with the correct one. A right answer is saved in
 * PreferenceStore and in the shared correctVotes list, then the dialog closes and a voting screen
 * for the movie replaces the main container. A wrong answer is saved, the dialog closes and the
 * movie list under its tag is redrawn. The layout has ten fixed answer rows: hideAnswers hides
 * them all, and bindAnswer reveals and fills one row per answer and adds its box to answerBoxes.
 * Both the single-choice listeners and the commit handler read answerBoxes.
 */
package com.talnovo.pmdb.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.model.FilterGroup;
import com.talnovo.pmdb.model.GenreOption;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one question with up to ten single-choice answers. setMovie must be called before the view
 * is created, because movie.filterGroup is read there; recreated without it, the dialog
 * closes.
 */
public class Vote35ValidationDialog extends DialogFragment {
    private Button commitButton;
    private Button backButton;
    private TextView questionText;
    private TextView answerText0;
    private TextView answerText1;
    private TextView answerText2;
    private TextView answerText3;
    private TextView answerText4;
    private TextView answerText5;
    private TextView answerText6;
    private TextView answerText7;
    private TextView answerText8;
    private TextView answerText9;
    private CheckBox answerCheckBox0;
    private CheckBox answerCheckBox1;
    private CheckBox answerCheckBox2;
    private CheckBox answerCheckBox3;
    private CheckBox answerCheckBox4;
    private CheckBox answerCheckBox5;
    private CheckBox answerCheckBox6;
    private CheckBox answerCheckBox7;
    private CheckBox answerCheckBox8;
    private CheckBox answerCheckBox9;

    private ViewGroup answerLayout0;
    private ViewGroup answerLayout1;
    private ViewGroup answerLayout2;
    private ViewGroup answerLayout3;
    private ViewGroup answerLayout4;
    private ViewGroup answerLayout5;
    private ViewGroup answerLayout6;
    private ViewGroup answerLayout7;
    private ViewGroup answerLayout8;
    private ViewGroup answerLayout9;

    /**
     * Holds only the boxes bound to an answer, in answer order. Hidden rows never join, so neither
     * the exclusivity loop nor commit looks at them.
     */
    private List<CheckBox> answerBoxes = new ArrayList<>();

    /**
     * Supplies key, title and filterGroup (question, answers, correctAnswer). It is read in
     * onViewCreated and again in the commit handler.
     */
    private Movie movie;

    /**
     * The codes of the movies whose validation was already answered right (the vote35_correct
     * list of PreferenceStore), handed over by the movie list, whose participate button reads it
     * without reading the store again. A right answer is remembered here as well as in the store.
     */
    private List<String> correctVotes;

    public static Vote35ValidationDialog newInstance() {
        return new Vote35ValidationDialog();
    }

    /**
     * The visible text is the answer's text while the tag holds its code; the code is what
     * commit compares with correctAnswer.
     */
    private void bindAnswer(ViewGroup layout, TextView answerText, final CheckBox answerBox, GenreOption answer, FilterGroup filter) {
        layout.setVisibility(View.VISIBLE);
        answerText.setText(answer.text);
        answerBox.setTag(answer.code);
        answerBoxes.add(answerBox);

        answerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Only one answer may be checked at a time
                    for (CheckBox box: answerBoxes) {
                        // Boxes are told apart by view id, so each bound box needs its own id. The
                        // setChecked(false) calls fire the other boxes' listeners with isChecked
                        // false, and those return without acting. For example, ticking box 2 while
                        // box 0 is checked unchecks box 0 and stops there.
                        if (box.getId() != answerBox.getId()) {
                            box.setChecked(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides every row, so only rows that bindAnswer later reveals are shown. With three answers,
     * rows 3 to 9 stay gone.
     */
    public void hideAnswers() {
        answerLayout0.setVisibility(View.GONE);
        answerLayout1.setVisibility(View.GONE);
        answerLayout2.setVisibility(View.GONE);
        answerLayout3.setVisibility(View.GONE);
        answerLayout4.setVisibility(View.GONE);
        answerLayout5.setVisibility(View.GONE);
        answerLayout6.setVisibility(View.GONE);
        answerLayout7.setVisibility(View.GONE);
        answerLayout8.setVisibility(View.GONE);
        answerLayout9.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_vote35_movie_validation, container, false);

        // Requested while the view is created, before the dialog's content is added, as window
        // features require.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (Button) view.findViewById(R.id.back_btn);
        commitButton = (Button) view.findViewById(R.id.commit_btn);

        questionText = (TextView) view.findViewById(R.id.item_question);
        answerText0 = (TextView) view.findViewById(R.id.item_answer_0);
        answerText1 = (TextView) view.findViewById(R.id.item_answer_1);
        answerText2 = (TextView) view.findViewById(R.id.item_answer_2);
        answerText3 = (TextView) view.findViewById(R.id.item_answer_3);
        answerText4 = (TextView) view.findViewById(R.id.item_answer_4);
        answerText5 = (TextView) view.findViewById(R.id.item_answer_5);
        answerText6 = (TextView) view.findViewById(R.id.item_answer_6);
        answerText7 = (TextView) view.findViewById(R.id.item_answer_7);
        answerText8 = (TextView) view.findViewById(R.id.item_answer_8);
        answerText9 = (TextView) view.findViewById(R.id.item_answer_9);

        answerCheckBox0 = (CheckBox) view.findViewById(R.id.item_check_0);
        answerCheckBox1 = (CheckBox) view.findViewById(R.id.item_check_1);
        answerCheckBox2 = (CheckBox) view.findViewById(R.id.item_check_2);
        answerCheckBox3 = (CheckBox) view.findViewById(R.id.item_check_3);
        answerCheckBox4 = (CheckBox) view.findViewById(R.id.item_check_4);
        answerCheckBox5 = (CheckBox) view.findViewById(R.id.item_check_5);
        answerCheckBox6 = (CheckBox) view.findViewById(R.id.item_check_6);
        answerCheckBox7 = (CheckBox) view.findViewById(R.id.item_check_7);
        answerCheckBox8 = (CheckBox) view.findViewById(R.id.item_check_8);
        answerCheckBox9 = (CheckBox) view.findViewById(R.id.item_check_9);

        answerLayout0 = (ViewGroup) view.findViewById(R.id.item_layout_0);
        answerLayout1 = (ViewGroup) view.findViewById(R.id.item_layout_1);
        answerLayout2 = (ViewGroup) view.findViewById(R.id.item_layout_2);
        answerLayout3 = (ViewGroup) view.findViewById(R.id.item_layout_3);
        answerLayout4 = (ViewGroup) view.findViewById(R.id.item_layout_4);
        answerLayout5 = (ViewGroup) view.findViewById(R.id.item_layout_5);
        answerLayout6 = (ViewGroup) view.findViewById(R.id.item_layout_6);
        answerLayout7 = (ViewGroup) view.findViewById(R.id.item_layout_7);
        answerLayout8 = (ViewGroup) view.findViewById(R.id.item_layout_8);
        answerLayout9 = (ViewGroup) view.findViewById(R.id.item_layout_9);

        // Recreated by the system (a rotation, a restored process) without setMovie: there is no
        // question to ask, so the dialog closes.
        if (movie == null) {
            dismissAllowingStateLoss();
            return;
        }

        // filterGroup is used without a null check, so any movie passed to setMovie must carry
        // one.
        FilterGroup filter = movie.filterGroup;

        // Rows are hidden before binding, so with fewer than ten answers the unused rows stay
        // gone.
        hideAnswers();

        questionText.setText(filter.question);

        // With null answers no answer is shown, and commit can only show the required-choice
        // snackbar.
        if (filter.answers != null) {
            // Indexes past 9 match no case and are skipped. Twelve answers show only rows 0 to 9,
            // and answers 10 and 11 can never be chosen.
            for (int i = 0; i < filter.answers.size(); i++) {
                GenreOption answer = filter.answers.get(i);

                switch(i) {
                    case 0:
                        bindAnswer(answerLayout0, answerText0, answerCheckBox0, answer, filter);
                        break;
                    case 1:
                        bindAnswer(answerLayout1, answerText1, answerCheckBox1, answer, filter);
                        break;
                    case 2:
                        bindAnswer(answerLayout2, answerText2, answerCheckBox2, answer, filter);
                        break;
                    case 3:
                        bindAnswer(answerLayout3, answerText3, answerCheckBox3, answer, filter);
                        break;
                    case 4:
                        bindAnswer(answerLayout4, answerText4, answerCheckBox4, answer, filter);
                        break;
                    case 5:
                        bindAnswer(answerLayout5, answerText5, answerCheckBox5, answer, filter);
                        break;
                    case 6:
                        bindAnswer(answerLayout6, answerText6, answerCheckBox6, answer, filter);
                        break;
                    case 7:
                        bindAnswer(answerLayout7, answerText7, answerCheckBox7, answer, filter);
                        break;
                    case 8:
                        bindAnswer(answerLayout8, answerText8, answerCheckBox8, answer, filter);
                        break;
                    case 9:
                        bindAnswer(answerLayout9, answerText9, answerCheckBox9, answer, filter);
                        break;
                }

            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    dismiss();
                }
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stays null when no box is checked. Otherwise the first checked box in answer
                // order wins, and the listeners keep at most one box checked.
                String answerTag = null;

                for (CheckBox answerBox: answerBoxes) {
                    if (answerBox.isChecked()) {
                        // The tag is the answer code set by bindAnswer; String.valueOf turns it
                        // into the string that is compared with correctAnswer.
                        answerTag = String.valueOf(answerBox.getTag());
                        break;
                    }
                }

                if (answerTag != null) {
                    PreferenceStore store = new PreferenceStore(getActivity());
                    // An exact string match. If correctAnswer is "3", only the box tagged "3"
                    // counts as right.
                    if (movie.filterGroup.correctAnswer.equals(answerTag)) {
                        store.addVote35Correct(movie.key);
                        // Appended to the caller's list from setCorrectVotes, so the caller sees
                        // the new key without reading the store again.
                        correctVotes.add(movie.key);
                        Toast.makeText(getActivity(), R.string.v35_validation_right, Toast.LENGTH_SHORT).show();
                        dismiss();
                        // The voting screen's title is a fixed prefix plus the movie title. It
                        // replaces R.id.container under the tag FRAGMENT_F_35_VOTE.
                        VotingFragment votingFragment = VotingFragment.newInstance(false,"نظرسنجی فیلم " + movie.title, movie.key);
                        FragmentHelper.replaceFragment(getActivity(), votingFragment, R.id.container, "FRAGMENT_F_35_VOTE");

                    } else {
                        // A wrong answer is recorded too and the dialog closes. notifyDataSetChanged() is then called
                        // on the adapter only when the fragment under that tag is a
                        // SpecialListFragment2 with a non-null adapter.
                        store.addVote35Wrong(movie.key);
                        Toast.makeText(getActivity(), R.string.v35_validation_wrong, Toast.LENGTH_SHORT).show();
                        dismiss();
                        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_F_35_VOTE_MOVIES");
                        if (fragment instanceof SpecialListFragment2) {
                            SpecialListFragment2 listFragment = (SpecialListFragment2)fragment;
                            if (listFragment.adapter != null) {
                                listFragment.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // With nothing checked, nothing is saved, the dialog stays open and a red
                    // snackbar asks for a choice.
                    AppUtils.showRedSnackbar(getView(), R.string.error_required_checked);
                }
            }
        });
    }

    /**
     * Only stores the reference. A call after the view exists does not rebind the question or its
     * answers.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
    }

    /**
     * Kept by reference and appended to on a right answer, so it must be non-null before the user
     * commits.
     */
    public void setCorrectVotes(List<String> correctVotes) {
        this.correctVotes = correctVotes;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width comes from the same dimension resource the exit dialog uses, and the height
        // wraps the content. Both are skipped when there is no dialog.
        if (getDialog() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = getResources().getDimensionPixelSize(R.dimen.dialog_goto_login_width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            getDialog().getWindow().setAttributes(params);
        }
    }
}
