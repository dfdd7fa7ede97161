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
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.fragment.EditListFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.SearchFragment;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.ListHeaderViewHolder;
import com.talnovo.pmdb.viewholders.RatingViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing a header row followed by the movies of one list.
 */

public class MovieListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Movie> movies;
    private Context context;
    private Integer listType;

    /**
     * The list is kept by reference, not copied. listType must be non-null because binding the
     * header calls equals on it.
     */
    public MovieListAdapter2 (List<Movie> movies, Integer listType, Context context) {
        this.movies = movies;
        this.listType = listType;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // View type 1 is returned only for position 0, so exactly one header row exists.
        if (viewType == 1) { // for header (edit icon and add button)
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_list_header, parent, false);
            vh = new ListHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_movie_item, parent, false);
            vh = new RatingViewHolder(view);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        ThemeColorizer.applyThemeColors(context, (ViewGroup) viewHolder.itemView);


        if (position == 0) { // if the first row (header)

            ListHeaderViewHolder holder = (ListHeaderViewHolder) viewHolder;

            // set list type as the header title
            if (listType.equals(Constants.WATCHLIST)) {
                holder.title.setText(context.getResources().getString(R.string.list_type_watchlist));
            } else if (listType.equals(Constants.CHECKINS)) {
                holder.title.setText(context.getResources().getString(R.string.list_type_check_ins));
            } else if (listType.equals(Constants.OWN_MOVIES)) {
                holder.title.setText(context.getResources().getString(R.string.list_type_own_movie));
            }

            // action loads edit list page
            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditListFragment fragment = new EditListFragment();
                    // The edit page gets its own ArrayList, so adding or removing entries there
                    // leaves this adapter's list unchanged. The Movie objects themselves are still
                    // shared.
                    fragment.setItems(new ArrayList<>(movies));
                    fragment.setListType(listType);
                    // context must be a FragmentActivity here, and a MainActivity for the search
                    // action below, or the cast throws ClassCastException.
                    FragmentHelper.replaceFragment((FragmentActivity)context, fragment, R.id.container, "FRAGMENT_EDIT_LIST");
                }
            });

            // action loads search page
            holder.addToListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchFragment fragment = new SearchFragment();
                    // searchCategory stays 0 when listType matches none of the three constants.
                    int searchCategory = 0;
                    if (listType.equals(Constants.WATCHLIST)) {
                        searchCategory = 1;
                    } else if (listType.equals(Constants.CHECKINS)) {
                        searchCategory = 2;
                    } else if (listType.equals(Constants.OWN_MOVIES)) {
                        searchCategory = 3;
                    }
                    fragment.search("m", context.getResources().getString(R.string.search_hint_add_to_list), searchCategory);
                    FragmentHelper.replaceFragment((MainActivity)context, fragment, R.id.container, "FRAGMENT_SEARCH");
                }
            });

        } else {

            RatingViewHolder holder = (RatingViewHolder) viewHolder;
            // Adapter position 1 maps to movies index 0, and position n maps to index n - 1, so
            // the last row reads movies.get(movies.size() - 1).
            final Movie movie = movies.get(position - 1); // 0 position belong to the header. so the list's first item has position of zero

            // show title with release date
            Spannable title = new SpannableString(movie.title + " (" + movie.year + ")");
            // Only the " (year)" suffix gets the faded color. For "Up (2009)" the span
            // covers indices 2 to 9. themeMode 0 picks white_transparent and any other mode picks
            // dark3_transparent.
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ApplicationContext.themeMode == 0 ? R.color.white_transparent : R.color.dark3_transparent)), movie.title.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // show duration with genres
            Spannable shortDescription = new SpannableString(movie.duration + (!movie.genres.isEmpty() ? " - " + movie.genres : ""));

            holder.title.setText(title);

            // The subtitle is hidden only when both the duration and the genres
            // are empty.
            if (shortDescription.length() != 0) {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(shortDescription);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }

            // show content rating if present
            if (movie.contentRating != null && !movie.contentRating.isEmpty()) {
                holder.rateIcon.setVisibility(View.VISIBLE);
                holder.rateIcon.setText(movie.contentRating);
            } else {
                holder.rateIcon.setVisibility(View.GONE);
            }

            // show imdb rating, pmdb rating and user rating
            if (movie.imdbRating != 0F) {
                holder.imdbRating.setVisibility(View.VISIBLE);
                holder.imdbRating.setText(String.format("%.1f", movie.imdbRating));
            } else {
                holder.imdbRating.setVisibility(View.GONE);
            }
            // The pmdb rating is always shown, even when it is 0, as "0.0".
            holder.pmdbRating.setText(String.format("%.1f", movie.pmdbRating));
            if (movie.userRating != null) {
                holder.userRating.setVisibility(View.VISIBLE);
                holder.userRating.setText(String.valueOf(movie.userRating));
            } else {
                holder.userRating.setVisibility(View.GONE);
            }

            // show image
            String fileName = movie.imageCode + ".jpg";
            // The image key is the imageCode file name plus a hash query of that same name.
            String fileNameWithHash = fileName + "?h=" + AppUtils.hmacSha512Hex(fileName);
            com.squareup.picasso.Picasso.with(context).load("http://images.example/pmdb/rrs/profileThumbMovie/" + fileNameWithHash).noFade().into(holder.image);

            // action open movie page
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MovieProfileFragment movieFragment = MovieProfileFragment.newInstance(movie.key, movie.title);
                    FragmentHelper.replaceFragment((FragmentActivity) context, movieFragment, R.id.container, "FRAGMENT_MOVIE");
                }
            });

            // action add/remove to watchlist
            if (movie.isSaved()) {
                holder.ribbon.setImageResource(R.drawable.watchribbon_present);
            } else {
                holder.ribbon.setImageResource(R.drawable.watchribbon_absent);
            }
            holder.ribbon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MovieActions movieActions = new MovieActions();
                    movieActions.toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST, context, MovieListAdapter2.this, false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty movie list still yields a count of 1, so the header with its edit and add
        // actions is always shown.
        return movies.size() + 1; // because 0 position belong to the header. so the list's first item has position of zero
    }
}
