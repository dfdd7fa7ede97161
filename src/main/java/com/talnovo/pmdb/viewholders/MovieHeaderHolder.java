/*
 * Caches every view of the movie header row: poster and ribbon images, title details, rating
 * groups for IMDb, pmdb and user scores, the rate-this controls and the trailer area. The
 * constructor only looks views up and sets no text or visibility, so binding code fills
 * everything. Because holders are reused, binding code has to set each field for every movie
 * rather than rely on what the layout inflated with.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class MovieHeaderHolder extends RecyclerView.ViewHolder {

    public final ImageView ribbon, profileImage, trailerIcon, userRatingImage;
    public final TextView name, year, duration, genre, introduction, trailerLabel;
    /**
     * Each rating source has three text views, a score and two companion texts, and each is found
     * by its own id, so the sources can be filled independently.
     */
    public final TextView imdbRating, imdbRatingFrom, imdbRating10Label,
            pmdbRating, pmdbRatingFrom, pmdbRating10Label,
            userRating, userRatingFrom, userRating10Label,
            rateLabel, rateIcon, basedOnSeries;
    public final ViewGroup imdbRatingLayout, titleLayout, giveRatingLayout, ratingTitleLayout, ratingValueLayout, trailerLayout;

    public MovieHeaderHolder(View v) {
        super(v);
        // Every lookup is cast to the widget type the field expects. If the inflated layout lacks
        // an id, the field is null; if the id belongs to another widget type, the cast throws
        // ClassCastException while the holder is being built.
        ribbon = (ImageView) v.findViewById(R.id.movie_ribbon);
        name = (TextView) v.findViewById(R.id.movie_name);
        year = (TextView) v.findViewById(R.id.movie_year);
        duration = (TextView) v.findViewById(R.id.movie_duration);
        genre = (TextView) v.findViewById(R.id.movie_genre);
        introduction = (TextView) v.findViewById(R.id.movie_introduction);
        trailerLabel = (TextView) v.findViewById(R.id.movie_watch_trailer_label);
        // imdbRatingLayout is bound to imdb_rating_layout, so showing or hiding it affects only that
        // view, not the pmdb or user ratings.
        imdbRatingLayout = (ViewGroup) v.findViewById(R.id.imdb_rating_layout);
        imdbRating = (TextView) v.findViewById(R.id.imdb_rating);
        imdbRatingFrom = (TextView) v.findViewById(R.id.imdb_rating_from);
        imdbRating10Label = (TextView) v.findViewById(R.id.imdb_rating_10label);
        pmdbRating = (TextView) v.findViewById(R.id.pmdb_rating);
        pmdbRatingFrom = (TextView) v.findViewById(R.id.pmdb_rating_from);
        pmdbRating10Label = (TextView) v.findViewById(R.id.pmdb_rating_10label);
        userRating = (TextView) v.findViewById(R.id.user_rating);
        userRatingFrom = (TextView) v.findViewById(R.id.user_rating_from);
        userRating10Label = (TextView) v.findViewById(R.id.user_rating_10label);
        userRatingImage = (ImageView) v.findViewById(R.id.user_rating_image);
        rateLabel = (TextView) v.findViewById(R.id.rate_this_label);
        // Cast to TextView, so the layout must declare this id as a TextView or a subclass of it.
        rateIcon = (TextView) v.findViewById(R.id.movie_rate_icon);
        basedOnSeries = (TextView) v.findViewById(R.id.movie_type_based_on_series);
        profileImage = (ImageView) v.findViewById(R.id.movie_profile_image);
        trailerIcon = (ImageView) v.findViewById(R.id.movie_play_trailer_icon);
        titleLayout = (ViewGroup) v.findViewById(R.id.movie_title_layout);
        giveRatingLayout = (ViewGroup) v.findViewById(R.id.give_rating_layout);
        ratingTitleLayout = (ViewGroup) v.findViewById(R.id.user_rating_give_rating_title_layout);
        ratingValueLayout = (ViewGroup) v.findViewById(R.id.user_rating_value_layout);
        trailerLayout = (ViewGroup) v.findViewById(R.id.trailer_layout);
    }
}
