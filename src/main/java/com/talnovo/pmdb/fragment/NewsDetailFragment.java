/*
 * Shows one news item followed by the movies and people linked to it. newInstance stores the item
 * code in the arguments and onCreate reads it back. The first created view builds the row list and
 * adapter and calls loadNews, whose callback turns the "news" object into rows and refreshes the
 * adapter. Later views on the same instance reuse the list and adapter without another request.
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
import com.talnovo.pmdb.adapter.SearchResultAdapter;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.BannerBase;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.news.NewsItemRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends BaseFragment{

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Code of the news item to load; read from the arguments in onCreate and sent with the
     * request.
     */
    private String code;
    private List<BaseItem> items;

    public static NewsDetailFragment newInstance(String code) {
        Bundle args = new Bundle();
        // The "CODE" key must match the one read back in onCreate(Bundle).
        args.putString("CODE", code);
        NewsDetailFragment fragment = new NewsDetailFragment();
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
        // getArguments() is null unless arguments were set, as newInstance does, so this fragment
        // needs to be created through newInstance.
        code = getArguments().getString("CODE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // A null list marks the first view; later views skip loadNews and reattach the adapter
        // that already holds the rows.
        if(items == null) {
            items = new ArrayList<>();
            adapter = new SearchResultAdapter(items, getActivity());
            loadNews();
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.news);
    }

    private void loadNews() {
        NewsItemRequest request = new NewsItemRequest(code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    try {
                        JSONObject newsItem = response.getJSONObject("news");
                        BannerBase bannerBase = new BannerBase();
                        bannerBase.code = newsItem.getString("code");
                        bannerBase.title = newsItem.getString("title");
                        bannerBase.description = newsItem.getString("description");
                        bannerBase.content = newsItem.getString("content");
                        bannerBase.insertTime = newsItem.getString("insertTime");
                        bannerBase.source = newsItem.getString("source");
                        bannerBase.type = newsItem.getString("type");
                        bannerBase.image = newsItem.getString("image");

                        // Both arrays must be present: a missing one throws JSONException before
                        // any row is added.
                        JSONArray newsMovies = newsItem.getJSONArray("movies");
                        JSONArray newsPersons = newsItem.getJSONArray("persons");

                        // An empty array leaves the matching list unassigned, and the checks
                        // further down allow for that.
                        if(newsMovies.length() > 0){
                            bannerBase.movies = new ArrayList<>();
                            for (int i = 0; i < newsMovies.length(); i++) {
                                JSONObject movie = newsMovies.getJSONObject(i);
                                Movie movieItem = new Movie();
                                movieItem.key = movie.getString("code");
                                movieItem.nameFa = movie.getString("nameP");
                                movieItem.nameEn = movie.getString("nameE");
                                movieItem.title = movieItem.chooseName(true);
                                movieItem.imageCode = movie.getString("imageCode");
                                movieItem.year = movie.getString("year");
                                movieItem.duration = movie.getString("duration");
                                // Linked movies read only the fields shown here; genres and
                                // content rating are left unset.
                                movieItem.imdbRating = (float) movie.optDouble("iRating", 0);
                                movieItem.pmdbRating = Float.valueOf(movie.getString("pRating"));
                                bannerBase.movies.add(movieItem);
                            }
                        }

                        if(newsPersons.length() > 0){
                            bannerBase.persons = new ArrayList<>();
                            for (int i = 0; i < newsPersons.length(); i++) {
                                JSONObject person = newsPersons.getJSONObject(i);
                                Person personItem = new Person();
                                personItem.key = person.getString("code");
                                personItem.nameFa = person.getString("nameP");
                                personItem.nameEn = person.getString("nameE");
                                personItem.title = personItem.chooseName(true);
                                personItem.imageCode = person.getString("imageCode");
                                bannerBase.persons.add(personItem);
                            }
                        }

                        // Rows are added only after every field and array has parsed, so a
                        // JSONException anywhere leaves the list empty. The order is the news
                        // item, then its movies, then its people: 2 movies and 3 people give 6
                        // rows, with the news item at position 0.
                        items.add(bannerBase);
                        if(bannerBase.movies != null && !bannerBase.movies.isEmpty())
                            items.addAll(bannerBase.movies);
                        if(bannerBase.persons != null && !bannerBase.persons.isEmpty())
                            items.addAll(bannerBase.persons);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse failure and refreshes the adapter with whatever the
                    // list holds.
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the list stays empty, and this instance does not
                // request again on a later view.
                Log.d("Error:", error.toString());
            }
        });
        // Queued asynchronously; rows appear only when the callback above runs.
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }
}
