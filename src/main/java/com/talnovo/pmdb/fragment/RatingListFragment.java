/*
 * Loads the movies rated for ApplicationContext.username and lists them in a RecyclerView with
 * sticky headers. On its first run, onViewCreated builds a FilmographyAdapter over the ratings
 * list and starts a RatingsRequest. The success callback turns each entry into a Movie, adds it,
 * re-sorts the list with BY_USER_RATING and notifies the adapter. A data observer on the adapter
 * clears the header decoration's cache on each full change, so headers follow the re-sorted data.
 * Loading and empty-state views are switched after a response, after an error and when the view is
 * rebuilt.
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
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.FilmographyAdapter;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.ratings.RatingsRequest;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the rating list, highest first by the value stored in userRating, with sticky headers.
 */
public class RatingListFragment extends BaseFragment {
    /**
     * Created with the fragment and handed to the adapter as the same instance, so it is never
     * null here and survives view re-creation.
     */
    private List<BaseItem> ratings = new ArrayList<BaseItem>();
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AVLoadingIndicatorView loadingView;
    private TextView noResultText;
    // highest user rating first
    public static Comparator<BaseItem> BY_USER_RATING = new Comparator<BaseItem>() {
        @Override
        public int compare(BaseItem lhs, BaseItem rhs) {
            // Every element must be a Movie with a non-null userRating, or the cast or compareTo
            // throws. Comparing rhs to lhs gives descending order: ratings 7, 9, 3 sort as 9, 7,
            // 3.
            return ((Movie) rhs).userRating.compareTo(((Movie) lhs).userRating);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        noResultText = (TextView) view.findViewById(R.id.no_result_message_txt);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // adapter is kept by the fragment across view re-creation, so the request is sent only the
        // first time; later calls restore the views from the list already loaded.
        if (adapter == null) {
            adapter = new FilmographyAdapter(ratings, getActivity());
            loadRatings();
        } else {
            loadingView.setVisibility(View.GONE);
            if (ratings != null && ratings.isEmpty()) noResultText.setVisibility(View.VISIBLE);
            else noResultText.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
        noResultText.setText(getResources().getString(R.string.no_item_in_rating_list));
        // The cast requires the FilmographyAdapter to implement StickyRecyclerHeadersAdapter, or
        // it throws ClassCastException; the decoration is added to the RecyclerView inflated for
        // this view.
        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration((StickyRecyclerHeadersAdapter) adapter);
        recyclerView.addItemDecoration(headersDecoration);
        // The decoration caches header views by position; invalidateHeaders drops that cache on
        // each notifyDataSetChanged, so headers match the list after re-sorting.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.your_ratings);
    }

    private void loadRatings() {
        // Sent for ApplicationContext.username through the queue from PhotoLoader; the callbacks
        // touch views only while getActivity() is non-null.
        RatingsRequest request = new RatingsRequest(ApplicationContext.username, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("ratings");
                                // Each element needs code, nameP, nameE, year, duration, genres,
                                // rate, imageCode and uRating; a missing key ends parsing with a
                                // JSONException, keeping the movies added before it.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Movie movie = new Movie();
                                    movie.key = jsonObject.getString("code");
                                    movie.nameFa = jsonObject.getString("nameP");
                                    movie.nameEn = jsonObject.getString("nameE");
                                    // chooseName runs only after nameFa and nameEn are filled on
                                    // the lines above.
                                    movie.title = movie.chooseName(true);
                                    movie.year = jsonObject.getString("year");
                                    movie.duration = jsonObject.getString("duration");
                                    movie.genres = jsonObject.getString("genres");
                                    movie.contentRating = jsonObject.getString("rate");
                                    // optDouble gives 0 (no rating) rather than a
                                    // NumberFormatException for a non-numeric
                                    // value, which the JSONException catch does not handle.
                                    movie.imdbRating = (float) jsonObject.optDouble("iRating", 0);
                                    movie.pmdbRating = (float) jsonObject.optDouble("pRating", 0);
                                    movie.imageCode = jsonObject.getString("imageCode");
                                    // userRating holds uRating, the value BY_USER_RATING sorts on.
                                    // getInt also accepts numeric strings.
                                    movie.userRating = jsonObject.getInt("uRating");
                                    ratings.add(movie);
                                    // Sorting after each add keeps the list ordered at every step;
                                    // adding ratings 5, 8, 6 gives [5], then [8, 5], then [8, 6,
                                    // 5].
                                    Collections.sort(ratings, BY_USER_RATING);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after the catch, so even a partly parsed response triggers the
                            // notify, and with it the header invalidation, and hides the loading
                            // view.
                            if (adapter != null) adapter.notifyDataSetChanged();
                            loadingView.setVisibility(View.GONE);
                            if (ratings != null && ratings.isEmpty()) noResultText.setVisibility(View.VISIBLE);
                            else noResultText.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logging happens even when detached; a failed request shows the no-result text
                // whatever the list holds.
                Log.d("Error:", error.toString());
                if (getActivity() != null) {
                    loadingView.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                }
            }
        });
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }
}
