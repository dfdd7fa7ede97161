/*
 * Keeps references to an image and a play icon inside one item view, found once by id so later
 * binds skip the lookup.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talnovo.pmdb.R;

public class ImagePlayViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final ImageView playIcon;

    public ImagePlayViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
    }
}
