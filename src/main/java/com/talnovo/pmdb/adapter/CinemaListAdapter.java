/*
 * Binds a mixed list of cinema entries (LinkItem) and movie entries (Movie) into a RecyclerView,
 * and picks each row's layout from the item's runtime type. getItemViewType, onCreateViewHolder
 * and onBindViewHolder all make the same LinkItem-or-not split, so the holder cast in the bind
 * step matches the layout that was inflated. The mode given at construction decides whether cinema
 * rows or movie rows show their showtimes. Cinema rows can open a map screen. Movie rows open a
 * movie profile fragment in the host activity's container and load a thumbnail by a hashed file
 * name.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.MapsActivity;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.LinkItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.MapItemViewHolder;
import com.talnovo.pmdb.viewholders.RatingViewHolder;

import java.util.List;

/**
 * Displays cinema list
 */
public class CinemaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference, not copied; getItemCount and getItemViewType read it
     * directly, so changes made by the caller show up on the next layout pass.
     */
    private List<BaseItem> items;
    /**
     * Movie-row clicks cast this to FragmentActivity, so a context holding movies must be such an
     * activity.
     */
    private Context context;
    /**
     * mode 1 shows a LinkItem's showtimes text in the showtimes area, mode 2 a Movie's showtimes; any
     * other value hides that area for both.
     */
    private int mode;

    public CinemaListAdapter(List<BaseItem> items, int mode, Context context) {
        this.items = items;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every non-LinkItem element is cast to Movie below, so the list may hold only these two
        // types.
        BaseItem base = items.get(position);

        /* Set theme colors*/
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        if (base instanceof LinkItem) {

            final MapItemViewHolder h = (MapItemViewHolder) holder;
            final LinkItem item = (LinkItem) base;

            h.title.setText(item.name);
            // address and phone are shown as plain text in the two subtitle lines.
            h.subtitle.setText(item.address);
            h.subtitle2.setText(item.phone);

            // A cinema's showtimes appear only in mode 1 and only when the text is non-empty;
            // otherwise the area is collapsed with GONE.
            if (mode == 1 && item.showtimes != null && !item.showtimes.isEmpty()) {
                h.sanceTimes.setText(item.showtimes);
                h.sanceLayout.setVisibility(View.VISIBLE);
            } else {
                h.sanceLayout.setVisibility(View.GONE);
            }

            /* Show map icon if cinema coordinate is available*/
            if (item.coordinate.split(",").length == 2) {
                h.icon.setVisibility(View.VISIBLE);
                h.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map screen receives the cinema's name and its raw "lat,lng"-style
                        // coordinate string as extras.
                        Intent i = new Intent(context, MapsActivity.class);
                        i.putExtra("CINEMA_NAME", item.name);
                        i.putExtra("CINEMA_COORDINATE", item.coordinate);
                        context.startActivity(i);
                    }
                });
            } else {
                h.icon.setVisibility(View.GONE);
            }

            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        } else {
            /* Movie item*/
            RatingViewHolder h = (RatingViewHolder) holder;
            // This cast holds only because getItemViewType sends every non-LinkItem to the
            // RatingViewHolder layout.
            final Movie movie = (Movie) base;

            /* Display movie title and release year in different text color*/
            Spannable titleText = new SpannableString(movie.title + " (" + movie.year + ")");
            // themeMode 0 picks the white translucent color for the year part, and any other value
            // picks the dark one.
            int titleOriginalColor = ContextCompat.getColor(context, ApplicationContext.themeMode == 0 ? R.color.white_transparent : R.color.dark3_transparent);
            // The span starts where the title ends, e.g. "Up" with year 2009 builds "Up (2009)"
            // and colors indices 2 to 9, which is " (2009)".
            titleText.setSpan(new ForegroundColorSpan(titleOriginalColor), movie.title.length() , titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // No separator is added when genres is empty; the subtitle is hidden only when
            // the whole string is empty.
            Spannable subtitle = new SpannableString(movie.duration + (!movie.genres.isEmpty() ? " - " + movie.genres : ""));

            h.title.setText(titleText);
            if (subtitle.length() != 0) {
                h.subtitle.setVisibility(View.VISIBLE);
                h.subtitle.setText(subtitle);
            } else {
                h.subtitle.setVisibility(View.GONE);
            }

            if (movie.contentRating != null && !movie.contentRating.isEmpty()) {
                h.rateIcon.setVisibility(View.VISIBLE);
                h.rateIcon.setText(movie.contentRating);
            } else {
                h.rateIcon.setVisibility(View.GONE);
            }

            // A rating of exactly 0.0 is treated as missing and hides the view.
            if (movie.imdbRating != 0.0f) {
                h.imdbRating.setVisibility(View.VISIBLE);
                // Rounds to one decimal in the default locale, e.g. 7.0f shows "7.0".
                h.imdbRating.setText(String.format("%.1f", movie.imdbRating));
            } else {
                h.imdbRating.setVisibility(View.GONE);
            }

            // Always shown, so a zero pmdbRating appears as "0.0".
            h.pmdbRating.setText(String.format("%.1f", movie.pmdbRating));

            if (movie.userRating != null) {
                h.userRating.setVisibility(View.VISIBLE);
                // userRating is shown as plain text in its view and hidden only when null.
                h.userRating.setText(String.valueOf(movie.userRating));
            } else {
                h.userRating.setVisibility(View.GONE);
            }

            // A movie's showtimes show only in mode 2, the mirror of the cinema rule above.
            if (mode == 2 && movie.showtimes != null && !movie.showtimes.isEmpty()) {
                h.sanceTimes.setText(movie.showtimes);
                h.sanceLayout.setVisibility(View.VISIBLE);
            } else {
                h.sanceLayout.setVisibility(View.GONE);
            }

            /* Launch movie profile*/
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile is opened with the movie's key and title; replaceFragment puts
                    // it into R.id.container under the tag "FRAGMENT_MOVIE".
                    MovieProfileFragment movieProfileFragment = MovieProfileFragment.newInstance(movie.key, movie.title);
                    FragmentHelper.replaceFragment(((android.support.v4.app.FragmentActivity) context), movieProfileFragment, R.id.container, "FRAGMENT_MOVIE");
                }
            });

            String fileName = movie.imageCode + ".jpg";
            // The hash is computed over "<imageCode>.jpg" alone and appended as the h query value.
            final String fileNameWithHash = fileName + "?h=" + AppUtils.hmacSha512Hex(fileName);

            com.squareup.picasso.Picasso.with(context).load("http://images.example/pmdb/rrs/profileThumbMovie/" + fileNameWithHash).noFade().into(h.image);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 selects the cinema layout and 2 the movie layout, matching the check in
        // onBindViewHolder.
        return items.get(position) instanceof LinkItem ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than 1 gets the movie layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cinema_item, parent, false);
            holder = new MapItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_movie_cinema_item, parent, false);
            holder = new RatingViewHolder(v);
        }
        return holder;
    }

}
