/*
 * Binds a mixed list of search results, where each item is a person, a plain text line or a movie.
 * getItemViewType picks the layout for each item, and onBindViewHolder branches on the item's
 * class. Person and movie rows show a numbered title and load a thumbnail through Picasso from a
 * URL carrying an HMAC hash of the file name. Tapping either opens a profile fragment in the host
 * activity, so the context must be a FragmentActivity. Movie rows also toggle the watchlist
 * through MovieActions and show a participation state built from the vote lists that
 * PreferenceStore returns.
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
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.TextItem;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.VotingFragment;
import com.talnovo.pmdb.fragment.Vote35ValidationDialog;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.CastItemViewHolder;
import com.talnovo.pmdb.viewholders.RatingViewHolder;
import com.talnovo.pmdb.viewholders.TextItemViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchResultAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held as passed in; getItemCount, getItemViewType and each bind read it afresh on every call.
     */
    private List<BaseItem> items;
    private int viewMode;

    public SearchResultAdapter3(List<BaseItem> items, int viewMode, Context context) {
        this.items = items;
        this.viewMode = viewMode;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseItem item = items.get(position);

        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);
        // The number is the raw adapter position, so the first row reads "0. ".
        String numberPrefix = position + ". ";

        // These checks line up with getItemViewType: a Person gets the cast-item holder, a
        // TextItem the simple holder, and every other item is bound as a Movie.
        if (item instanceof Person) {
            CastItemViewHolder personHolder = (CastItemViewHolder) holder;
            final Person person = (Person) item;
            personHolder.title.setText(numberPrefix + person.title);
            personHolder.subtitle.setText(person.role);

            // The hash is computed over the file name with its extension, before the query is
            // appended. For imageCode "abc" the hash covers "abc.jpg" and the request ends in
            // "abc.jpg?h=" plus the hex digest.
            String fileName = person.imageCode + ".jpg";
            String hash = AppUtils.hmacSha512Hex(fileName);
            fileName += "?h=" + hash;

            Picasso.with(context)
                    .load("http://app.server.example/pmdb/rrs/profileThumb/" +
                            fileName)
                    .noFade()
                    .into(personHolder.image);

            personHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFragment profileFragment = ProfileFragment.newInstance(person.key, person.title);
                    // context must be an instance of FragmentActivity, or the click throws ClassCastException.
                    FragmentHelper.replaceFragment((FragmentActivity) context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                }
            });
        } else if (item instanceof TextItem) {
            TextItemViewHolder textHolder = (TextItemViewHolder) holder;
            TextItem textItem = (TextItem) item;
            textHolder.text.setText(textItem.text);
        }
        else {
            RatingViewHolder movieViewHolder = (RatingViewHolder) holder;
            final Movie movie = (Movie) item;

            // The span colours only the year part. For prefix "2. " and title "Up" it starts at
            // index 3 + 2 = 5 and runs to the end, covering " (", the year and ")". themeMode 0
            // selects one colour and any other value selects the second.
            Spannable title = new SpannableString(numberPrefix + movie.title + " (" + movie.year + ")");
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ApplicationContext.themeMode == 0 ? R.color.white_transparent : R.color.dark3_transparent)),
                    movie.title.length() + numberPrefix.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // genres must not be null. When it is empty the " - " separator is left out.
            String subtitle = movie.duration + (!movie.genres.isEmpty() ? " - " + movie.genres : "");
            Spannable description = new SpannableString(subtitle);

            movieViewHolder.title.setText(title);
            // The subtitle is hidden only when the built string is empty, which needs duration to
            // render as empty and genres to be empty.
            if (description.length() != 0) {
                movieViewHolder.subtitle.setVisibility(View.VISIBLE);
                movieViewHolder.subtitle.setText(description);
            } else {
                movieViewHolder.subtitle.setVisibility(View.GONE);
            }

            // A null or empty content rating hides the badge. Both branches set visibility, so a
            // recycled row never shows an earlier movie's badge.
            if (movie.contentRating != null && !movie.contentRating.isEmpty()) {
                movieViewHolder.rateIcon.setVisibility(View.VISIBLE);
                movieViewHolder.rateIcon.setText(movie.contentRating);
            } else {
                movieViewHolder.rateIcon.setVisibility(View.GONE);
            }

            if (movie.imdbRating != 0) {
                movieViewHolder.imdbRating.setVisibility(View.VISIBLE);
                movieViewHolder.imdbRating.setText(String.format("%.1f", movie.imdbRating));
            } else {
                movieViewHolder.imdbRating.setVisibility(View.GONE);
            }

            // %.1f rounds to one decimal place using the default locale, so 7.46 is shown as
            // "7.5".
            movieViewHolder.pmdbRating.setText(String.format("%.1f", movie.pmdbRating));

            // The userRating view shows movie.userRating and is hidden when it is null.
            if (movie.userRating != null) {
                movieViewHolder.userRating.setVisibility(View.VISIBLE);
                movieViewHolder.userRating.setText(String.valueOf(movie.userRating));
            } else {
                movieViewHolder.userRating.setVisibility(View.GONE);
            }

            movieViewHolder.imdbRating.setVisibility(View.GONE);

            movieViewHolder.pmdbRating.setVisibility(View.GONE);

            // The ribbon image is chosen from movie.isSaved() on every bind, so a recycled row
            // always shows this movie's state.
            if (movie.isSaved())
                movieViewHolder.ribbon.setImageResource(R.drawable.watchribbon_present);
            else
                movieViewHolder.ribbon.setImageResource(R.drawable.watchribbon_absent);


            movieViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MovieProfileFragment movieFragment = MovieProfileFragment.newInstance(movie.key, movie.title);
                    FragmentHelper.replaceFragment((FragmentActivity) context, movieFragment, R.id.container, "FRAGMENT_MOVIE");
                }
            });

            movieViewHolder.ribbon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the user name, the movie, the watchlist constant, the context and this
                    // adapter to MovieActions; the toggle and any refresh that follows happen
                    // inside toggleMovieWatchlist.
                    new MovieActions().toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST, context, SearchResultAdapter3.this, false);
                }
            });


            // Movie thumbnails are signed the same way as person thumbnails but are fetched from a
            // different endpoint path.
            String fileName = movie.imageCode + ".jpg";
            String hash = AppUtils.hmacSha512Hex(fileName);
            fileName += "?h=" + hash;

            Picasso.with(context)
                    .load("http://app.server.example/pmdb/rrs/profileThumbMovie/" +
                            fileName)
                    .noFade()
                    .into(movieViewHolder.image);

            // F-35
            final PreferenceStore preferenceStore = new PreferenceStore(context);
            // Both lists are read once per bind. The click listener and the status label below use
            // these snapshots, so votes stored after binding only show once the row is bound
            // again.
            final List<String> wrongVotes = preferenceStore.getVote35Wrong();
            final List<String> correctVotes = preferenceStore.getVote35Correct();
            movieViewHolder.participateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A key found in the correct list opens the vote directly. Otherwise the
                    // validation dialog gets that same list as its correct votes.
                    if (correctVotes.contains(movie.key)) {
                        // The voting fragment receives false, a title made of a fixed label
                        // followed by the movie title, and the movie key.
                        VotingFragment votingFragment = VotingFragment.newInstance(false, "نظرسنجی فیلم " + movie.title, movie.key);
                        FragmentHelper.replaceFragment((FragmentActivity) context, votingFragment, R.id.container, "FRAGMENT_F_35_VOTE");
                    } else {
                        Vote35ValidationDialog validationDialog = Vote35ValidationDialog.newInstance();
                        validationDialog.setMovie(movie);
                        validationDialog.setCorrectVotes(correctVotes);
                        // The dialog is shown through the activity's support fragment manager,
                        // which is another place that needs the context to be a FragmentActivity.
                        validationDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "DIALOG_FRAGMENT_F_35_VALIDATION");
                    }
                }
            });

            // A wrong-validation entry takes precedence over voted. Each branch sets both
            // participateButton and subtitle2, so a recycled row never keeps the other state.
            if (wrongVotes.contains(movie.key)) {
                movieViewHolder.participateButton.setVisibility(View.GONE);
                movieViewHolder.subtitle2.setVisibility(View.VISIBLE);
                movieViewHolder.subtitle2.setTextColor(ContextCompat.getColor(context, R.color.red));
                movieViewHolder.subtitle2.setText(context.getResources().getString(R.string.f35_failed_validation));
            } else if (movie.voted) {
                movieViewHolder.participateButton.setVisibility(View.GONE);
                movieViewHolder.subtitle2.setVisibility(View.VISIBLE);
                movieViewHolder.subtitle2.setTextColor(ContextCompat.getColor(context, R.color.green));
                movieViewHolder.subtitle2.setText(context.getResources().getString(R.string.f35_voted));
            } else {
                movieViewHolder.participateButton.setVisibility(View.VISIBLE);
                movieViewHolder.subtitle2.setVisibility(View.GONE);
            }

        }


    }


    @Override
    public int getItemViewType(int position) {
        // A Person gives 1, a Movie gives 2, and any other item gives 3.
        return items.get(position) instanceof Person ? 1 : items.get(position) instanceof Movie ? 2 : 3;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Type 2 falls through to the final branch, which builds the RatingViewHolder that the
        // movie binding casts to.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_person_item, parent, false);
            vh = new CastItemViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_simple_item, parent, false);
            vh = new TextItemViewHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_f35_movie_item, parent, false);
            vh = new RatingViewHolder(v);
        }

        return vh;
    }

}
