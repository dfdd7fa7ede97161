/*
 * Holds the views of a review row: a user review's title, combined date-and-name line and body
 * text, plus critics and users labels and their layouts. The constructor only looks the views up;
 * binding code fills and shows them.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class ReviewHolder extends RecyclerView.ViewHolder {

    public final TextView title, dateName, mainText;
    public final TextView criticsLabel, usersLabel;
    public final ViewGroup criticsLayout, usersLayout;

    public ReviewHolder(View v) {
        super(v);
        title = (TextView) v.findViewById(R.id.user_review_title);
        dateName = (TextView) v.findViewById(R.id.user_review_date_name);
        mainText = (TextView) v.findViewById(R.id.user_review_main);
        criticsLabel = (TextView) v.findViewById(R.id.critics_review_label);
        usersLabel = (TextView) v.findViewById(R.id.user_review_label);
        criticsLayout = (ViewGroup) v.findViewById(R.id.critics_review_layout);
        usersLayout = (ViewGroup) v.findViewById(R.id.users_review_layout);
    }
}
