/*
 * Shows the signed-in user's rated movies in a list. The list is fetched once and kept in the
 * fragment's ratings field, so it survives when the view is recreated. On the first run
 * onViewCreated binds the views, creates the adapter over that list and calls loadRatings; later
 * runs reuse the adapter and only restore the loading and empty-message state. loadRatings queues
 * a request whose listener turns each JSON entry into a Movie, appends it to the shared list,
 * notifies the adapter and hides the loading indicator. The empty message stays visible whenever
 * the list ends up empty, whether there were no results, parsing failed or the network failed.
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
import com.talnovo.pmdb.adapter.SearchResultAdapter2;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.ratings.RatingsRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView emptyMessageText;

    /**
     * Owned by the fragment, not the view, so items survive view recreation. The adapter is built
     * over this same list, which is why appending and then calling notifyDataSetChanged is enough
     * to update the screen.
     */
    private List<BaseItem> ratings = new ArrayList<BaseItem>();

    private void loadRatings() {
        // Fetches ratings for ApplicationContext.username. Successful results are appended to the
        // ratings list, and an error shows the empty message.
        RatingsRequest request = new RatingsRequest(ApplicationContext.username, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole response is skipped when getActivity() returns null, so no view is touched then.
                if ( getActivity() != null ) {
                    try {
                        // A missing "ratings" array throws JSONException at once, so nothing is
                        // added and the list stays empty.
                        JSONArray resultsArray = response.getJSONArray("ratings");
                        // Any getString or getInt below throws on a missing key and ends the loop,
                        // but entries already appended stay in the list. For three entries where
                        // the second lacks "uRating", only the first is shown.
                        for ( int i=0;i<resultsArray.length();i++ ) {
                            JSONObject eachResult = resultsArray.getJSONObject(i);

                            Movie eachItem = new Movie();
                            eachItem.key = eachResult.getString("code");
                            eachItem.nameFa = eachResult.getString("nameP");
                            eachItem.nameEn = eachResult.getString("nameE");
                            eachItem.title = eachItem.chooseName(true);
                            eachItem.year = eachResult.getString("year");
                            eachItem.duration = eachResult.getString("duration");
                            eachItem.genres = eachResult.getString("genres");
                            eachItem.contentRating = eachResult.getString("rate");
                            // optDouble falls back to 0 when the key is absent or not a number, so
                            // a missing rating shows as 0.0f instead of aborting the whole entry.
                            eachItem.imdbRating = (float) eachResult.optDouble("iRating", 0);
                            eachItem.pmdbRating = (float) eachResult.optDouble("pRating", 0);
                            eachItem.imageCode = eachResult.getString("imageCode");
                            eachItem.userRating = eachResult.getInt("uRating");

                            ratings.add(eachItem);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after the try/catch, so the adapter is refreshed even when parsing
                    // stopped part way.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    loadingIndicator.setVisibility(View.GONE);
                    if ( ratings != null && ratings.isEmpty() )
                        emptyMessageText.setVisibility(View.VISIBLE);
                    else
                        emptyMessageText.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                // As after a parse failure: the indicator goes and the empty list shows the message.
                if ( getActivity() != null ) {
                    loadingIndicator.setVisibility(View.GONE);
                    emptyMessageText.setVisibility(View.VISIBLE);
                }
            }
        });

        // The request goes through the shared PhotoLoader instance's queue. The listeners run only
        // when the response arrives, by which time the fragment may have lost its activity, which
        // is why both listeners check getActivity.
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_list, container, false);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        emptyMessageText = (TextView) view.findViewById(R.id.no_result_message_txt);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        
        // Load only on first creation; a recreated view reuses the existing adapter
        if ( adapter == null ) {
        	// The adapter is created before loadRatings, so the list it watches is the same one
        	// the response appends to.
        	adapter = new SearchResultAdapter2(ratings, 2, getActivity());

            loadRatings();
        } else {
            // On a recreated view the earlier result is already in the list, so no new request is
            // made. The indicator is hidden and the message follows whether the list is empty.
            loadingIndicator.setVisibility(View.GONE);
            if ( ratings != null && ratings.isEmpty() )
                emptyMessageText.setVisibility(View.VISIBLE);
            else
                emptyMessageText.setVisibility(View.GONE);
        }
        
        // Set on every view creation because each inflation yields a new TextView.
        emptyMessageText.setText( getResources().getString(R.string.no_item_in_rating_list) );

        // Attached last, once the adapter exists on both paths.
        recyclerView.setAdapter(adapter);
    }
	
	@Override
	public String getTitle() {
		return getResources().getString(R.string.your_ratings);
	}
}
