/*
 * Runs a search over movies and persons, lists the results and can add a chosen result to a list.
 * A caller first stores the search type, hint, category and optional list code with search(). The
 * query then arrives as a UrlEvent, which clears the old results, sends a SearchRequest and fills
 * the shared results list from the response. A PayloadHolder event sends an AddToListRequest for
 * listCode, updates the matching SearchState in SessionCache on success and goes back; a
 * SearchCancelEvent only goes back. onStart and onStop post TextEvent and SearchClosedEvent around
 * the EventBus registration.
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.SearchAdapter;
import com.talnovo.pmdb.event.PayloadHolder;
import com.talnovo.pmdb.event.SearchCancelEvent;
import com.talnovo.pmdb.event.SearchClosedEvent;
import com.talnovo.pmdb.event.TextEvent;
import com.talnovo.pmdb.event.UrlEvent;
import com.talnovo.pmdb.model.FavoriteItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.SearchState;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.lists.AddToListRequest;
import com.talnovo.pmdb.api.search.SearchRequest;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.wang.avi.AVLoadingIndicatorView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {
    /**
     * Sent as the search type, and the value "m" selects list type 1 for add-to-list requests;
     * this default applies until search() is called.
     */
    private String searchType = "a";
    private String hint;
    private String currentQuery;
    private String listCode;
    /**
     * Passed to SearchAdapter, so a new value takes effect only when onViewCreated builds the next
     * adapter.
     */
    private int searchCategory = 0;
    private ViewGroup rootLayout;
    private TextView hintText;
    private RecyclerView.LayoutManager layoutManager;
    private AVLoadingIndicatorView loadingView;
    private RecyclerView resultsList;
    /**
     * Created with the fragment and handed to each adapter built in onViewCreated, so results
     * survive view re-creation.
     */
    private List<FavoriteItem> results = new ArrayList<FavoriteItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void refresh() {
        super.refresh();
        ThemeColorizer.applyThemeColors(getActivity(), rootLayout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        rootLayout = (ViewGroup) view.findViewById(R.id.root);
        loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        hintText = (TextView) view.findViewById(R.id.search_hint);
        resultsList = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        resultsList.setLayoutManager(layoutManager);

        // A hint stored by search() before the view existed is applied here; without one the
        // layout's own text stays.
        if (hint != null) hintText.setText(hint);
        // Results kept from before a view re-creation are shown at once instead of the hint and
        // loading views.
        if (results != null && !results.isEmpty()) {
            hintText.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on every view creation, over the same results list and the
        // current searchCategory.
        adapter = new SearchAdapter(results, searchCategory, getActivity());
        resultsList.setAdapter(adapter);
        // refresh colors rootLayout, which is assigned above, so it must run after the view
        // lookups.
        refresh();

    }

    public void search(String type, String searchHint, int category) {
        search(type, searchHint, category, null);
    }

    /**
     * Only stores parameters and sends no request. currentQuery is reset to "", so the next onStart()
     * posts an empty TextEvent. listCode stays null with the three-argument form and is later sent
     * with add-to-list requests.
     */
    public void search(String type, String searchHint, int category, String code) {
        searchType = type;
        hint = searchHint;
        searchCategory = category;
        listCode = code;
        currentQuery = "";
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.search_simple);
    }

    /**
     * currentQuery is null until search() or a UrlEvent sets it, so this TextEvent may carry null.
     * It is posted before register, and onStop() posts SearchClosedEvent after unregister.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().post(new TextEvent(currentQuery));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new SearchClosedEvent());
        super.onStop();
    }

    /**
     * Each UrlEvent starts a new search for event.query with the stored searchType; earlier
     * results are cleared and the list hidden while loading.
     */
    public void onEvent(UrlEvent event) {
        if (results != null && !results.isEmpty()) {
            results.clear();
            adapter.notifyDataSetChanged();
        }
        hintText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        currentQuery = event.query;
        SearchRequest request = new SearchRequest(ApplicationContext.username, currentQuery, searchType, false,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The views are touched only while the fragment is attached.
                        if (getActivity() != null) {
                            try {
                                String status = response.getString("status");
                                // Any status other than "0" shows the no-result hint and returns
                                // here, before the visibility changes and the adapter notify below.
                                if (!status.equals("0")) {
                                    hintText.setVisibility(View.VISIBLE);
                                    loadingView.setVisibility(View.GONE);
                                    hintText.setText(getResources().getString(R.string.no_result_found));
                                    return;
                                }
                                // Each element needs type, code, nameP, nameE and imageCode, plus
                                // year, duration, genres and rate for a movie or jobs for a
                                // person; a missing key ends parsing with a JSONException, keeping
                                // the items added before it.
                                JSONArray jsonArray = response.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    FavoriteItem favoriteItem = new FavoriteItem();
                                    // isMovie marks a movie. Type "m" fills movie, and any other
                                    // type fills person, so each item gets exactly one of the two.
                                    favoriteItem.isMovie = jsonObject.getString("type").equals("m");
                                    if (favoriteItem.isMovie) {
                                        Movie movie = new Movie();
                                        movie.key = jsonObject.getString("code");
                                        movie.nameFa = jsonObject.getString("nameP");
                                        movie.nameEn = jsonObject.getString("nameE");
                                        movie.title = movie.chooseName(true);
                                        movie.year = jsonObject.getString("year");
                                        movie.duration = jsonObject.getString("duration");
                                        movie.genres = jsonObject.getString("genres");
                                        movie.contentRating = jsonObject.getString("rate");
                                        // iRating and pRating are parsed from strings. A
                                        // non-numeric value reads as 0 (no rating), and the
                                        // result still shows.
                                        movie.imdbRating = (float) jsonObject.optDouble("iRating", 0);
                                        movie.pmdbRating = (float) jsonObject.optDouble("pRating", 0);
                                        movie.imageCode = jsonObject.getString("imageCode");
                                        favoriteItem.movie = movie;
                                    } else {
                                        Person person = new Person();
                                        person.key = jsonObject.getString("code");
                                        person.nameFa = jsonObject.getString("nameP");
                                        person.nameEn = jsonObject.getString("nameE");
                                        person.title = person.chooseName(true);
                                        person.jobs = jsonObject.getString("jobs");
                                        person.imageCode = jsonObject.getString("imageCode");
                                        favoriteItem.person = person;
                                    }
                                    results.add(favoriteItem);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after the catch, so a response that fails before its first item
                            // still shows the no-result hint.
                            if (results.isEmpty()) {
                                hintText.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                                resultsList.setVisibility(View.GONE);
                                hintText.setText(getResources().getString(R.string.no_result_found));
                            } else {
                                hintText.setVisibility(View.GONE);
                                loadingView.setVisibility(View.GONE);
                                resultsList.setVisibility(View.VISIBLE);
                            }
                            // Notified in both branches so the adapter reflects the cleared or
                            // refilled list.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                // The results list stays hidden, as set when this search started, and the hint
                // shows the no-result text.
                hintText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                hintText.setText(R.string.no_result_found);
            }
        });
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Adds the payload to the list for listCode, which is null when search() was called without a
     * code.
     */
    public void onEvent(final PayloadHolder payloadHolder) {
        // list type: 1 for movies, 2 for persons
        AddToListRequest request = new AddToListRequest(payloadHolder.payload, listCode, searchType.equals("m") ? 1 : 2,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            try {
                                String status = response.getString("status");
                                // Status "0" counts as success, "1" as already added, and any
                                // other value as a failure; handleBackPress follows in all three
                                // cases, so any parsed status closes the fragment.
                                if (status.equals("0")) {
                                    Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
                                    // A SearchState holding only listCode as its key is passed to
                                    // indexOf, which compares with equals, to find this list's
                                    // entry in the cached combined list.
                                    SearchState searchState = new SearchState();
                                    searchState.key = listCode;
                                    int index = SessionCache.getCombinedList().indexOf(searchState);
                                    // When the list is not in SessionCache (index -1), the cache
                                    // is left as is, and only the toast and back press follow.
                                    if (index != -1) {
                                        SearchState item = SessionCache.getCombinedList().get(index);
                                        if (item != null) {
                                            // A cached entry may have no items list yet, so it is
                                            // created before the first add.
                                            if (item.items == null)
                                                item.items = new ArrayList<>();
                                            item.items.add(payloadHolder.payload);
                                            // count is kept equal to the size of items after
                                            // each add.
                                            item.count = item.items.size();
                                        }
                                    }
                                } else if (status.equals("1"))
                                    Toast.makeText(context, R.string.already_added, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, R.string.unsuccessful, Toast.LENGTH_SHORT).show();
                                FragmentHelper.handleBackPress(getActivity());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged: no toast is shown and the fragment stays open.
                Log.d("Error:", error.toString());
            }
        });
        PhotoLoader.getInstance(context).addToRequestQueue(request);
    }

    public void onEvent(SearchCancelEvent event) {
        // Any SearchCancelEvent received while started goes back through FragmentHelper, with no
        // request sent.
        FragmentHelper.handleBackPress(getActivity());
    }
}
