/*
 * Shows a CreditsItem's people as a plain list through CrewListAdapter, with the loading indicator
 * hidden. setContent has to be called before the view is created, since onViewCreated and getTitle
 * read content without a null check. The adapter is kept while the instance stays attached and
 * cleared in onDetach, so onViewCreated builds a new one for the next activity.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.CrewListAdapter;
import com.talnovo.pmdb.model.CreditsItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class SimpleRecyclerFragment extends BaseFragment {
    private RecyclerView recycler;
    private RecyclerView.LayoutManager layoutManager;
    private AVLoadingIndicatorView loadingIndicator;

    private CreditsItem content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // content comes only through setContent, so the instance is kept when the activity is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recycler = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);

        layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);

        loadingIndicator.setVisibility(View.GONE);

        // Replaces a null people list with an empty one, so content always carries a list when it
        // is handed to the adapter.
        if (content.people == null)
            content.people = new ArrayList<>();

        // Reuses the adapter when the view is rebuilt while the instance stays attached to the
        // same activity.
        if (adapter == null)
            adapter = new CrewListAdapter(content, getActivity());

        recycler.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The kept instance leaves an activity that is rebuilt; its rows are built anew for the next one.
        adapter = null;
    }

    public void setContent(CreditsItem content) {
        this.content = content;
    }

    @Override
    public String getTitle() {
        // The title comes from the CreditsItem passed to setContent.
        return content.title;
    }
}
