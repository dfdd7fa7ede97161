/*
 * Shows a special list in a RecyclerView through SearchResultAdapter2 and fills it with one of
 * three Volley requests, chosen by listType: a genre top list, a person list or a movie list.
 * newInstance stores the parameters as arguments, and onCreate reads them back. onViewCreated
 * builds the adapter only once and starts a load only when items is empty, so a view rebuilt on a
 * kept instance reuses the loaded items instead of fetching again. Each response handler parses
 * the "list" array into Movie or Person objects, appends them to the shared items list, notifies
 * the adapter, and then sets the loading indicator and the empty message. The adapter and context
 * fields are inherited from BaseFragment.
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
import com.talnovo.pmdb.adapter.SearchResultAdapter2;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.network.GenresTopsRequest;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.SpecialMoviesRequest;
import com.talnovo.pmdb.network.SpecialPersonsRequest;
import com.talnovo.pmdb.util.SessionCache;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialListFragment extends BaseFragment {
    /**
     * listType both picks the loader in onViewCreated and is passed to the adapter.
     */
    private int listType;
    private String specialType;
    private String title;
    private RecyclerView recyclerView;
    /**
     * The same list object is given to the adapter constructor and appended to by every loader, so
     * new rows appear once notifyDataSetChanged is called.
     */
    private List<BaseItem> items;
    private RecyclerView.LayoutManager layoutManager;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView emptyMessageView;

    /**
     * The keys LIST_TYPE, SPECIAL_TYPE and TITLE are read back in onCreate(Bundle), so a key renamed here
     * must be renamed there too.
     */
    public static SpecialListFragment newInstance(int listType, String specialType, String title) {
        Bundle args = new Bundle();
        args.putInt("LIST_TYPE", listType);
        args.putString("SPECIAL_TYPE", specialType);
        args.putString("TITLE", title);
        SpecialListFragment fragment = new SpecialListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is set only when the fragment is created through newInstance.
        listType = getArguments().getInt("LIST_TYPE");
        specialType = getArguments().getString("SPECIAL_TYPE");
        title = getArguments().getString("TITLE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        emptyMessageView = (TextView) view.findViewById(R.id.no_result_message_txt);

        // A new layout manager is made each time the view is created, because a RecyclerView
        // LayoutManager can be attached to only one RecyclerView.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (items == null) {
            items = new ArrayList<>();
        }

        // The adapter is null only the first time this instance builds a view. On later views the
        // existing adapter and items are reused and no request is sent.
        if (adapter == null) {
            adapter = new SearchResultAdapter2(items, listType, getActivity());
            // For example, listType 10 calls loadTopList, 4 calls loadActors, and 1 or any other
            // value calls loadMovies.
            if (items.isEmpty()) {
                // 10: top list, 4: persons, anything else: movies
                if (listType == 10) {
                    loadTopList();
                }
                else if (listType == 4) {
                    loadActors();
                }
                else {
                    loadMovies();
                }
            }
        } else {
            // No request is pending on this path, so the indicator is hidden at once and the empty
            // message follows the current item count.
            loadingIndicator.setVisibility(View.GONE);
            if (items != null && items.isEmpty()) {
                emptyMessageView.setVisibility(View.VISIBLE);
            } else {
                emptyMessageView.setVisibility(View.GONE);
            }
        }

        recyclerView.setAdapter(adapter);
        // Only the text is set here; the loaders and the branch above decide whether the message
        // is visible.
        emptyMessageView.setText(getResources().getString(R.string.no_item_in_this_special_list));
    }

    private void loadMovies() {
        SpecialMoviesRequest movieRequest = new SpecialMoviesRequest(specialType, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When getActivity() is null all view updates are skipped, and the loading indicator keeps
                // its current state.
                if (getActivity() != null) {
                    try {
                        // getJSONArray and each getString throw when a key is missing. The catch
                        // below then ends the loop, and entries added before the failure stay in
                        // the list. For example, if the third of five entries lacks "genres", only
                        // the first two are shown.
                        JSONArray movieArray = response.getJSONArray("list");
                        for (int i = 0; i < movieArray.length(); i++) {
                            JSONObject jsonObject = movieArray.getJSONObject(i);

                            Movie movie = new Movie();
                            movie.key = jsonObject.getString("code");
                            movie.nameFa = jsonObject.getString("nameP");
                            movie.nameEn = jsonObject.getString("nameE");
                            // Must run after both name fields are set, because chooseName(true)
                            // is called on this same movie.
                            movie.title = movie.chooseName(true);
                            movie.imageCode = jsonObject.getString("imageCode");
                            movie.year = jsonObject.getString("year");
                            movie.duration = jsonObject.getString("duration");
                            movie.genres = jsonObject.getString("genres");
                            movie.contentRating = jsonObject.getString("rate");
                            // A non-numeric rating reads as 0 (no rating), so the movie and the
                            // rest of the list still show.
                            movie.imdbRating = (float) jsonObject.optDouble("iRating", 0);
                            movie.pmdbRating = (float) jsonObject.optDouble("pRating", 0);
                            // info1 is optional, and extraInfo stays unset when it is absent.
                            if (jsonObject.has("info1")) {
                                movie.extraInfo = jsonObject.getString("info1");
                            }

                            items.add(movie);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // Runs only while SessionCache.trackingEnabled is set, with specialType as the last
                    // path segment.
                    if (SessionCache.trackingEnabled) {
                        loadTrackingUrl("http://movie-portal.example/movies/" + specialType);
                    }

                    // The indicator is hidden after parsing. The empty message becomes visible
                    // when nothing was added, including when parsing failed on the first entry.
                    loadingIndicator.setVisibility(View.GONE);
                    if (items != null && items.isEmpty()) {
                        emptyMessageView.setVisibility(View.VISIBLE);
                    } else {
                        emptyMessageView.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. The loading indicator is hidden and the empty
                // message shown, as for an empty answer.
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                emptyMessageView.setVisibility(View.VISIBLE);
            }
        });
        // The request is queued on the PhotoLoader instance for the inherited context, and the
        // response and error listeners run later.
        PhotoLoader.getInstance(context).addToRequestQueue(movieRequest);
    }

    private void loadActors() {
        SpecialPersonsRequest personsRequest = new SpecialPersonsRequest(specialType, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    try {
                        JSONArray actorsArray = response.getJSONArray("list");
                        for (int i = 0; i < actorsArray.length(); i++) {
                            JSONObject jsonObject = actorsArray.getJSONObject(i);

                            Person person = new Person();
                            // The code and both name fields are required here; jobs is read only
                            // when present, and no rating fields are read for persons.
                            person.key = jsonObject.getString("code");
                            person.nameFa = jsonObject.getString("nameP");
                            person.nameEn = jsonObject.getString("nameE");
                            person.title = person.chooseName(true);
                            person.imageCode = jsonObject.getString("imageCode");
                            if (jsonObject.has("jobs")) {
                                person.jobs = jsonObject.getString("jobs");
                            }

                            items.add(person);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Here the tracking URL loads before adapter.notifyDataSetChanged(), while loadMovies does them
                    // in the opposite order.
                    if (SessionCache.trackingEnabled) {
                        loadTrackingUrl("http://movie-portal.example/actors/" + specialType);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    loadingIndicator.setVisibility(View.GONE);
                    if (items != null && items.isEmpty()) {
                        emptyMessageView.setVisibility(View.VISIBLE);
                    } else {
                        emptyMessageView.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                emptyMessageView.setVisibility(View.VISIBLE);
            }
        });
        PhotoLoader.getInstance(context).addToRequestQueue(personsRequest);
    }

    private void loadTopList() {
        // Unlike the movie and person requests, GenresTopsRequest is built from specialType alone,
        // with no boolean flag.
        GenresTopsRequest topsRequest = new GenresTopsRequest(specialType, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    try {
                        JSONArray movieArray = response.getJSONArray("list");
                        for (int i = 0; i < movieArray.length(); i++) {
                            JSONObject jsonObject = movieArray.getJSONObject(i);

                            Movie movie = new Movie();

                            // The same required fields are read as in loadMovies, but info1 is not
                            // read and no tracking URL is loaded for top lists.
                            movie.key = jsonObject.getString("code");
                            movie.nameFa = jsonObject.getString("nameP");
                            movie.nameEn = jsonObject.getString("nameE");
                            movie.title = movie.chooseName(true);
                            movie.imageCode = jsonObject.getString("imageCode");
                            movie.year = jsonObject.getString("year");
                            movie.duration = jsonObject.getString("duration");
                            movie.genres = jsonObject.getString("genres");
                            movie.contentRating = jsonObject.getString("rate");
                            movie.imdbRating = (float) jsonObject.optDouble("iRating", 0);
                            movie.pmdbRating = (float) jsonObject.optDouble("pRating", 0);

                            items.add(movie);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    loadingIndicator.setVisibility(View.GONE);
                    if (items != null && items.isEmpty()) {
                        emptyMessageView.setVisibility(View.VISIBLE);
                    } else {
                        emptyMessageView.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                emptyMessageView.setVisibility(View.VISIBLE);
            }
        });
        PhotoLoader.getInstance(context).addToRequestQueue(topsRequest);
    }

    @Override
    public String getTitle() {
        // The title comes from the TITLE argument read in onCreate.
        return title;
    }
}
