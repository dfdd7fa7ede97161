/*
 * Shows movies as rows with a thumbnail, title, optional year and a watchlist ribbon. Each bind
 * reads the app-wide theme mode from ApplicationContext to choose text and image-background
 * colours. Each row gets two click targets: the row opens the movie profile, and the ribbon
 * toggles the movie on the watchlist through MovieActions, which is handed this adapter.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;

import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Movie> movies;
    private Context context;

    public MovieAdapter(List<Movie> movies, Context context) {

        this.movies = movies;
        this.context = context;

    }

    @Override
    public int getItemCount() {

        // No header row, so positions equal list indices.
        return movies.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {

        final Movie movie = movies.get(position);
        // Read once per bind from app-wide state. 0 selects the light-on-dark colours at the end
        // of this method, and any other value the dark-on-light set.
        int themeMode = ApplicationContext.themeMode;

        final MovieHolder holder = (MovieHolder) _holder;

        holder.titleView.setText(movie.title);

        // A year such as 1999 shows as "(1999)", and a null year hides the subtitle. Both branches
        // set visibility because holders are recycled.
        if (movie.year != null) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText("(" + movie.year + ")");
        }
        else
            holder.subtitleView.setVisibility(View.GONE);

        String fileName = movie.imageCode + ".jpg";
        fileName += "?h=" + AppUtils.hmacSha512Hex(fileName);
        com.squareup.picasso.Picasso.with(context).load("http://media.example/pmdb/rrs/profileThumbMovie/" + fileName).noFade().into(holder.imageView);



        // The ribbon picture is chosen from movie.isSaved() each time the row is bound.
        if (movie.isSaved())
            holder.ribbonView.setImageResource(R.drawable.watchribbon_present);
        else
            holder.ribbonView.setImageResource(R.drawable.watchribbon_absent);


        _holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MovieProfileFragment movieProfileFragment = MovieProfileFragment.newInstance(movie.key, movie.title);
                FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, movieProfileFragment,
                        R.id.container, "FRAGMENT_MOVIE");
            }
        });

        holder.ribbonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle uses the username held in ApplicationContext and passes this adapter
                // along with the movie.
                new MovieActions().toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST,
                        context, MovieAdapter.this, false);

            }
        });

        if (themeMode == 0) {
            holder.titleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
            holder.subtitleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white_transparent));
            holder.imageView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.divider_dark));
        }
        else {
            holder.titleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.dark1));
            holder.subtitleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.dark3_transparent));
            holder.imageView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.divider_light));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);

        return new MovieHolder(v);

    }


    /**
     * Holder for item_movie. The layout must define item_image, item_ribbon, item_title and
     * item_subtitle.
     */
    public class MovieHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;
        public final ImageView ribbonView;
        public final TextView titleView;
        public final TextView subtitleView;

        public MovieHolder(View view) {

            super(view);

            imageView = (ImageView) view.findViewById(R.id.item_image);
            ribbonView = (ImageView) view.findViewById(R.id.item_ribbon);
            titleView = (TextView) view.findViewById(R.id.item_title);
            subtitleView = (TextView) view.findViewById(R.id.item_subtitle);

        }
    }

}
