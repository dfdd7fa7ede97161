/*
 * Shows a vertical list of genres that is fetched once per fragment instance. On the first view
 * creation it builds a GenreAdapter over the genres list and sends a GenresRequest. The response
 * parses the "code" and "name" of each "list" entry into a KeyValueItem, appends it to that same
 * list and notifies the adapter. When the view is recreated and the adapter already exists, the
 * stored list is shown again with no new request.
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
import com.talnovo.pmdb.adapter.GenreAdapter;
import com.talnovo.pmdb.model.KeyValueItem;
import com.talnovo.pmdb.network.GenresRequest;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.util.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenreListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * The adapter holds this same list, so the response handler appends in place instead of
     * handing over a new list.
     */
    private List<KeyValueItem> genres;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The list survives view recreation, so items that were already loaded are kept.
        if (genres == null) {
            genres = new ArrayList<>();
        }

        // The adapter's existence decides whether a load is needed; an existing adapter means the
        // data is already there, so only the indicator is hidden.
        if (adapter == null) {
            adapter = new GenreAdapter(genres, getActivity());
            loadGenres();
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }

        recyclerView.setAdapter(adapter);
    }

    private void loadGenres() {

        GenresRequest request = new GenresRequest(
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A null getActivity() ends the handler before any view or the adapter is touched.
                        if (getActivity() == null) return;

                        try {
                            JSONArray listArray = response.getJSONArray("list");

                            // An entry without "code" or "name" throws and stops the loop; earlier
                            // entries stay in the list, later ones are dropped, and the code below
                            // still runs.
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject item = listArray.getJSONObject(i);
                                KeyValueItem genre = new KeyValueItem();
                                genre.code = item.getString("code");
                                genre.name = item.getString("name");
                                genres.add(genre);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after parsing whether or not it failed, so the spinner never stays
                        // visible after a reply.
                        loadingIndicator.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d("Error:", error.toString());
                // The snackbar is anchored to the fragment's root view and is skipped once that
                // view is gone.
                loadingIndicator.setVisibility(View.GONE);
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });

        // Callbacks arrive asynchronously, which is why both handlers check the fragment state
        // before they touch views.
        PhotoLoader.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.genres_hot);
    }
}
