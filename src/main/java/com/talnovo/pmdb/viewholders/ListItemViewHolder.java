/*
 * Holds one list row's title, item count and lock icon, fetched by id once when the holder is
 * built so binding can set them directly.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class ListItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView count;
    public final ImageView lockIcon;

    public ListItemViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.item_title);
        count = (TextView) itemView.findViewById(R.id.item_count);
        lockIcon = (ImageView) itemView.findViewById(R.id.lock_icon);
    }
}
