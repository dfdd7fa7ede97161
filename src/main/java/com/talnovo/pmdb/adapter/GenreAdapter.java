/*
 * Lists genres by name, one row per KeyValueItem with no header. Tapping a row opens
 * SpecialListFragment for that genre, with a title formatted from the genre name.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.SpecialListFragment;
import com.talnovo.pmdb.model.KeyValueItem;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;

import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<KeyValueItem> genres;

    public GenreAdapter(List<KeyValueItem> items, Context context) {

        this.genres = items;
        this.context = context;

    }

    @Override
    public int getItemCount() {

        // No header, so positions map straight onto list indices.
        return genres.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final KeyValueItem item = genres.get(position);

        // Theme colours are reapplied on every bind.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        GenreHolder genreHolder = (GenreHolder) holder;
        genreHolder.titleView.setText(item.name);

        // A new listener is set on each bind, capturing this position's item, so a recycled row
        // always opens its current genre.
        genreHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The screen title is the genres_top_movies string formatted with the genre's
                // display value, while item.code is passed as the second argument.
                SpecialListFragment specialListFragment =
                        SpecialListFragment.newInstance(10, item.code,
                                GenreAdapter.this.context.getResources().getString(R.string.genres_top_movies, item
                                        .name)
                        );

                // context must be a FragmentActivity. The list replaces whatever R.id.container
                // holds, under the tag FRAGMENT_VERTICAL.
                FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, specialListFragment,
                        R.id.container, "FRAGMENT_VERTICAL");

            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_genre_item, parent, false);
        return new GenreHolder(v);
    }


    /**
     * Static holder that looks up the title view once per inflated row.
     */
    public static class GenreHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public GenreHolder(View view) {

            super(view);
            titleView = (TextView) view.findViewById(R.id.genre_title);

        }
    }

}
