/*
 * Lists a movie's credit groups under a single header row that shows the movie's title and year.
 * Position 0 is always the header, and positions 1 to n map to items[position - 1]. Because of
 * this, the count is one more than the list size, and an empty list still shows the header.
 * Tapping a credit row hands that credit to a new SimpleRecyclerFragment, which replaces the
 * container's content.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.SimpleRecyclerFragment;
import com.talnovo.pmdb.model.CreditsItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.JobMovieViewHolder;
import com.talnovo.pmdb.viewholders.TitleViewHolder;

import java.util.List;

/**
 * Crew or acted in a movie
 */
public class JobListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CreditsItem> items;
    private Context context;
    private Movie movie;

    public JobListAdapter(List<CreditsItem> items, Movie movie, Context context) {
        this.items = items;
        this.movie = movie;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row, so an empty list gives a count of 1.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        if (position == 0) {
            /* Header*/
            TitleViewHolder h = (TitleViewHolder) holder;
            // A fixed label prefix is followed by the movie title and year in parentheses.
            h.title.setText("\u0639\u0648\u0627\u0645\u0644 \u0648 \u062f\u0633\u062a \u0627\u0646\u062f\u0631\u06a9\u0627\u0631\u0627\u0646: " + movie.title + " (" + movie.year + ")");
        } else {
            /* Item*/
            JobMovieViewHolder h = (JobMovieViewHolder) holder;
            // The offset of one skips the header, e.g. position 1 reads items[0].
            final CreditsItem credit = items.get(position - 1);
            h.jobTitleCount.setText(credit.title + " (" + credit.text + ")");
            // The movie title line is hidden in every credit row, since the header already names
            // the movie.
            h.movieTitleYear.setVisibility(View.GONE);

            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleRecyclerFragment simpleFragment = new SimpleRecyclerFragment();
                    // The content is set on the fragment before the transaction, so the fragment
                    // has its credit when it is shown.
                    simpleFragment.setContent(credit);
                    FragmentHelper.replaceFragment(((android.support.v4.app.FragmentActivity) context), simpleFragment, R.id.container, "FRAGMENT_PERSON_LIST");
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header sits only at position 0 and uses type 1; every other row uses type 2.
        return position == 0 ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_job_movie_header, parent, false);
            holder = new TitleViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_job_movie, parent, false);
            holder = new JobMovieViewHolder(v);
        }
        return holder;
    }

}
