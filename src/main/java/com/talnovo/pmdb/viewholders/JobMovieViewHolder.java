/*
 * Holds two text views of one row, jobTitleCount and movieTitleYear, looked up once from the
 * inflated item view and kept in final fields for binding.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class JobMovieViewHolder extends RecyclerView.ViewHolder {
    public final TextView jobTitleCount;
    public final TextView movieTitleYear;

    public JobMovieViewHolder(View itemView) {
        super(itemView);
        jobTitleCount = (TextView) itemView.findViewById(R.id.job_title_count);
        movieTitleYear = (TextView) itemView.findViewById(R.id.movie_title_year);
    }
}
