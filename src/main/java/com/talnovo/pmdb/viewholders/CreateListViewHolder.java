/*
 * Wraps a row with a title, a subtitle and the layout group for creating a new list, each kept in
 * a final field when the holder is built.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class CreateListViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final ViewGroup createNewListLayout;

    public CreateListViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.list_title);
        subtitle = (TextView) itemView.findViewById(R.id.list_subtitle);
        // Cast to ViewGroup, so any container widget with this id in the layout passes the cast.
        createNewListLayout = (ViewGroup) itemView.findViewById(R.id.create_new_list_layout);
    }
}
