/*
 * Holds a row's commit button and its loading indicator, found by id in the inflated item view; an
 * id missing from that layout leaves its field null.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.talnovo.pmdb.R;
import com.wang.avi.AVLoadingIndicatorView;

public class CommitViewHolder extends RecyclerView.ViewHolder {
    public final Button commitButton;
    public final AVLoadingIndicatorView loadingIndicator;

    public CommitViewHolder(View itemView) {
        super(itemView);
        commitButton = (Button) itemView.findViewById(R.id.item_commit_btn);
        loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicatorView);
    }
}
