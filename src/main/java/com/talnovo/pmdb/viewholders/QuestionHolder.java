/*
 * Holds one question row with a fixed set of ten answer slots numbered 0 to 9, each made of a
 * layout, a check box and an answer text. The constructor finds all thirty-one views once.
 * hideLayouts collapses every slot so binding code can then show only as many slots as the
 * question has answers. A question can show at most ten answers, since there is no eleventh slot.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class QuestionHolder extends RecyclerView.ViewHolder {

    /**
     * Slot n is made of answerN, checkN and layoutN; the three fields with the same digit belong
     * together.
     */
    public final TextView question, answer0, answer1, answer2, answer3, answer4, answer5, answer6, answer7, answer8, answer9;
    public final CheckBox check0, check1, check2, check3, check4, check5, check6, check7, check8, check9;
    public final ViewGroup layout0, layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9;

    public QuestionHolder(View v) {
        super(v);
        question = (TextView) v.findViewById(R.id.item_question);
        answer0 = (TextView) v.findViewById(R.id.item_answer_0);
        answer1 = (TextView) v.findViewById(R.id.item_answer_1);
        answer2 = (TextView) v.findViewById(R.id.item_answer_2);
        answer3 = (TextView) v.findViewById(R.id.item_answer_3);
        answer4 = (TextView) v.findViewById(R.id.item_answer_4);
        answer5 = (TextView) v.findViewById(R.id.item_answer_5);
        answer6 = (TextView) v.findViewById(R.id.item_answer_6);
        answer7 = (TextView) v.findViewById(R.id.item_answer_7);
        answer8 = (TextView) v.findViewById(R.id.item_answer_8);
        answer9 = (TextView) v.findViewById(R.id.item_answer_9);
        check0 = (CheckBox) v.findViewById(R.id.item_check_0);
        check1 = (CheckBox) v.findViewById(R.id.item_check_1);
        check2 = (CheckBox) v.findViewById(R.id.item_check_2);
        check3 = (CheckBox) v.findViewById(R.id.item_check_3);
        check4 = (CheckBox) v.findViewById(R.id.item_check_4);
        check5 = (CheckBox) v.findViewById(R.id.item_check_5);
        check6 = (CheckBox) v.findViewById(R.id.item_check_6);
        check7 = (CheckBox) v.findViewById(R.id.item_check_7);
        check8 = (CheckBox) v.findViewById(R.id.item_check_8);
        check9 = (CheckBox) v.findViewById(R.id.item_check_9);
        layout0 = (ViewGroup) v.findViewById(R.id.item_layout_0);
        layout1 = (ViewGroup) v.findViewById(R.id.item_layout_1);
        layout2 = (ViewGroup) v.findViewById(R.id.item_layout_2);
        layout3 = (ViewGroup) v.findViewById(R.id.item_layout_3);
        layout4 = (ViewGroup) v.findViewById(R.id.item_layout_4);
        layout5 = (ViewGroup) v.findViewById(R.id.item_layout_5);
        layout6 = (ViewGroup) v.findViewById(R.id.item_layout_6);
        layout7 = (ViewGroup) v.findViewById(R.id.item_layout_7);
        layout8 = (ViewGroup) v.findViewById(R.id.item_layout_8);
        layout9 = (ViewGroup) v.findViewById(R.id.item_layout_9);
    }

    /**
     * Sets all ten slot layouts to GONE, which hides their check boxes and texts with them and
     * frees their space. A reused holder keeps whatever visibility the last bound question left.
     * For example, after a question with five answers, binding one with three answers shows only
     * slots 0 to 2 if this runs first. Check states and texts are left as they were.
     */
    public void hideLayouts() {
        layout0.setVisibility(View.GONE);
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        layout4.setVisibility(View.GONE);
        layout5.setVisibility(View.GONE);
        layout6.setVisibility(View.GONE);
        layout7.setVisibility(View.GONE);
        layout8.setVisibility(View.GONE);
        layout9.setVisibility(View.GONE);
    }
}
