/*
 * Loads a server list of movies for one special type and shows it under an instruction text in a
 * RecyclerView. newInstance stores the type and title as arguments, and onCreate reads them back.
 * onViewCreated creates an empty list, builds SearchResultAdapter3 on that same list and starts
 * the request. The response listener appends to that list, so notifying the adapter is enough to
 * show the rows. Each movie row carries a validation question as its FilterGroup and a voted flag.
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
import com.talnovo.pmdb.adapter.SearchResultAdapter3;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.api.vote.Vote35MoviesRequest;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.FilterGroup;
import com.talnovo.pmdb.model.GenreOption;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.TextItem;
import com.talnovo.pmdb.util.AppUtils;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialListFragment2 extends BaseFragment {

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView noResultText;

    /**
     * Shared with the adapter and filled only by the response listener; recreated empty each time
     * the view is created.
     */
    private List<BaseItem> items;
    private String specialType;
    private String title;
    private int mode;

    /**
     * The argument keys used here must match the ones onCreate reads.
     */
    public static SpecialListFragment2 newInstance(String specialType, String title) {
        Bundle args = new Bundle();
        args.putString("SPECIAL_TYPE", specialType);
        args.putString("TITLE", title);
        SpecialListFragment2 fragment = new SpecialListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadSpecialList() {
        Vote35MoviesRequest jsObjRequest = new Vote35MoviesRequest(specialType, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The response is dropped when the fragment is no longer attached, so the views
                // below are not touched.
                if (getActivity() != null) {
                    try {
                        TextItem textItem = new TextItem();
                        textItem.text = getResources().getString(R.string.vote35_movie_specific_instruction);

                        // Added before any movie, so the instruction text is always the first row.
                        items.add(textItem);

                        JSONArray jsonArray = response.getJSONArray("list");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject movieJsonObject = jsonArray.getJSONObject(i);
                            Movie movie;
                            movie = new Movie();
                            movie.key = movieJsonObject.getString("code");
                            movie.nameFa = movieJsonObject.getString("nameP");
                            movie.nameEn = movieJsonObject.getString("nameE");
                            // Chosen only after both names are set, since the title is picked from
                            // them.
                            movie.title = movie.chooseName(true);
                            movie.imageCode = movieJsonObject.getString("imageCode");
                            movie.year = movieJsonObject.getString("year");
                            movie.duration = movieJsonObject.getString("duration");
                            movie.genres = movieJsonObject.getString("genres");
                            movie.contentRating = movieJsonObject.getString("rate");
                            // iRating defaults to 0 when absent. pRating has no default: a missing
                            // key throws a JSONException and ends the loop.
                            movie.imdbRating = (float) movieJsonObject.optDouble("iRating", 0);
                            movie.pmdbRating = Float.valueOf(movieJsonObject.getString("pRating"));

                            // The validation question becomes the movie's filterGroup. Its "cor"
                            // value goes into correctAnswer and its text into question.
                            JSONObject validationJsonObject = movieJsonObject.getJSONObject("validation");

                            // Only "1" marks the movie as already voted; any other value leaves
                            // voted false.
                            movie.voted = movieJsonObject.getString("voted").equals("1");

                            FilterGroup filterGroup;
                            filterGroup = new FilterGroup();
                            filterGroup.correctAnswer = validationJsonObject.getString("cor");
                            filterGroup.question = validationJsonObject.getString("question");

                            JSONArray answersJsonArray = validationJsonObject.getJSONArray("answers");

                            List<GenreOption> options;
                            options = new ArrayList<>();

                            // Answers keep server order; each GenreOption gets the answer code and
                            // its text.
                            for (int j = 0; j < answersJsonArray.length(); j++) {
                                JSONObject answerJsonObject = answersJsonArray.getJSONObject(j);

                                GenreOption genreOption;
                                genreOption = new GenreOption();
                                genreOption.code = answerJsonObject.getString("code");
                                genreOption.text = answerJsonObject.getString("answer");

                                options.add(genreOption);
                            }
                            filterGroup.answers = options;

                            movie.filterGroup = filterGroup;
                            items.add(movie);

                        }

                    } catch (JSONException e) {
                        // Items parsed before the failing entry stay in the list, and the code
                        // below still runs to show them.
                        e.printStackTrace();
                    }

                    // Rows appear through this notification because the adapter holds the same
                    // list that was just filled.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    loadingIndicator.setVisibility(View.GONE);

                    // The empty-list message shows only when the list has no items, and is hidden
                    // otherwise.
                    if (items != null && items.isEmpty())
                        noResultText.setVisibility(View.VISIBLE);
                    else
                        noResultText.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                // On a network error the loader is hidden and the list stays as it was; the
                // snackbar is shown only while the fragment still has a view.
                loadingIndicator.setVisibility(View.GONE);
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        PhotoLoader.getInstance(context).addToRequestQueue(jsObjRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, so the fragment must be created through newInstance.
        specialType = getArguments().getString("SPECIAL_TYPE");
        title = getArguments().getString("TITLE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        noResultText = (TextView) view.findViewById(R.id.no_result_message_txt);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();
        adapter = new SearchResultAdapter3(items, mode, getActivity());
        // The request is queued before the adapter is set; its listener runs later, so the adapter
        // is attached by the time rows are added.
        loadSpecialList();
        recyclerView.setAdapter(adapter);
        // The text is set here but stays hidden until the response handler decides the list is
        // empty.
        noResultText.setText(getResources().getString(R.string.no_item_in_this_special_list));
    }

    @Override
    public String getTitle() {
        return title;
    }
}
