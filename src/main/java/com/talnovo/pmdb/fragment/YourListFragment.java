/*
 * Shows a list of movies, persons or mixed entries in a vertical RecyclerView, picking the data
 * source from listType. onViewCreated first looks for a usable list in SessionCache and hands it
 * straight to an adapter. Otherwise it creates an empty list, gives that same list to the adapter
 * and starts loadMovies, loadPersons or loadListEntries. Each loader queues a Volley request
 * through PhotoLoader and parses the JSON reply into Movie or Person objects appended to that
 * list. It then refreshes the adapter, stores the result in SessionCache and switches the loading
 * indicator and the empty-list message.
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
import com.talnovo.pmdb.adapter.FavoritePersonAdapter;
import com.talnovo.pmdb.adapter.MovieListAdapter;
import com.talnovo.pmdb.adapter.MovieListAdapter2;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.SearchState;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.lists.ListItemsRequest;
import com.talnovo.pmdb.api.user.FavPersonsRequest;
import com.talnovo.pmdb.api.user.WatchlistRequest;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one of the user's lists, chosen by listType: movies for WATCHLIST, CHECKINS, OWN_MOVIES
 * and any other value besides USER_LIST and FAVORITE_PERSONS, persons for FAVORITE_PERSONS, and a
 * custom list from userList for USER_LIST.
 * setListType must be called before the view is created, and for USER_LIST setUserList as well.
 */
