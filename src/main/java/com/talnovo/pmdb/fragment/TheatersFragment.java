/*
 * Shows the cinema list in a RecyclerView. The first onViewCreated builds the list and
 * CinemaAdapter and queues one CinemasRequest; its answer fills the list from the "list" array,
 * notifies the adapter and swaps the loading indicator for either the rows or the no-result
 * message. A later view of the same fragment instance reuses the list and adapter and sends
 * nothing. A failed request only hides the indicator and, if the view still exists, shows a red
 * try-again snackbar.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.CinemaAdapter;
import com.talnovo.pmdb.model.LinkItem;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.theater.CinemasRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cinemas tab of TheaterFragment: lists the cinemas from one CinemasRequest. A tap on a cinema
 * is handled by CinemaAdapter, which posts a CinemaSelectedEvent.
 */
public class TheatersFragment extends BaseFragment {

    private AVLoadingIndicatorView loadingIndicator;
    private TextView noResultMessage;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * The same list object is handed to CinemaAdapter, so rows reach the screen by appending here
     * and calling notifyDataSetChanged. It stays null until the first onViewCreated.
     */
    private List<LinkItem> cinemas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        noResultMessage = (TextView) view.findViewById(R.id.no_result_message_txt);
        // A new LayoutManager is made for every view because a LayoutManager can be attached to
        // only one RecyclerView at a time.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The list and adapter outlive the view, so the request is sent only for the first view.
        if (adapter == null) {
            cinemas = new ArrayList<>();
            adapter = new CinemaAdapter(cinemas, getActivity());
            loadCinemas();
        } else {
            showLoaded();
        }
        recyclerView.setAdapter(adapter);
        noResultMessage.setText(getResources().getString(R.string.no_result_found));
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.in_theaters);
    }

    /** Hides the loading indicator; the no-result message shows while there are no cinemas. */
    private void showLoaded() {
        loadingIndicator.setVisibility(View.GONE);
        // An empty list shows the message, which covers an answer with no entries and one whose
        // first entry failed to parse.
        noResultMessage.setVisibility(cinemas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadCinemas() {
        CinemasRequest request = new CinemasRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The answer may arrive after the fragment has left its activity; getActivity() is
                // null then, and the answer is dropped without touching the list or the views.
                if (getActivity() != null) {
                    // Entries parsed before a JSONException stay in the list, while the failing
                    // entry and all after it are skipped; the views are updated below in either
                    // case.
                    try {
                        JSONArray list = response.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject cinema = list.getJSONObject(i);
                            LinkItem cinemaItem = new LinkItem();
                            cinemaItem.code = cinema.getString("code");
                            cinemaItem.name = cinema.getString("name");
                            cinemaItem.address = cinema.getString("address");
                            cinemaItem.coordinate = cinema.getString("coordinate");
                            cinemaItem.phone = cinema.getString("phone");
                            cinemas.add(cinemaItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs once after the loop rather than per entry, so the RecyclerView
                    // rebinds a single time for the whole answer.
                    adapter.notifyDataSetChanged();
                    showLoaded();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                // The snackbar needs a view to attach to, so it is skipped once the view is gone,
                // while the indicator is hidden regardless.
                loadingIndicator.setVisibility(View.GONE);
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        // The request goes through the app-wide Volley queue held by PhotoLoader's singleton.
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }
}
