/*
 * Holds the views of a list header row: title and refine texts, a plus icon, lock and edit icons,
 * and the add-to-list layout, all found once by id.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class ListHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView refine;
    /**
     * plusIcon is a TextView, not an ImageView, so R.id.plus_icon must name a text widget in the
     * layout or the cast in the constructor fails.
     */
    public final TextView plusIcon;
    public final ImageView lockIcon;
    public final ImageView editIcon;
    public final ViewGroup addToListLayout;

    public ListHeaderViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.list_title);
        refine = (TextView) itemView.findViewById(R.id.refine);
        plusIcon = (TextView) itemView.findViewById(R.id.plus_icon);
        lockIcon = (ImageView) itemView.findViewById(R.id.lock_icon);
        editIcon = (ImageView) itemView.findViewById(R.id.edit_icon);
        addToListLayout = (ViewGroup) itemView.findViewById(R.id.add_to_list_layout);
    }
}
