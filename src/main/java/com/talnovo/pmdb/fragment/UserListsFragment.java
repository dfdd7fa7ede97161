/*
 * Shows the user's lists with sticky type headers. The first onViewCreated creates UserListAdapter
 * over the local list and sends a ListsRequest. That answer replaces SessionCache.movieLists and
 * personLists, then the local list is refilled from SessionCache.getCombinedList() and the adapter
 * is notified. A rebuilt view skips the request and refills from the cache at once. Each view also
 * attaches a header decoration and an observer that invalidates the decoration's headers whenever
 * the adapter reports a full change.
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
import com.talnovo.pmdb.adapter.UserListAdapter;
import com.talnovo.pmdb.h.lists.ListsRequest;
import com.talnovo.pmdb.model.SearchState;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.AppUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own lists, under a create-list row, grouped by type with sticky headers. The lists
 * are kept in SessionCache.movieLists (type 1) and personLists (type 2), where ListEditFragment
 * also adds the lists it creates; this page shows both, type 1 first.
 */
public class UserListsFragment extends BaseFragment {
    /**
     * This is the adapter's backing list and keeps the same object for the fragment's life; it is
     * only cleared and refilled, never replaced, so the adapter keeps seeing it.
     */
    private List<SearchState> lists = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AVLoadingIndicatorView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        layoutManager = new LinearLayoutManager(getContext());
        // Each view gets its own LayoutManager because one cannot serve two RecyclerViews.
        recyclerView.setLayoutManager(layoutManager);
        // The first view fetches the lists. A rebuilt view (e.g. back from creating or editing a
        // list) shows the cached lists again, so a list created meanwhile appears too.
        if (adapter == null) {
            adapter = new UserListAdapter(lists, getActivity());
            loadLists();
        } else {
            loadingView.setVisibility(View.GONE);
            // Clearing before adding keeps each list once. Without it, every rebuilt view would
            // append the cached lists again.
            lists.clear();
            lists.addAll(SessionCache.getCombinedList());
            adapter.notifyDataSetChanged();
        }
        recyclerView.setAdapter(adapter);
        // UserListAdapter gives each list row its type as header id, so rows of one type share a
        // header; the create-list row has none.
        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration((StickyRecyclerHeadersAdapter) adapter);
        recyclerView.addItemDecoration(headersDecoration);
        // The decoration caches header views. Calling invalidate on every full change keeps them
        // matching the refilled rows. Only onChanged is overridden, so range notifications leave
        // the cache alone.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.your_lists);
    }

    /**
     * Each entry becomes a SearchState: key = id, title, description = desc, type = type, isPublic =
     * isPublic and count. Type 1 lists go to SessionCache.movieLists and type 2 lists to personLists,
     * both replaced by this answer.
     */
    private void loadLists() {
        ListsRequest request = new ListsRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    try {
                        // Only a status of "0" replaces the cached lists. Any other status leaves
                        // them as they were, and the refill below still shows what the cache
                        // holds.
                        if (response.getString("status").equals("0")) {
                            // Both lists are emptied before parsing. A JSONException part way
                            // through therefore leaves only the entries read before it.
                            SessionCache.movieLists.clear();
                            SessionCache.personLists.clear();
                            JSONArray jsonArray = response.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SearchState state = new SearchState();
                                state.key = jsonObject.getString("id");
                                state.title = jsonObject.getString("title");
                                state.description = jsonObject.getString("desc");
                                state.type = Integer.valueOf(jsonObject.getString("type"));
                                // Only the exact string "1" counts as public; for example "0",
                                // "true" or "" all give false.
                                state.isPublic = jsonObject.getString("isPublic").equals("1");
                                state.count = Integer.valueOf(jsonObject.getString("count"));
                                // An entry whose type is neither 1 nor 2 is parsed but put in
                                // neither list, so it is never shown.
                                if (state.type == 1) {
                                    SessionCache.movieLists.add(state);
                                } else if (state.type == 2) {
                                    SessionCache.personLists.add(state);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The refill also runs when the status was not "0" or parsing failed, so the
                    // page always leaves the loading state with whatever the cache holds.
                    lists.clear();
                    lists.addAll(SessionCache.getCombinedList());
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                loadingView.setVisibility(View.GONE);
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }
}
