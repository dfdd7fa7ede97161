/*
 * Shows a list of news items, loaded either for a news tab or for one movie or person profile.
 * newInstance packs the tab number, profile flag, code, name and movie flag into arguments, and
 * onCreate copies them into fields. The first created view builds the list and adapter and calls
 * one of two loaders, chosen by the profile flag. Both loaders turn each entry of the response's
 * "list" array into a BannerBase with the same fields and append it to the shared list before
 * refreshing the adapter. Later views reuse the list and adapter without a new request.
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
import com.talnovo.pmdb.adapter.NewsAdapter;
import com.talnovo.pmdb.model.BannerBase;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.news.NewsForProfileRequest;
import com.talnovo.pmdb.h.news.NewsRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends BaseFragment{

    private AVLoadingIndicatorView loadingIndicator;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Rows for the adapter; created once per instance and filled by whichever loader's callback
     * runs.
     */
    private List<BannerBase> items;
    /**
     * One-based tab number; the tab loader sends it reduced by one.
     */
    private int tabType;
    private String code;
    private String name;
    private Boolean isMovie;
    private Boolean forProfile;

    /**
     * putBoolean unboxes the Boolean parameters, so a null forProfile or isMovie throws a
     * NullPointerException here.
     */
    public static NewsListFragment newInstance(int tabType, Boolean forProfile, String code, String name, Boolean isMovie) {
        Bundle args = new Bundle();
        args.putInt("TAB_TYPE", tabType);
        args.putBoolean("FOR_PROFILE", forProfile);
        args.putString("CODE", code);
        args.putString("NAME", name);
        args.putBoolean("IS_MOVIE", isMovie);
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a tab instance that is not for a profile and has an empty code and name, so only
     * tabType drives the request and getTitle relies on AppUtils.isNotBlank for the empty name.
     */
    public static NewsListFragment newInstanceForTab(int tabType) {
        return newInstance(tabType,false, "", "", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabType = getArguments().getInt("TAB_TYPE");
        forProfile = getArguments().getBoolean("FOR_PROFILE");
        code = getArguments().getString("CODE");
        name = getArguments().getString("NAME");
        isMovie = getArguments().getBoolean("IS_MOVIE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if(items == null) {
            items = new ArrayList<>();
            adapter = new NewsAdapter(items, getActivity());
            // The profile flag picks the request: false loads by tab number, and true loads by
            // code and the movie flag.
            if(!forProfile) loadNewsByTab();
            else loadNewsByCode();
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }

        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        // The stored name titles the screen when AppUtils.isNotBlank accepts it; otherwise the
        // generic news string is used.
        return AppUtils.isNotBlank(name) ? name:getResources().getString(R.string.news);
    }

    private void loadNewsByTab() {
        // The tab number is sent one lower as a string, so tab 1 requests "0" and tab 3 requests
        // "2".
        NewsRequest request = new NewsRequest(String.valueOf(tabType - 1), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    try {
                        JSONArray news = response.getJSONArray("list");
                        for (int i = 0; i < news.length(); i++) {
                            JSONObject newsItem = news.getJSONObject(i);
                            BannerBase bannerBase = new BannerBase();
                            bannerBase.code = newsItem.getString("code");
                            bannerBase.title = newsItem.getString("title");
                            bannerBase.description = newsItem.getString("description");
                            bannerBase.content = newsItem.getString("content");
                            bannerBase.insertTime = newsItem.getString("insertTime");
                            bannerBase.source = newsItem.getString("source");
                            bannerBase.type = newsItem.getString("type");
                            bannerBase.image = newsItem.getString("image");
                            items.add(bannerBase);
                        }
                        // This sits inside the try, so a JSONException skips it and leaves the
                        // indicator showing; entries parsed before the failure are still added and
                        // shown by the refresh below.
                        loadingIndicator.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                // The snackbar needs the fragment's view; without one the error is only logged.
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void loadNewsByCode() {
        // The profile request gets both the code and isMovie, as read from the arguments in
        // onCreate.
        NewsForProfileRequest request = new NewsForProfileRequest(code, isMovie, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    try {
                        // Parses the same fields as loadNewsByTab, so a change to the entry format
                        // must be made in both callbacks.
                        JSONArray news = response.getJSONArray("list");
                        for (int i = 0; i < news.length(); i++) {
                            JSONObject newsItem = news.getJSONObject(i);
                            BannerBase bannerBase = new BannerBase();
                            bannerBase.code = newsItem.getString("code");
                            bannerBase.title = newsItem.getString("title");
                            bannerBase.description = newsItem.getString("description");
                            bannerBase.content = newsItem.getString("content");
                            bannerBase.insertTime = newsItem.getString("insertTime");
                            bannerBase.source = newsItem.getString("source");
                            bannerBase.type = newsItem.getString("type");
                            bannerBase.image = newsItem.getString("image");
                            items.add(bannerBase);
                        }
                        loadingIndicator.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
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
