/*
 * Lists mixed search results, people and movies, in one RecyclerView and numbers each row from 1.
 * getItemViewType sends Person items to the person layout and every other item to the movie
 * layout. onBindViewHolder casts each item back the same way, so any non-Person item must be a
 * Movie. Person rows show name, jobs and a thumbnail and open ProfileFragment. Movie rows show the
 * title with year, duration and genres, ratings, extra info and a watchlist ribbon, and what a tap
 * does depends on mode.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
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
import com.talnovo.pmdb.event.CinemaSelectedEvent;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.CastItemViewHolder;
import com.talnovo.pmdb.viewholders.RatingViewHolder;

import java.util.List;

public class SearchResultAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private List<BaseItem> items;
    /**
     * Read at tap time on a movie row: 1 posts a CinemaSelectedEvent, 2 or 10 open
     * MovieProfileFragment, and other values do nothing.
     */
    private int mode;
    /**
     * Cast to FragmentActivity when a row is tapped, so it must be one for navigation to work.
     */
    private Context context;

    public SearchResultAdapter2(List<BaseItem> items, int mode, Context context) {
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
        BaseItem item = items.get(position);

        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        // The number is the 1-based display position, e.g. position 2 shows "3. ". Its length is
        // used below to place the year span.
        String itemNumber = (position + 1) + ". ";

        if (item instanceof Person) {
            final CastItemViewHolder castItemViewHolder = (CastItemViewHolder) holder;
            final Person person = (Person) item;
            castItemViewHolder.title.setText(itemNumber + person.title);
            castItemViewHolder.subtitle.setText(person.jobs);

            String fileName = person.imageCode + ".jpg";
            // The hash covers only the "<imageCode>.jpg" part, so the query string is appended
            // after it is computed.
            fileName = fileName + "?h=" + AppUtils.hmacSha512Hex(fileName);
            // Picasso loads the thumbnail asynchronously into the holder's image, and noFade shows
            // it without the fade-in animation.
            com.squareup.picasso.Picasso.with(context).load("http://app.example/pmdb/rrs/profileThumb/" + fileName).noFade().into(castItemViewHolder.image);

            castItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The person's key and title go to the profile, which replaces the content of
                    // R.id.container under the tag FRAGMENT_PERSON.
                    ProfileFragment personFragment = ProfileFragment.newInstance(person.key, person.title);
                    FragmentHelper.replaceFragment((FragmentActivity) context, personFragment, R.id.container,
                            "FRAGMENT_PERSON");
                }
            });

        } else {
            final RatingViewHolder ratingViewHolder = (RatingViewHolder) holder;
            final Movie movie = (Movie) item;

            Spannable title = new SpannableString(itemNumber + movie.title + " (" + movie.year + ")");
            // Colors the " (year)" tail. With "3. " and a 4-character title the span starts
            // at index 7 and runs to the end. themeMode 0 picks white_transparent; any other value
            // picks dark3_transparent.
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ApplicationContext.themeMode == 0 ? R.color.white_transparent : R.color.dark3_transparent)),
                    movie.title.length() + itemNumber.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // genres is used without a null check. When it is empty, no " - " separator is
            // added. The subtitle row is hidden only when both parts are empty.
            Spannable subtitle = new SpannableString(movie.duration +
                    (!movie.genres.isEmpty() ? " - " + movie.genres : ""));

            ratingViewHolder.title.setText(title);
            // Both branches set visibility because holders are recycled.
            if (subtitle.length() != 0) {
                ratingViewHolder.subtitle.setVisibility(View.VISIBLE);
                ratingViewHolder.subtitle.setText(subtitle);
            } else {
                ratingViewHolder.subtitle.setVisibility(View.GONE);
            }

            if (movie.contentRating != null && !movie.contentRating.isEmpty()) {
                ratingViewHolder.rateIcon.setVisibility(View.VISIBLE);
                ratingViewHolder.rateIcon.setText(movie.contentRating);
            } else {
                ratingViewHolder.rateIcon.setVisibility(View.GONE);
            }

            // An imdbRating of exactly 0 counts as no rating and is hidden. String.format uses the
            // default locale, so the digits and decimal separator follow it; e.g. 7.0 is shown as
            // "7.0" in an English locale.
            if (movie.imdbRating != 0) {
                ratingViewHolder.imdbRating.setVisibility(View.VISIBLE);
                ratingViewHolder.imdbRating.setText(String.format("%.1f", movie.imdbRating));
            } else {
                ratingViewHolder.imdbRating.setVisibility(View.GONE);
            }
            // pmdbRating is always shown, even when it is 0.
            ratingViewHolder.pmdbRating.setText(String.format("%.1f", movie.pmdbRating));
            if (movie.userRating != null) {
                ratingViewHolder.userRating.setVisibility(View.VISIBLE);
                ratingViewHolder.userRating.setText(String.valueOf(movie.userRating));
            } else {
                ratingViewHolder.userRating.setVisibility(View.GONE);
            }

            if (movie.extraInfo != null && !movie.extraInfo.isEmpty()) {
                ratingViewHolder.subtitle2.setVisibility(View.VISIBLE);
                ratingViewHolder.subtitle2.setText(movie.extraInfo);
            } else {
                ratingViewHolder.subtitle2.setVisibility(View.GONE);
            }

            // The ribbon image shows whether the movie is saved; tapping it toggles the watchlist
            // below.
            if (movie.isSaved()) {
                ratingViewHolder.ribbon.setImageResource(R.drawable.watchribbon_present);
            } else {
                ratingViewHolder.ribbon.setImageResource(R.drawable.watchribbon_absent);
            }

            ratingViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SearchResultAdapter2.this.mode == 1) {
                        de.greenrobot.event.EventBus.getDefault().post(new CinemaSelectedEvent(movie.key, movie.title, true));
                    } else if (SearchResultAdapter2.this.mode == 2 || SearchResultAdapter2.this.mode == 10) {
                        MovieProfileFragment movieFragment = MovieProfileFragment.newInstance(movie.key, movie.title);
                        FragmentHelper.replaceFragment((FragmentActivity) context, movieFragment, R.id.container,
                                "FRAGMENT_MOVIE");
                    }
                }
            });

            ratingViewHolder.ribbon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the movie in the current user's watchlist list; this adapter is
                    // passed along with the movie and context.
                    new MovieActions().toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST,
                            context, SearchResultAdapter2.this, false);
                }
            });

            String fileName = movie.imageCode + ".jpg";
            fileName = fileName + "?h=" + AppUtils.hmacSha512Hex(fileName);
            // Uses the same hashed file name scheme as person rows, under the movie thumbnail
            // path.
            com.squareup.picasso.Picasso.with(context).load("http://app.example/pmdb/rrs/profileThumbMovie/" + fileName).noFade().into(ratingViewHolder.image);
        }
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem item = items.get(position);
        // Must match the casts in onBindViewHolder: 1 means CastItemViewHolder and 2 means
        // RatingViewHolder.
        if (item instanceof Person) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_person_item, parent, false);
            viewHolder = new CastItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_movie_item, parent, false);
            viewHolder = new RatingViewHolder(view);
        }

        return viewHolder;
    }
}
