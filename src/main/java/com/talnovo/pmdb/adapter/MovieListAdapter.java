/*
 * Shows a list's contents under a header row: position 0 is a header built from a SearchState and
 * every later position shows items[position - 1]. getItemCount adds one for the header,
 * getItemViewType returns 0 for the header, 1 for a Person and 2 otherwise, and onCreateViewHolder
 * and onBindViewHolder follow those same three cases. The header's edit icon opens
 * ListEditFragment with a copy of the items. The header's add area opens a SearchFragment aimed at
 * this list. Item rows open person or movie profiles, and a movie's ribbon toggles its watchlist
 * entry through MovieActions.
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

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.fragment.ListEditFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.SearchFragment;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.SearchState;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.CastItemViewHolder;
import com.talnovo.pmdb.viewholders.ListHeaderViewHolder;
import com.talnovo.pmdb.viewholders.RatingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MovieListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the header's title and the type and key used by the edit and search taps; it is
     * never stored in items.
     */
    private SearchState header;
    /**
     * Holds only the entries below the header, so every list index is one less than its adapter
     * position.
     */
    private List<BaseItem> items;
    /**
     * Cast to FragmentActivity or MainActivity in the click handlers, so it must be an activity
     * that is both.
     */
    private Context context;

    public MovieListAdapter(SearchState header, List<BaseItem> items, Context context) {
        this.header = header;
        this.items = items;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // The extra one is the header row, so an empty list still yields a count of 1 and shows
        // the header.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // All three layouts need a ViewGroup root, since itemView is cast to ViewGroup for every
        // position.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        // Position 0 is always the header, whatever the items hold.
        if (position == 0) {
            ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;

            listHeaderViewHolder.title.setText(header.title);
            // The typeface is applied after the text is set, on every bind of the header.
            AppUtils.applyTypeface(listHeaderViewHolder.title);

            listHeaderViewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Pass the items to the edit fragment

                    ListEditFragment listEditFragment = new ListEditFragment();
                    // The copy is a new list of the same item objects, so adding to or removing
                    // from the edit fragment's list leaves this adapter's list alone.
                    listEditFragment.setItems(new ArrayList<>(items));
                    // The same SearchState is passed, so the edit fragment works on this list.
                    listEditFragment.setList(header);

                    FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, listEditFragment, R.id.container, "FRAGMENT_EDIT_LIST");
                }
            });

            // This listener, like the edit one, is set on each header bind and captures the
            // current header.
            listHeaderViewHolder.addToListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Show search fragment

                    SearchFragment searchFragment = new SearchFragment();
                    // type 1 searches with "m", any other value with "p". The list key goes
                    // along so the search can target this list.
                    searchFragment.search(header.type == 1 ? "m" : "p", context.getResources().getString(R.string.search_hint_add_to_list), 4, header.key);
                    // This cast needs MainActivity, while the other taps need
                    // android.support.v4.app.FragmentActivity. The context must satisfy both.
                    FragmentHelper.replaceFragment((MainActivity) context, searchFragment, R.id.container, "FRAGMENT_SEARCH");
                }
            });

        } else {
            // Shifts past the header: position 1 reads items[0], position 5 reads items[4].
            BaseItem baseItem = items.get(position - 1);

            if (baseItem instanceof Person) {
                // Holds because getItemViewType gave this position 1, which onCreateViewHolder
                // turned into a CastItemViewHolder.
                CastItemViewHolder personHolder = (CastItemViewHolder) holder;
                final Person person = (Person) baseItem;

                personHolder.title.setText(person.title);
                personHolder.subtitle.setText(person.jobs);

                // The hash covers the bare file name, and the request appends it as the h query
                // value, for example "9.jpg?h=" plus the hex for imageCode 9.
                String basePictureImageName = person.imageCode + ".jpg";
                String hmac = AppUtils.hmacSha512Hex(basePictureImageName);
                String fileNameWithHash = basePictureImageName + "?h=" + hmac;

                // noFade sets the loaded image without a fade-in.
                com.squareup.picasso.Picasso.with(context)
                        .load("http://images.example/pmdb/rrs/profileThumb/" + fileNameWithHash)
                        .noFade()
                        .into(personHolder.image);

                // Each bind replaces the listener from the row's previous use, so the tap opens
                // this position's person.
                personHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ProfileFragment profileFragment = ProfileFragment.newInstance(person.key, person.title);
                        FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                    }
                });

            } else {

                // Any non-Person position got type 2 and a RatingViewHolder; the Movie cast then
                // requires every non-Person item to be a Movie.
                RatingViewHolder movieHolder = (RatingViewHolder) holder;
                final Movie movie = (Movie) baseItem;

                // Only " (year)" gets the dimmed colour, because the span starts at the
                // title's length.
                Spannable spannable = new SpannableString(movie.title + " (" + movie.year + ")");
                // themeMode 0 picks white_transparent, any other value dark3_transparent.
                if (ApplicationContext.themeMode == 0)
                    spannable.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context, R.color.white_transparent)), movie.title.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else
                    spannable.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context, R.color.dark3_transparent)), movie.title.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // genres must be non-null, since isEmpty() is called on it.
                Spannable subtitle = new SpannableString(movie.duration + (!movie.genres.isEmpty() ? " - " + movie.genres : ""));
                movieHolder.title.setText(spannable);

                // Each branch sets visibility so a recycled row never keeps the last movie's
                // subtitle state.
                if (subtitle.length() != 0) {
                    movieHolder.subtitle.setVisibility(View.VISIBLE);
                    movieHolder.subtitle.setText(subtitle);
                } else {
                    movieHolder.subtitle.setVisibility(View.GONE);
                }

                // A null or empty contentRating hides the icon.
                if (movie.contentRating != null && !movie.contentRating.isEmpty()) {
                    movieHolder.rateIcon.setVisibility(View.VISIBLE);
                    movieHolder.rateIcon.setText(movie.contentRating);
                } else {
                    movieHolder.rateIcon.setVisibility(View.GONE);
                }

                // Zero means no IMDb rating. "%.1f" uses the default locale and one decimal, so
                // 6.47 shows as "6.5".
                if (movie.imdbRating != 0) {
                    movieHolder.imdbRating.setVisibility(View.VISIBLE);
                    movieHolder.imdbRating.setText(String.format("%.1f", movie.imdbRating));
                } else {
                    movieHolder.imdbRating.setVisibility(View.GONE);
                }

                // pmdbRating is always shown, even when it is 0.
                movieHolder.pmdbRating.setText(String.format("%.1f", movie.pmdbRating));

                // userRating is boxed; only null hides it.
                if (movie.userRating != null) {
                    movieHolder.userRating.setVisibility(View.VISIBLE);
                    movieHolder.userRating.setText(String.valueOf(movie.userRating));
                } else {
                    movieHolder.userRating.setVisibility(View.GONE);
                }

                // The movie thumbnail uses the same naming and hash as the person one but a
                // different path.
                String basePictureImageName = movie.imageCode + ".jpg";
                String hmac = AppUtils.hmacSha512Hex(basePictureImageName);
                String fileNameWithHash = basePictureImageName + "?h=" + hmac;

                com.squareup.picasso.Picasso.with(context)
                        .load("http://images.example/pmdb/rrs/profileThumbMovie/" + fileNameWithHash)
                        .noFade()
                        .into(movieHolder.image);

                movieHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        MovieProfileFragment movieFragment = MovieProfileFragment.newInstance(movie.key, movie.title);
                        FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, movieFragment, R.id.container, "FRAGMENT_MOVIE");
                    }
                });

                // The ribbon image follows isSaved as of this bind.
                if (movie.isSaved())
                    movieHolder.ribbon.setImageResource(R.drawable.watchribbon_present);
                else
                    movieHolder.ribbon.setImageResource(R.drawable.watchribbon_absent);

                movieHolder.ribbon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Save to watchlist

                        MovieActions movieActions = new MovieActions();
                        // The captured movie and this adapter are passed to the toggle with a
                        // false flag.
                        movieActions.toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST, context, MovieListAdapter.this, false);
                    }
                });

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives 0; otherwise the item one slot earlier decides, so position 3 checks
        // items[2] and gives 1 for a Person or 2 for anything else.
        return position == 0 ? 0 : (items.get(position - 1) instanceof Person ? 1 : 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        // 0 builds the header, 1 the person row, and any other value the movie row.
        if (viewType == 0)
            viewHolder = new ListHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_list_header, parent, false));
        else if (viewType == 1)
            viewHolder = new CastItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_person_item, parent, false));
        else
            viewHolder = new RatingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_movie_item, parent, false));

        return viewHolder;
    }

}
