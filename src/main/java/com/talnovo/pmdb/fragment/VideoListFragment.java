/*
 * Shows a list of videos that were handed in through setItems before the view was created; it
 * sends no request of its own. A non-empty list gets a VideoListAdapter2, while an empty or null
 * list shows a no-video message. Like ImageListFragment, it posts every scroll as a ScrollEvent
 * over EventBus.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.VideoListAdapter2;
import com.talnovo.pmdb.event.ScrollEvent;
import com.talnovo.pmdb.model.Cinema;

import com.wang.avi.AVLoadingIndicatorView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VideoListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private VideoListAdapter2 videoAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private AVLoadingIndicatorView loadingIndicator;
    private String itemCode;
    private String itemName;
    private TextView noResultText;
    /**
     * The list is set from outside and only read in onViewCreated; a change after that is not
     * shown until the view is recreated.
     */
    private List<Cinema> items;
    private boolean isMovie;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        noResultText = (TextView) view.findViewById(R.id.no_result_message_txt);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                EventBus.getDefault().post(new ScrollEvent(recyclerView, dx, dy));
            }
        });

        // A new adapter is built from the current items on every view creation.
        if (items != null && !items.isEmpty()) {
            videoAdapter = new VideoListAdapter2(items, itemCode, itemName, isMovie, getActivity());
            recyclerView.setAdapter(videoAdapter);
            loadingIndicator.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
        } else {
            // Nothing loads here, so the indicator is hidden in both branches.
            loadingIndicator.setVisibility(View.GONE);
            noResultText.setVisibility(View.VISIBLE);
        }

        // The text is set after visibility, but it is still set before the view is drawn.
        noResultText.setText(getResources().getString(R.string.no_video));
    }

    public void setItemCodeAndName(String itemCode, String itemName) {
        this.itemCode = itemCode;
        this.itemName = itemName;
    }

    public void setItems(List<Cinema> items) {
        this.items = items;
    }

    public void setMovie(boolean movie) {
        isMovie = movie;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.videos);
    }
}
