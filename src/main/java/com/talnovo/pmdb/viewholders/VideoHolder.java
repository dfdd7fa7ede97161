/*
 * Holds the views of one video item: an image, a title and subtitle, the outer item container and
 * a description container. The constructor only looks them up by id. Storing both containers lets
 * a whole area be hidden or resized as one view without touching the image.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class VideoHolder extends RecyclerView.ViewHolder {

    public final ImageView image;
    public final ViewGroup itemContainer, descContainer;
    public final TextView title, subtitle;

    public VideoHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.item_image);
        itemContainer = (ViewGroup) itemView.findViewById(R.id.item_container);
        descContainer = (ViewGroup) itemView.findViewById(R.id.video_desc_container);
        title = (TextView) itemView.findViewById(R.id.item_title);
        subtitle = (TextView) itemView.findViewById(R.id.item_subtitle);
    }
}
