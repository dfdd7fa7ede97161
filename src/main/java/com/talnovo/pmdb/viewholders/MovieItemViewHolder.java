/*
 * Holds a movie row's title, subtitle and image, looked up once from the item view; the ids match
 * those in CastItemViewHolder, so one row layout can back either holder.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class MovieItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final ImageView image;

    public MovieItemViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.item_title);
        subtitle = (TextView) itemView.findViewById(R.id.item_subtitle);
        image = (ImageView) itemView.findViewById(R.id.item_image);
    }
}
