/*
 * Holds a rated movie row: title and two subtitles, a rate icon, the imdbRating, pmdbRating and
 * userRating texts, an image with a ribbon, a participate button, and a sance layout with its
 * times text.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class RatingViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final TextView subtitle2;
    /**
     * rateIcon is declared as a TextView, so R.id.movie_rate_icon must be a TextView or a subclass
     * of it for the cast to succeed.
     */
    public final TextView rateIcon;
    public final TextView imdbRating;
    public final TextView pmdbRating;
    public final TextView userRating;
    public final ImageView image;
    public final ImageView ribbon;
    /**
     * participateButton is cast to Button; a layout without R.id.participate_in_voting_btn leaves
     * it null rather than throwing.
     */
    public final Button participateButton;
    public final ViewGroup sanceLayout;
    public final TextView sanceTimes;

    public RatingViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.item_title);
        subtitle = (TextView) itemView.findViewById(R.id.item_subtitle);
        subtitle2 = (TextView) itemView.findViewById(R.id.item_subtitle2);
        imdbRating = (TextView) itemView.findViewById(R.id.imdb_rating);
        pmdbRating = (TextView) itemView.findViewById(R.id.pmdb_rating);
        userRating = (TextView) itemView.findViewById(R.id.user_rating);
        rateIcon = (TextView) itemView.findViewById(R.id.movie_rate_icon);
        image = (ImageView) itemView.findViewById(R.id.item_image);
        ribbon = (ImageView) itemView.findViewById(R.id.item_ribbon);
        participateButton = (Button) itemView.findViewById(R.id.participate_in_voting_btn);
        sanceLayout = (ViewGroup) itemView.findViewById(R.id.sance_layout);
        sanceTimes = (TextView) itemView.findViewById(R.id.sance_times);
    }
}
