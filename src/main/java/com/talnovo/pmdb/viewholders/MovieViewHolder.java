/*
 * Holds the many optional parts of a movie card: a title and two descriptions, three images with
 * their layout, a single image with its own layout, a thumbnail cover with image and play icon, a
 * ribbon, another cover image and two dividers. Every view is found once by id so binds reuse the
 * references.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class MovieViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final ImageView image2;
    public final ImageView image3;
    public final ImageView oneImage;
    public final ImageView movieThumbPlayIcon;
    public final ImageView movieThumbImage;
    public final ImageView ribbon;
    public final ImageView movieOtherCover;
    public final TextView title;
    public final TextView descriptionTop;
    public final TextView descriptionBottom;
    public final ViewGroup imagesLayout;
    public final ViewGroup oneImageLayout;
    public final ViewGroup movieThumbCoverLayout;
    /**
     * The dividers are plain Views, so they need no cast and any widget type works for them in the
     * layout.
     */
    public final View dividerTop;
    public final View dividerBottom;

    /**
     * Each cast must match the widget type in the layout, or building the holder throws
     * ClassCastException. movieThumbPlayIcon must be an ImageView.
     */
    public MovieViewHolder(View itemView) {
        super(itemView);
        // Every field is final and set only here; an id absent from the inflated layout leaves its
        // field null, so one layout may omit parts the card does not use.
        title = (TextView) itemView.findViewById(R.id.item_title);
        descriptionTop = (TextView) itemView.findViewById(R.id.item_description_top);
        descriptionBottom = (TextView) itemView.findViewById(R.id.item_description_bottom);
        image = (ImageView) itemView.findViewById(R.id.item_image);
        image2 = (ImageView) itemView.findViewById(R.id.item_image2);
        image3 = (ImageView) itemView.findViewById(R.id.item_image3);
        oneImage = (ImageView) itemView.findViewById(R.id.item_one_image);
        dividerTop = itemView.findViewById(R.id.dividerTop);
        dividerBottom = itemView.findViewById(R.id.dividerBottom);
        // These three layouts are cast to ViewGroup, so their ids must name container widgets in
        // the layout.
        oneImageLayout = (ViewGroup) itemView.findViewById(R.id.item_one_image_layout);
        imagesLayout = (ViewGroup) itemView.findViewById(R.id.item_images_layout);
        movieThumbCoverLayout = (ViewGroup) itemView.findViewById(R.id.item_movie_thumb_cover_layout);
        movieThumbImage = (ImageView) itemView.findViewById(R.id.item_movie_thumb_image);
        ribbon = (ImageView) itemView.findViewById(R.id.item_ribbon);
        movieOtherCover = (ImageView) itemView.findViewById(R.id.item_movie_other_cover);
        movieThumbPlayIcon = (ImageView) itemView.findViewById(R.id.item_play_for_movie_thumb_layout);
    }
}
