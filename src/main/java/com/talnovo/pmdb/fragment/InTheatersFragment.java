/*
 * Shows a list of movies fetched once per fragment instance. The first created view builds the row
 * list and adapter and queues one request, whose callback turns each entry of the response's
 * "list" array into a Movie row and refreshes the adapter. Later views reuse the same list and
 * adapter, so they skip the request and only hide the loading indicator. The list is shared
 * between the view setup and the network callback, which fills it after the view already exists.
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
import com.talnovo.pmdb.adapter.SearchResultAdapter2;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.theater.InTheaterRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InTheatersFragment extends BaseFragment{

    /**
     * Stays visible until the request ends; it is hidden on success, on error, or at once when the
     * adapter already exists.
     */
    private AVLoadingIndicatorView loadingIndicator;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Rows given to the adapter; Movie rows are appended in the order the response lists them.
     */
    private List<BaseItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The list is made once, as the adapter below is, so a pending response fills the shown list.
        if (items == null) items = new ArrayList<>();
        // The adapter also marks the screen as already loaded: once set, a later view never
        // requests again, even if the earlier request failed and left the list empty.
        if(adapter == null) {
            adapter = new SearchResultAdapter2(items, 1, getActivity());
            InTheaterRequest request = new InTheaterRequest(2, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Nothing is parsed or refreshed while getActivity() returns null.
                    if (getActivity() != null) {
                        try {
                            JSONArray movies = response.getJSONArray("list");
                            // A JSONException at any entry ends the loop; movies parsed before it
                            // stay in the list and are still shown by the refresh below.
                            for (int i = 0; i < movies.length(); i++) {
                                JSONObject movie = movies.getJSONObject(i);
                                Movie movieItem = new Movie();
                                movieItem.key = movie.getString("code");
                                movieItem.nameFa = movie.getString("nameP");
                                movieItem.nameEn = movie.getString("nameE");
                                movieItem.title = movieItem.chooseName(true);
                                movieItem.imageCode = movie.getString("imageCode");
                                movieItem.year = movie.getString("year");
                                movieItem.duration = movie.getString("duration");
                                movieItem.genres = movie.getString("genres");
                                movieItem.contentRating = movie.getString("rate");
                                // optDouble yields 0 when "iRating" is absent or not a number,
                                // while "pRating" must be present and is parsed from its string
                                // form.
                                movieItem.imdbRating = (float) movie.optDouble("iRating", 0);
                                movieItem.pmdbRating = Float.valueOf(movie.getString("pRating"));
                                movieItem.imageCode = movie.getString("imageCode");
                                items.add(movieItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The indicator is hidden even when parsing failed, so the user sees
                        // whatever rows were added.
                        loadingIndicator.setVisibility(View.GONE);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    Log.d("Error:", error.toString());
                    loadingIndicator.setVisibility(View.GONE);
                    // The snackbar needs a view to attach to; with none, the error is only logged.
                    if (getView() != null)
                        AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
                }
            });
            // The request runs asynchronously, so onViewCreated returns before any rows arrive and
            // the adapter starts out empty.
            PhotoLoader.getInstance(context).addToRequestQueue(request);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);

    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.in_theaters);
    }
}
