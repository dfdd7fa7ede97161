/*
 * Holds one news row's title, description, time-and-source text and image, each fetched by id once
 * when the holder is built so later binds reuse the references.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class NewsViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView description;
    public final TextView timeSource;
    public final ImageView image;

    public NewsViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.item_title);
        description = (TextView) itemView.findViewById(R.id.item_description);
        timeSource = (TextView) itemView.findViewById(R.id.item_news_time_source);
        image = (ImageView) itemView.findViewById(R.id.item_image);
    }
}
