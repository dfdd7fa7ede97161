/*
 * Binds a mixed list of Person and Movie items to RecyclerView rows, grouping rows under sticky
 * headers keyed by each movie's user rating. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all split on the same instanceof Person test, so the holder cast in
 * onBindViewHolder only holds while the three agree. getHeaderId supplies the grouping key and
 * onBindHeaderViewHolder writes that rating into the inflated header. Row taps replace the
 * container fragment with a profile, and the ribbon hands the movie and this adapter to
 * MovieActions.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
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
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

/**
 * Mixed list: Person items use list_person_item and everything else is cast to Movie. The sticky header
 * methods below inflate view_header and fill it from each Movie's userRating.
 */
public class FilmographyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up here once
     * the adapter is notified.
     */
    private List<BaseItem> items;
    /**
     * Used for image loading and colours, and cast to FragmentActivity in every click handler, so
     * it must be one.
     */
    private Context context;

    public FilmographyAdapter(List<BaseItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // onBindHeaderViewHolder casts this view straight to TextView, so view_header's root has
        // to be a TextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final BaseItem baseItem = items.get(position);

        // Both row layouts need a ViewGroup root, because itemView is cast to ViewGroup here for
        // every row.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        if (baseItem instanceof Person) {

            // This cast holds because getItemViewType returned 1 for a Person and
            // onCreateViewHolder built a CastItemViewHolder for that type.
            CastItemViewHolder personHolder = (CastItemViewHolder) holder;
            final Person person = (Person) baseItem;

            personHolder.title.setText(person.title);
            personHolder.subtitle.setText(person.jobs);

            // The hash is taken over the bare file name, then appended as the h query value. For
            // example, imageCode 7 signs "7.jpg" and requests "7.jpg?h=" plus that hex.
            String basePictureImageName = person.imageCode + ".jpg";
            String hmac = AppUtils.hmacSha512Hex(basePictureImageName);
            String fileNameWithHash = basePictureImageName + "?h=" + hmac;

            com.squareup.picasso.Picasso.with(context)
                    .load("http://images.example/pmdb/rrs/profileThumb/" + fileNameWithHash)
                    .noFade()
                    .into(personHolder.image);

            // Setting the listener on every bind replaces the one left on a recycled row, so a tap
            // always opens the person bound last.
            personHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ProfileFragment profileFragment = ProfileFragment.newInstance(person.key, person.title);
                    FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                }
            });

        } else {

            // Every non-Person gets view type 2 and a RatingViewHolder, and the Movie cast below
            // means every non-Person item must be a Movie.
            RatingViewHolder movieHolder = (RatingViewHolder) holder;
            final Movie movie = (Movie) baseItem;

            // The span runs from the title's length to the end, so only " (year)" is tinted. For
            // example, title "Up" and year 2009 give "Up (2009)" with the span over positions 2 to
            // 9.
            Spannable spannable = new SpannableString(movie.title + " (" + movie.year + ")");
            // themeMode 0 uses white_transparent; any other value uses dark3_transparent.
            if (ApplicationContext.themeMode == 0)
                spannable.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context, R.color.white_transparent)), movie.title.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                spannable.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context, R.color.dark3_transparent)), movie.title.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // genres must be non-null. The subtitle is hidden only when this whole text
            // comes out empty.
            Spannable subtitle = new SpannableString(movie.duration + (!movie.genres.isEmpty() ? " - " + movie.genres : ""));
            movieHolder.title.setText(spannable);

            if (subtitle.length() != 0) {
                movieHolder.subtitle.setVisibility(View.VISIBLE);
                movieHolder.subtitle.setText(subtitle);
            } else {
                movieHolder.subtitle.setVisibility(View.GONE);
            }

            // Each branch sets visibility because a recycled row may still show the previous
            // movie's icon.
            if (movie.contentRating != null && !movie.contentRating.isEmpty()) {
                movieHolder.rateIcon.setVisibility(View.VISIBLE);
                movieHolder.rateIcon.setText(movie.contentRating);
            } else {
                movieHolder.rateIcon.setVisibility(View.GONE);
            }

            // A zero imdbRating counts as missing. "%.1f" rounds to one decimal in the default
            // locale, so 7.84 shows as "7.8".
            if (movie.imdbRating != 0) {
                movieHolder.imdbRating.setVisibility(View.VISIBLE);
                movieHolder.imdbRating.setText(String.format("%.1f", movie.imdbRating));
            } else {
                movieHolder.imdbRating.setVisibility(View.GONE);
            }

            // Unlike imdbRating, pmdbRating is always shown, so 0 displays as "0.0".
            movieHolder.pmdbRating.setText(String.format("%.1f", movie.pmdbRating));

            // userRating is boxed; null hides the field, while any value including 0 is shown.
            if (movie.userRating != null) {
                movieHolder.userRating.setVisibility(View.VISIBLE);
                movieHolder.userRating.setText(String.valueOf(movie.userRating));
            } else {
                movieHolder.userRating.setVisibility(View.GONE);
            }

            String basePictureImageName = movie.imageCode + ".jpg";
            String hmac = AppUtils.hmacSha512Hex(basePictureImageName);
            String fileNameWithHash = basePictureImageName + "?h=" + hmac;

            com.squareup.picasso.Picasso.with(context)
                    .load("http://images.example/pmdb/rrs/profileThumbMovie/" + fileNameWithHash)
                    .noFade()
                    .into(movieHolder.image);

            // The ribbon image is chosen from isSaved on each bind, so it reflects the movie's
            // state at the last bind.
            if (movie.isSaved())
                movieHolder.ribbon.setImageResource(R.drawable.watchribbon_present);
            else
                movieHolder.ribbon.setImageResource(R.drawable.watchribbon_absent);

            movieHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    MovieProfileFragment movieFragment = MovieProfileFragment.newInstance(movie.key, movie.title);
                    FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, movieFragment, R.id.container, "FRAGMENT_MOVIE");
                }
            });

            // The ribbon has its own listener, separate from the row's, and passes the captured
            // movie and this adapter to the watchlist toggle.
            movieHolder.ribbon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Save movie to watchlist

                    MovieActions movieActions = new MovieActions();
                    movieActions.toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST, context, FilmographyAdapter.this, false);
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Person maps to 1 and every other item to 2; onCreateViewHolder and onBindViewHolder rely
        // on this same split.
        return items.get(position) instanceof Person ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        // Only 1 gets the person layout; any other value falls through to the movie layout.
        if (viewType == 1)
            viewHolder = new CastItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_person_item, parent, false));
        else
            viewHolder = new RatingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_movie_item, parent, false));

        return viewHolder;
    }

    /**
     * The header shows the rating's digits, so userRating 8 shows "8".
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView)
                .setText(String.valueOf(((Movie) getItem(position)).userRating));
    }

    @Override
    public long getHeaderId(int position) {
        // A Person, or a Movie with no userRating, gets a negative id, which means no header, so
        // onBindHeaderViewHolder is only asked for a Movie with a userRating.
        if (!(getItem(position) instanceof Movie) || ((Movie) getItem(position)).userRating == null)
            return -1L;
        // The rating itself is the header id, so adjacent movies rated 8 get id 8 and share one
        // header.
        return ((Movie) getItem(position)).userRating;
    }

    /**
     * A plain index into the list with no bounds check, used by the header methods.
     */
    public BaseItem getItem(int position) {
        return items.get(position);
    }
}
