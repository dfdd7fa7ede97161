/*
 * Binds search results to list_search_item rows, where each FavoriteItem carries a movie side and
 * a person side. onBindViewHolder picks one side by isMovie, then fills the names and the
 * thumbnail from that side. The tap action depends on the type fixed at construction. Types 1, 2
 * and 3 toggle the movie in the watchlist, check-ins and own movies; type 5 toggles the person
 * favourite; type 0 opens a profile; type 4 posts the item on the default EventBus. Any other type
 * does nothing on tap.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.event.PayloadHolder;
import com.talnovo.pmdb.model.FavoriteItem;
import com.talnovo.pmdb.model.MediaBase;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.MovieItemViewHolder;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FavoriteItem> items;
    /**
     * Read only inside the click listener, so it decides what a tap does for every row of this
     * adapter.
     */
    private int type;
    private Context context;

    public SearchAdapter(List<FavoriteItem> items, int type, Context context) {
        this.items = items;
        this.type = type;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Final so the click listener can capture it, along with selected.
        final FavoriteItem favoriteItem = items.get(position);

        final MediaBase selected;

        // isMovie true selects the movie side, otherwise the person side. The chosen side must be
        // non-null. The same flag picks the image path below.
        if (favoriteItem.isMovie)
            selected = favoriteItem.movie;
        else
            selected = favoriteItem.person;

        // The row layout's root must be a ViewGroup for this cast.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        // onCreateViewHolder only builds MovieItemViewHolder, so this cast holds for every row.
        MovieItemViewHolder movieItemViewHolder = (MovieItemViewHolder) holder;
        // A non-empty nameFa becomes the title, with nameEn as an optional subtitle.
        // Otherwise nameEn is the title and the subtitle is hidden. Every branch sets the
        // subtitle's visibility because rows are recycled.
        if (selected.nameFa != null && !selected.nameFa.isEmpty()) {
            movieItemViewHolder.title.setText(selected.nameFa);

            if (selected.nameEn != null && !selected.nameEn.isEmpty()) {
                movieItemViewHolder.subtitle.setVisibility(View.VISIBLE);
                movieItemViewHolder.subtitle.setText(selected.nameEn);
            } else {
                movieItemViewHolder.subtitle.setVisibility(View.GONE);
            }

        } else {
            movieItemViewHolder.title.setText(selected.nameEn);
            movieItemViewHolder.subtitle.setVisibility(View.GONE);
        }


        // Both views get the typeface even when the subtitle is hidden.
        AppUtils.applyTypeface(movieItemViewHolder.title);
        AppUtils.applyTypeface(movieItemViewHolder.subtitle);

        // The hash is taken over the bare file name, before the query is added. For example,
        // imageCode 42 signs "42.jpg", and the request becomes "42.jpg?h=" plus that hex.
        String basePictureImageName = selected.imageCode + ".jpg";
        String hmac = AppUtils.hmacSha512Hex(basePictureImageName);
        String fileNameWithHash = basePictureImageName + "?h=" + hmac;

        // A movie loads from the movie thumbnail path and a person from the person path.
        com.squareup.picasso.Picasso.with(context)
                .load(favoriteItem.isMovie ? "http://images.example/pmdb/rrs/profileThumbMovie/" + fileNameWithHash : "http://images.example/pmdb/rrs/profileThumb/" + fileNameWithHash)
                .noFade()
                .into(movieItemViewHolder.image);

        // The listener is rebuilt on each bind, so it uses this row's selected item and the
        // adapter's type.
        movieItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MovieActions movieActions = new MovieActions();

                // Types 1, 2 and 3 cast selected to Movie and type 5 casts it to Person, so these
                // types need rows from the matching side. Each call passes a null adapter and a
                // true flag.
                if (type == 1)
                    movieActions.toggleMovieWatchlist(ApplicationContext.username, (Movie) selected, Constants.WATCHLIST, context, null, true);
                else if (type == 5)
                    movieActions.togglePersonFavorite(ApplicationContext.username, (Person) selected, context, null, true);
                else if (type == 2)
                    movieActions.toggleMovieWatchlist(ApplicationContext.username, (Movie) selected, Constants.CHECKINS, context, null, true);
                else if (type == 3)
                    movieActions.toggleMovieWatchlist(ApplicationContext.username, (Movie) selected, Constants.OWN_MOVIES, context, null, true);
                else if (type == 0) {
                    // Open profile
                    if (favoriteItem.isMovie) {
                        // Type 0 navigates by the same isMovie flag used at bind time: a movie
                        // profile or a person profile.
                        MovieProfileFragment movieFragment = MovieProfileFragment.newInstance(selected.key, selected.title);
                        FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, movieFragment, R.id.container, "FRAGMENT_MOVIE");
                    } else {
                        ProfileFragment profileFragment = ProfileFragment.newInstance(selected.key, selected.title);
                        FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                    }

                } else if (type == 4) {
                    // Type 4 wraps the selected side in a PayloadHolder and posts it to the
                    // default EventBus, where any subscriber for that event receives it.
                    de.greenrobot.event.EventBus.getDefault().post(new PayloadHolder(selected));
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // There is only one view type here, so viewType is ignored.
        viewHolder = new MovieItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search_item, parent, false));

        return viewHolder;
    }


}
