/*
 * Shows showtimes either for one movie across cinemas or for one cinema across movies. setSource
 * stores the code and mode in fields. The first created view builds the row list and adapter for
 * that mode and calls loadShowtimes, whose callback appends a header row and then one row per
 * entry of the response's "list" array before refreshing the adapter. A later view reuses the list
 * and adapter, unless a failed request has cleared the list, in which case it loads again.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.CinemaListAdapter;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.LinkItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.theater.CinemaMoviesRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowtimesFragment extends BaseFragment{

    private AVLoadingIndicatorView loadingIndicator;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    private List<BaseItem> items;
    /**
     * Code of the movie or cinema to load, set only through setSource.
     */
    private String code;
    /**
     * True for one movie's cinemas and false for one cinema's movies; it stays false when
     * setSource is never called.
     */
    private boolean movieMode;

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
        // A null list means nothing is loaded yet: either this is the first view, or a failed
        // request cleared the list.
        if(items == null) {
            items = new ArrayList<>();
            // The adapter takes 1 for movie mode and 2 for cinema mode, while the request below
            // takes the opposite numbers, 2 and 1, for the same modes.
            adapter = new CinemaListAdapter(items, movieMode ? 1 : 2, getActivity());
            loadShowtimes();
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
        // After a failed request this is a new adapter over a new list, replacing the one the
        // earlier view held.
        recyclerView.setAdapter(adapter);

    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.in_theaters);
    }

    /**
     * Must be called before the view is created, since onViewCreated picks the adapter mode and
     * loadShowtimes reads the code from these fields; the values are not kept in the fragment's
     * arguments.
     */
    public void setSource(String code, boolean movieMode) {
        this.code = code;
        this.movieMode = movieMode;
    }

    private void loadShowtimes() {
        CinemaMoviesRequest request = new CinemaMoviesRequest(code, movieMode ? 2 : 1, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // While getActivity() returns null the response is dropped: nothing is added and the
                // adapter is not notified.
                if (getActivity() != null) {
                    try {
                        // The "list" array is read before either branch, so a response without it
                        // throws before any row is added.
                        JSONArray list = response.getJSONArray("list");
                        // In movie mode the response holds one movie and the cinemas showing it,
                        // otherwise one cinema and the movies it shows.
                        if(movieMode){
                            Movie movieItem = new Movie();
                            JSONObject movieResponse = response.getJSONObject("movie");
                            movieItem.key = movieResponse.getString("code");
                            movieItem.nameFa = movieResponse.getString("nameP");
                            movieItem.nameEn = movieResponse.getString("nameE");
                            movieItem.title = movieItem.chooseName(true);
                            movieItem.imageCode = movieResponse.getString("imageCode");
                            movieItem.year = movieResponse.getString("year");
                            movieItem.duration = movieResponse.getString("duration");
                            movieItem.genres = movieResponse.getString("genres");
                            movieItem.contentRating = movieResponse.getString("rate");
                            movieItem.imdbRating = (float) movieResponse.optDouble("iRating", 0);
                            // optDouble gives 0 when "iRating" is missing or not numeric, while
                            // "pRating" must be present and is parsed from its string form.
                            movieItem.pmdbRating = Float.valueOf(movieResponse.getString("pRating"));
                            movieItem.imageCode = movieResponse.getString("imageCode");
                            // The movie header is row 0, and each cinema follows with its
                            // showtimes from "sances": a movie playing in 3 cinemas gives 4 rows.
                            items.add(movieItem);
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject cinema = list.getJSONObject(i);
                                LinkItem cinemaLink = new LinkItem();
                                cinemaLink.code = cinema.getString("code");
                                cinemaLink.name = cinema.getString("name");
                                cinemaLink.address = cinema.getString("address");
                                cinemaLink.coordinate = cinema.getString("coordinate");
                                cinemaLink.phone = cinema.getString("phone");
                                cinemaLink.showtimes = cinema.getString("sances");
                                items.add(cinemaLink);
                            }
                        }
                        else{
                            JSONObject cinema = response.getJSONObject("cinema");
                            LinkItem cinemaItem = new LinkItem();
                            cinemaItem.code = cinema.getString("code");
                            cinemaItem.name = cinema.getString("name");
                            cinemaItem.address = cinema.getString("address");
                            cinemaItem.coordinate = cinema.getString("coordinate");
                            cinemaItem.phone = cinema.getString("phone");
                            // The cinema header is row 0 and carries no showtimes; only the movie
                            // rows after it do.
                            items.add(cinemaItem);
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject movie = list.getJSONObject(i);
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
                                movieItem.imdbRating = (float) movie.optDouble("iRating", 0);
                                movieItem.pmdbRating = Float.valueOf(movie.getString("pRating"));
                                movieItem.imageCode = movie.getString("imageCode");
                                // In cinema mode each movie's "sances" value is its showtimes.
                                movieItem.showtimes = movie.getString("sances");
                                items.add(movieItem);
                            }
                        }
                        // This sits inside the try, so a JSONException leaves the indicator
                        // showing, while rows added before the failure are still shown by the
                        // refresh below.
                        loadingIndicator.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The indicator is hidden, and a view made again later loads the rows again.
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                items = null;
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        // Queued asynchronously with the inherited context, so the rows arrive after onViewCreated
        // has returned.
        PhotoLoader.getInstance(context).addToRequestQueue(request);
    }
}
