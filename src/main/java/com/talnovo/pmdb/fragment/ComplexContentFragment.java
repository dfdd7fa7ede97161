/*
 * Loads a list of typed rows for one content key through a queued network request and displays
 * them with ContentAdapter, showing a loading indicator until a response or an error arrives.
 * onViewCreated creates the rows list and the adapter and starts the load only when no adapter is
 * kept, so a recreated view reuses the loaded rows. A failed load clears adapter, so the next view
 * creation starts a fresh load. onStop halts or defers stopping SoundPlayer playback.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.ContentAdapter;
import com.talnovo.pmdb.model.ContentItem;
import com.talnovo.pmdb.model.RowItem;
import com.talnovo.pmdb.model.Section;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.content.ContentRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SoundPlayer;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows typed content rows for contentItem.key. setContentItem must be called before view
 * creation, because loadItems and getTitle dereference contentItem unchecked.
 */
public class ComplexContentFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Appended to by the response listener. It is handed to ContentAdapter, which is told to
     * refresh after parsing.
     */
    private List<RowItem> items;
    private ContentItem contentItem;

    public void setContentItem(ContentItem contentItem) {
        this.contentItem = contentItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_complex_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.loadingIndicator = (AVLoadingIndicatorView)view.findViewById(R.id.loadingIndicatorView);

        layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        // The pool keeps zero recycled views of view type 3, so each holder of that type is newly
        // created rather than reused.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);

        // The indicator is shown first. It is hidden again right away when a kept adapter means no
        // load is needed.
        this.loadingIndicator.setVisibility(View.VISIBLE);

        if (this.adapter == null) {
            this.items = new ArrayList<>();
            this.adapter = new ContentAdapter(this.items, getActivity());
            // loadItems runs after the adapter exists. The listener notifies that adapter once
            // rows are added.
            this.loadItems();
        } else {
            this.loadingIndicator.setVisibility(View.GONE);
        }

        this.recyclerView.setAdapter(this.adapter);
    }

    private void loadItems() {
        // contentItem.key selects the content to fetch.
        ContentRequest contentRequest = new ContentRequest(this.contentItem.key, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is dropped when getActivity() returns null.
                if (getActivity() != null) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);

                            RowItem item = new RowItem();
                            // "type" decides which fields are read. Type 1 reads text with
                            // textS/fontW/textD as ints; 2 reads image and ratio as a float; 3
                            // reads the image fields plus videoCode and videoTitle; 4 reads type
                            // 1's fields plus resUrl. Any other type is added with only type set.
                            item.type = Integer.valueOf(row.getString("type"));
                            if (item.type == 1) {
                                item.text = row.getString("text");
                                item.fontSize = Integer.parseInt(row.getString("textS"));
                                item.fontStyle = Integer.parseInt(row.getString("fontW"));
                                item.textD = Integer.parseInt(row.getString("textD"));
                            } else if (item.type == 2) {
                                Section section = new Section();
                                section.key = row.getString("image");
                                // ratio is sent as a string and parsed to a float for the section.
                                section.ratio = Float.valueOf(row.getString("ratio"));
                                item.section = section;
                            } else if (item.type == 3) {
                                Section section = new Section();
                                section.key = row.getString("image");
                                section.ratio = Float.valueOf(row.getString("ratio"));
                                item.section = section;
                                item.videoCode = row.getString("videoCode");
                                item.videoTitle = row.getString("videoTitle");
                            } else if (item.type == 4) {
                                item.text = row.getString("text");
                                item.fontSize = Integer.parseInt(row.getString("textS"));
                                item.fontStyle = Integer.parseInt(row.getString("fontW"));
                                item.textD = Integer.parseInt(row.getString("textD"));
                                item.audioUrl = row.getString("resUrl");
                            }


                            items.add(item);
                        }
                    } catch (JSONException e) {
                        // A JSONException stops parsing at the failing row. Rows already added
                        // stay, and the adapter is still notified.
                        e.printStackTrace();
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    loadingIndicator.setVisibility(View.GONE);
                }
            }
        },
        new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                //Handle error
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                // Clearing adapter makes the next onViewCreated build a new list and adapter and
                // request again. The RecyclerView keeps its current adapter until then.
                adapter = null;
                // The snackbar needs a view to attach to, so it is skipped when the view is gone.
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        // Make the request
        PhotoLoader.getInstance(context).addToRequestQueue(contentRequest);
    }

    @Override
    public String getTitle() {
        // The title comes from the ContentItem set through setContentItem.
        return this.contentItem.title;
    }

    @Override
    public void onStop() {
        // getPlayer() is called before the static flags are read; its result is unused. A playing
        // player is stopped, while a preparing one instead gets stopWhenPrepared set.
        SoundPlayer.getPlayer();
        // isPlaying is checked before isPreparing, so a player that reports both is stopped
        // immediately.
        if (SoundPlayer.isPlaying) {
            SoundPlayer.stopPlayback();
        } else if (SoundPlayer.isPreparing) {
            SoundPlayer.stopWhenPrepared = true;
        }

        super.onStop();
    }

}