public class YourListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the custom list for USER_LIST; loadListEntries passes it to the request and may swap
     * it for the equal object found in SessionCache's combined list.
     */
    private SearchState userList;
    /**
     * Compared with equals against the Constants values because it is a boxed Integer; every use
     * dereferences it, so a null value throws NullPointerException.
     */
    private Integer listType;
    /**
     * For a given listType only one of listEntries, movies and persons is used, and it is the same
     * object the adapter displays, so the loaders append into it and then only need
     * notifyDataSetChanged.
     */
    private List<BaseItem> listEntries;
    private List<Movie> movies;
    private List<Person> persons;
    private TextView noResultText;
    /**
     * Hidden when cached data is shown or when a loader callback finishes, except when
     * loadListEntries returns early on a status other than "0".
     */
    private AVLoadingIndicatorView loadingIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_your_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        noResultText = (TextView) view.findViewById(R.id.no_result_message_txt);
        // A default LinearLayoutManager lays the rows out in a single vertical column.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Each cache branch requires the cached list to be non-null and non-empty, so an empty
        // cache falls through to a network load. Example: if SessionCache.checkinMovies holds 0
        // movies, the CHECKINS branch is skipped and the else block calls loadMovies with a new
        // list.
        if (listType.equals(Constants.WATCHLIST) && SessionCache.watchlistMovies != null && !SessionCache.watchlistMovies.isEmpty()) {
            movies = SessionCache.watchlistMovies;
            adapter = new MovieListAdapter2(movies, listType, getActivity());
            loadingIndicator.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
        } else if (listType.equals(Constants.FAVORITE_PERSONS) && SessionCache.favoritePersons != null && !SessionCache.favoritePersons.isEmpty()) {
            persons = SessionCache.favoritePersons;
            adapter = new FavoritePersonAdapter(persons, getActivity());
            loadingIndicator.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
        } else if (listType.equals(Constants.CHECKINS) && SessionCache.checkinMovies != null && !SessionCache.checkinMovies.isEmpty()) {
            movies = SessionCache.checkinMovies;
            adapter = new MovieListAdapter2(movies, listType, getActivity());
            loadingIndicator.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
        } else if (listType.equals(Constants.OWN_MOVIES) && SessionCache.ownMovies != null && !SessionCache.ownMovies.isEmpty()) {
            movies = SessionCache.ownMovies;
            adapter = new MovieListAdapter2(movies, listType, getActivity());
            loadingIndicator.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
        } else if (listType.equals(Constants.USER_LIST) && userList.items != null) {
            listEntries = userList.items;
            adapter = new MovieListAdapter(userList, listEntries, getActivity());
            loadingIndicator.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
        } else {
            // The loading indicator keeps its layout visibility until a loader callback hides it.
            // Any listType other than FAVORITE_PERSONS and USER_LIST goes to loadMovies, including
            // WATCHLIST, CHECKINS and OWN_MOVIES when their cache is unusable.
            if (listType.equals(Constants.FAVORITE_PERSONS)) {
                persons = new ArrayList<>();
                adapter = new FavoritePersonAdapter(persons, getActivity());
                loadPersons(persons);
            } else if(!listType.equals(Constants.USER_LIST)) {
                movies = new ArrayList<>();
                adapter = new MovieListAdapter2(movies, listType, getActivity());
                loadMovies(movies);
            } else {
                listEntries = new ArrayList<>();
                adapter = new MovieListAdapter(userList, listEntries, getActivity());
                loadListEntries(listEntries);
            }
        }
        // The loader fills the list this adapter already holds, so the notifyDataSetChanged call
        // in its callback makes the new rows appear without setting a new adapter.
        recyclerView.setAdapter(adapter);
        // Only the message text is set here; its visibility comes from the cache branches above or
        // from the loader callbacks.
        noResultText.setText(getResources().getString(R.string.no_item_in_this_list));
    }

    /**
     * Stores the reference without copying it; loadListEntries later writes fetched items into the
     * cached SearchState that equals it.
     */
    public void setUserList(SearchState userList) {
        this.userList = userList;
    }

    public void setListType(Integer listType) {
        this.listType = listType;
    }

    @Override
    public String getTitle() {
        // WATCHLIST, CHECKINS and OWN_MOVIES have their own titles. Every other type, including
        // FAVORITE_PERSONS and USER_LIST, gets the generic lists title.
        return listType.equals(Constants.WATCHLIST) ? getResources().getString(R.string.your_watchlist) : listType.equals(Constants.CHECKINS) ?
                getResources().getString(R.string.your_checkins) : listType.equals(Constants.OWN_MOVIES) ?
                getResources().getString(R.string.your_own_movies) : getResources().getString(R.string.your_lists);
    }

    /**
     * Requests the entries of userList and appends them to entries, the list the adapter shows.
     * The "type" of each item decides the model: "m" builds a Movie, "p" builds a Person and any
     * other value is skipped, so the list can mix both kinds in the order the reply gives.
     */
    private void loadListEntries(final List<BaseItem> entries) {
        ListItemsRequest request = new ListItemsRequest(userList, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // When getActivity() returns null, the response is dropped without touching any view.
                if (getActivity() != null) {
                    try {
                        // Only a status of "0" is parsed; any other status returns at once,
                        // leaving entries empty, the adapter not notified and the loading
                        // indicator visible.
                        if (jsonObject.getString("status").equals("0")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("items");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                                String type = itemJsonObject.getString("type");
                                if (type.equals("m")) {
                                    Movie movie = new Movie();
                                    movie.key = itemJsonObject.getString("code");
                                    movie.nameFa = itemJsonObject.getString("nameP");
                                    movie.nameEn = itemJsonObject.getString("nameE");
                                    // chooseName runs after nameP and nameE are assigned, so
                                    // those two lines must stay above it.
                                    movie.title = movie.chooseName(true);
                                    movie.year = itemJsonObject.getString("year");
                                    movie.duration = itemJsonObject.getString("duration");
                                    movie.genres = itemJsonObject.getString("genres");
                                    movie.contentRating = itemJsonObject.getString("rate");
                                    // pRating must hold a numeric string for
                                    // Float.valueOf.
                                    movie.imdbRating = (float) itemJsonObject.optDouble("iRating", 0);
                                    movie.pmdbRating = Float.valueOf(itemJsonObject.getString("pRating"));
                                    movie.imageCode = itemJsonObject.getString("imageCode");
                                    entries.add(movie);
                                } else if (type.equals("p")) {
                                    Person person = new Person();
                                    person.key = itemJsonObject.getString("code");
                                    person.nameFa = itemJsonObject.getString("nameP");
                                    person.nameEn = itemJsonObject.getString("nameE");
                                    person.title = person.chooseName(true);
                                    person.jobs = itemJsonObject.getString("jobs");
                                    person.imageCode = itemJsonObject.getString("imageCode");
                                    entries.add(person);
                                }
                            }
                        } else {
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // Only a non-empty result is cached, so an empty list is fetched again next
                    // time. The match relies on SearchState equality, and userList is replaced by
                    // the stored object whose items are set.
                    if (entries != null && !entries.isEmpty()) {
                        int pos = SessionCache.getCombinedList().indexOf(userList);
                        if (pos != -1) {
                            userList = SessionCache.getCombinedList().get(pos);
                            if (userList != null)
                                userList.items = entries;
                        }
                    }

                    loadingIndicator.setVisibility(View.GONE);
                    // An empty result, including one where parsing failed on the first item, shows
                    // the no-result message instead of the list.
                    if (entries != null && entries.isEmpty()) {
                        noResultText.setVisibility(View.VISIBLE);
                    } else {
                        noResultText.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the list keeps what it held, noResultText keeps its
                // visibility, and the snackbar is shown only while the fragment still has a view.
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        // The request goes onto PhotoLoader's shared queue, and one of the two listeners above
        // runs when it completes.
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Fetches the movie list for listType and appends every element of the reply's "list" array to
     * movies as a Movie; unlike loadListEntries there is no status check and no item type.
     */
    private void loadMovies(final List<Movie> movies) {
        WatchlistRequest request = new WatchlistRequest(listType, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (getActivity() != null) {
                    try {
                        // A reply without a "list" array throws JSONException here, leaving movies
                        // empty, so the no-result message is shown.
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject movieJsonObject = jsonArray.getJSONObject(i);

                            Movie movie = new Movie();
                            movie.key = movieJsonObject.getString("code");
                            movie.nameFa = movieJsonObject.getString("nameP");
                            movie.nameEn = movieJsonObject.getString("nameE");
                            movie.title = movie.chooseName(true);
                            movie.year = movieJsonObject.getString("year");
                            movie.duration = movieJsonObject.getString("duration");
                            movie.genres = movieJsonObject.getString("genres");
                            movie.contentRating = movieJsonObject.getString("rate");
                            // A missing or non-numeric iRating becomes 0 through optDouble,
                            // whereas the fields read with getString throw JSONException when
                            // their key is missing.
                            movie.imdbRating = (float) movieJsonObject.optDouble("iRating", 0);
                            movie.pmdbRating = Float.valueOf(movieJsonObject.getString("pRating"));
                            movie.imageCode = movieJsonObject.getString("imageCode");
                            movies.add(movie);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // adapter was assigned in onViewCreated just before loadMovies was called, and
                    // it shares this movies list.
                    adapter.notifyDataSetChanged();
                    // The cache keeps the same instance the adapter displays. An empty list is
                    // cached too, but onViewCreated treats an empty cache as missing and loads
                    // again. Types other than WATCHLIST, CHECKINS and OWN_MOVIES are not cached.
                    if (listType.equals(Constants.WATCHLIST)) {
                        SessionCache.watchlistMovies = movies;
                    } else if (listType.equals(Constants.CHECKINS)) {
                        SessionCache.checkinMovies = movies;
                    } else if(listType.equals(Constants.OWN_MOVIES))
                    {
                        SessionCache.ownMovies = movies;
                    }

                    loadingIndicator.setVisibility(View.GONE);
                    if (movies != null && movies.isEmpty()) {
                        noResultText.setVisibility(View.VISIBLE);
                    } else {
                        noResultText.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Fetches the person list and always stores it in SessionCache.favoritePersons, which onViewCreated
     * reads for FAVORITE_PERSONS.
     */
    private void loadPersons(final List<Person> persons) {
        FavPersonsRequest request = new FavPersonsRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (getActivity() != null) {
                    try {
                        // Each element of "list" becomes a Person with key, both names, a chosen
                        // title, jobs and imageCode; a JSONException keeps the persons parsed
                        // before it.
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject personJsonObject = jsonArray.getJSONObject(i);

                            Person person = new Person();
                            person.key = personJsonObject.getString("code");
                            person.nameFa = personJsonObject.getString("nameP");
                            person.nameEn = personJsonObject.getString("nameE");
                            person.title = person.chooseName(true);
                            person.jobs = personJsonObject.getString("jobs");
                            person.imageCode = personJsonObject.getString("imageCode");
                            persons.add(person);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    // The stored list is the same object the adapter holds, so a later
                    // onViewCreated for FAVORITE_PERSONS shows these rows without a request, as
                    // long as at least one person arrived.
                    SessionCache.favoritePersons = persons;
                    loadingIndicator.setVisibility(View.GONE);
                    if (persons != null && persons.isEmpty()) {
                        noResultText.setVisibility(View.VISIBLE);
                    } else {
                        noResultText.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }
}
