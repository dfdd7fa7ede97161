/*
 * Shows one movie's cast and crew credits in a vertical list. The movie and credits are handed in
 * through setData, and a JobListAdapter is built from them the first time a view is created. No
 * request is made here, so the loading indicator is hidden straight away.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.JobListAdapter;
import com.talnovo.pmdb.model.CreditsItem;
import com.talnovo.pmdb.model.Movie;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class CastCrewFragment extends BaseFragment
{
    private Movie movie;
    private List<CreditsItem> castCrew;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private AVLoadingIndicatorView loadingIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.loadingIndicatorView);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        loadingIndicator.setVisibility(View.GONE);

        // When setData was never called, an empty list keeps the adapter from receiving null, and
        // the screen shows no rows.
        if (castCrew == null)
            castCrew = new ArrayList<>();

        // The inherited adapter is built only once and holds the list it was given, so setData
        // must run before the first view is created for its data to appear.
        if (adapter == null)
        {
            adapter = new JobListAdapter(castCrew, movie, getActivity());
        }
        recyclerView.setAdapter(adapter);

    }

    public void setData(Movie movie, List<CreditsItem> castCrew)
    {
        this.castCrew = castCrew;
        this.movie = movie;
    }

    @Override
    public String getTitle()
    {
        return getResources().getString(R.string.cast_crew);
    }
}
