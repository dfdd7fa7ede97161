/*
 * Shows MediaBase items as tiles with a title and a thumbnail; movie tiles also carry a watchlist
 * ribbon. The runtime type picks the thumbnail path: Movie uses the movie thumbnail folder and
 * anything else uses the profile one. A tap on a tile sends the item to the optional selector as a
 * sticky EventBus event, or opens a person profile when there is no selector. A tap on the ribbon
 * hands the movie and this adapter to MovieActions to toggle its watchlist entry.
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
import com.talnovo.pmdb.event.ItemEvent;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.MediaBase;
import com.talnovo.pmdb.model.SearchFilter;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;

import java.util.List;

/**
 * Display movies and persons lists
 */
public class PersonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MediaBase> items;
    private Context context;
    /**
     * May be null; it then decides the tap behavior in onBindViewHolder.
     */
    private SearchFilter selector;

    public PersonListAdapter(List<MediaBase> items, SearchFilter selector, Context context) {
        this.items = items;
        this.selector = selector;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MediaBase item = items.get(position);
        int themeMode = ApplicationContext.themeMode;

        /* Set theme colors*/
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);


        ItemViewHolder h = (ItemViewHolder) holder;
        h.title.setText(item.title);

        // Example: imageCode "abc" gives "abc.jpg?h=" followed by the hash of "abc.jpg"; the
        // hash covers the name without the query part.
        String fileName = item.imageCode + ".jpg";
        // Example: imageCode "abc" yields "abc.jpg?h=" plus the hash of "abc.jpg".
        final String fileNameWithHash = fileName + "?h=" + AppUtils.hmacSha512Hex(fileName);

        if (item instanceof Movie) {
            com.squareup.picasso.Picasso.with(context)
                    .load("http://images.example/pmdb/rrs/profileThumbMovie/" + fileNameWithHash)
                    .noFade()
                    .into(h.image);
            // Visibility is set on every bind because RecyclerView reuses holders, and a row that
            // last showed a person has its ribbon hidden.
            h.ribbon.setVisibility(View.VISIBLE);
            final Movie movie = (Movie) item;
            // voted picks the present or absent ribbon drawable.
            if (movie.voted) {
                /* Movie is present in watchlist*/
                h.ribbon.setImageResource(R.drawable.watchribbon_present);
            } else {
                /* Movie is absent from watchlist*/
                h.ribbon.setImageResource(R.drawable.watchribbon_absent);
            }
            /* Add or remove the movie from the watch list*/
            h.ribbon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter itself is passed along with the movie and the WATCHLIST
                    // constant, together with the current username.
                    new MovieActions().toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST, context, PersonListAdapter.this, false);
                }
            });

        } else {
            com.squareup.picasso.Picasso.with(context)
                    .load("http://images.example/pmdb/rrs/profileThumb/" + fileNameWithHash)
                    .noFade()
                    .into(h.image);
            // Non-movie tiles hide the ribbon left over from a reused movie row.
            h.ribbon.setVisibility(View.GONE);
        }

        /* Launch movie or person profile*/
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null selector takes priority: the tapped item becomes its endMedia and the
                // selector is posted as a sticky event, which also reaches subscribers that
                // register later.
                if (selector != null) {
                    selector.endMedia = item;
                    de.greenrobot.event.EventBus.getDefault().postSticky(new ItemEvent(selector));
                } else if (item instanceof Person) {
                    ProfileFragment fragment = ProfileFragment.newInstance(item.key, item.title);
                    FragmentHelper.replaceFragment(((android.support.v4.app.FragmentActivity) context), fragment, R.id.container, "FRAGMENT_PERSON");
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same item_tag layout, and movies differ only by the ribbon.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        return new ItemViewHolder(v);
    }

    /**
     * Holds the thumbnail, ribbon and title views found in item_tag.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final ImageView ribbon;
        public final TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            ribbon = (ImageView) itemView.findViewById(R.id.item_ribbon);
            title = (TextView) itemView.findViewById(R.id.item_title);
        }

    }
}
