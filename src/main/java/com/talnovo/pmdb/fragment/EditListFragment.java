/*
 * Lets the user reorder a movie list by dragging rows. When a FinishEditEvent arrives, the new
 * order is sent to the server, but only if it differs from the order seen when the view was built.
 * setListType and setItems supply the data before the view exists. onViewCreated records the
 * starting key string in originalIds, wraps the inherited adapter for drag and drop, and attaches
 * the drag manager. On a reply with status "0", the SessionCache list and count for listType are
 * replaced by the edited list, a ListChangedEvent is posted and the screen goes back. EventBus
 * delivery is live only between onStart and onStop.
 */
package com.talnovo.pmdb.fragment;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.DraggableMovieAdapter;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.api.user.EditWatchlistRequest;
import com.talnovo.pmdb.event.EditListStartEvent;
import com.talnovo.pmdb.event.EditListStopEvent;
import com.talnovo.pmdb.event.FinishEditEvent;
import com.talnovo.pmdb.event.ListChangedEvent;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The drag-drop manager's wrapper around the inherited adapter. The RecyclerView holds this
     * wrapper, not the inner adapter, and onDestroyView must release the whole chain through it.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager dragDropManager;
    private List<Movie> items;
    /**
     * Passed to the request, and compared with Constants.WATCHLIST, CHECKINS and OWN_MOVIES to
     * choose which SessionCache list a successful save replaces.
     */
    private Integer listType;
    /**
     * Set just before the update request is queued and cleared in the response and error
     * handlers, so a
     * FinishEditEvent arriving while a request is pending sends nothing more.
     */
    private boolean submitting = false;
    /**
     * The key string built in onViewCreated before any drag. If a FinishEditEvent rebuilds the
     * same string, nothing is sent and the screen just goes back.
     */
    private String originalIds;


    private boolean isLollipop() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }

    /**
     * Joins each item's key with commas and then drops the trailing comma. For example, keys 12,
     * 7, 30 give "12,7,30". A null or empty list gives "". Order is part of the string, so moving
     * one row changes it even though the set of keys is the same.
     */
    private String buildIdList() {
        String idList = "";

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                idList += items.get(i).key + ",";
            }
            if (idList.length() > 0) idList = idList.substring(0, idList.length() - 1);
        }

        return idList;
    }

    /**
     * Queues an EditWatchlistRequest through PhotoLoader's request queue. Both listeners run
     * later, so the fragment may already be detached by then, which is why each checks
     * getActivity().
     */
    private void sendUpdate(String idList) {
        EditWatchlistRequest request = new EditWatchlistRequest(listType, idList,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            try {
                                // Only status "0" counts as success. Any other status shows the
                                // failure toast, and a body without "status" lands in the
                                // JSONException catch.
                                if (response.getString("status").equals("0")) {
                                    Toast.makeText(getActivity(),
                                            R.string.successful, Toast.LENGTH_SHORT).show();
                                    // If listType matches none of the three constants, no cache is
                                    // touched, but ListChangedEvent is still posted.
                                    if (listType.equals(Constants.WATCHLIST)) {
                                        // The cache now refers to this fragment's own list object,
                                        // so later changes to items show through it.
                                        SessionCache.watchlistMovies = items;
                                        SessionCache.watchlistCount = SessionCache.watchlistMovies.size();

                                        // For the watchlist the watchlist codes are rebuilt from
                                        // scratch in the new order, one key per item.
                                        SessionCache.watchlistCodes = new ArrayList<>();
                                        for (Movie movie: items) {
                                            SessionCache.watchlistCodes.add(movie.key);
                                        }
                                    } else if (listType.equals(Constants.CHECKINS)) {
                                        SessionCache.checkinMovies = items;
                                        SessionCache.checkinCount = SessionCache.checkinMovies.size();

                                    } else if (listType.equals(Constants.OWN_MOVIES)) {
                                        SessionCache.ownMovies = items;
                                        SessionCache.ownMovieCount = SessionCache.ownMovies.size();
                                    }

                                    // Posted only after the cache holds the new list and count.
                                    de.greenrobot.event.EventBus.getDefault().post(new ListChangedEvent());

                                } else {
                                    Toast.makeText(getActivity(),
                                            R.string.unsuccessful, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after success, after a non-zero status and after a JSON
                            // error alike, so whenever an activity is present the screen closes
                            // whatever the reply said.
                            FragmentHelper.handleBackPress(getActivity());
                            submitting = false;
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d("Error:", error.toString());
                // The screen stays, so the list can be sent again.
                submitting = false;
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.unsuccessful, Toast.LENGTH_SHORT).show();
            }
        });
        submitting = true;
        PhotoLoader.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list_edit_draggable, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        dragDropManager = new com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager();
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
        originalIds = buildIdList();

        adapter = new DraggableMovieAdapter(items, getActivity());


        // The RecyclerView receives the wrapper from the drag-drop manager rather than
        // DraggableMovieAdapter itself.
        wrappedAdapter = dragDropManager.createWrappedAdapter(adapter);
        com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        if (!isLollipop()) {
        } else {
        }
        addDivider();

        // Attached last, once the layout manager, wrapped adapter, animator and divider are all
        // set on the RecyclerView.
        dragDropManager.attachRecyclerView(recyclerView);
    }

    public void setListType(Integer listType) {
        this.listType = listType;
    }

    public void setItems(List<Movie> items) {
        this.items = items;
    }

    @Override
    public String getTitle() {
        return getString(R.string.edit_list);
    }

    public void addDivider() {
        // themeMode 1 picks the light divider, and any other value uses the default one. The
        // divider of the former theme goes first, so only one is drawn.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--)
            if (recyclerView.getItemDecorationAt(i) instanceof com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator)
                recyclerView.removeItemDecorationAt(i);
        if (ApplicationContext.themeMode == 1) {
            recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.list_divider_light_h), true));
        } else {
            recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here is what lets onEvent(FinishEditEvent) be delivered. The start event is
        // posted only after this fragment is registered.
        de.greenrobot.event.EventBus.getDefault().register(this);

        de.greenrobot.event.EventBus.getDefault().post(new EditListStartEvent());
    }

    @Override
    public void onStop() {
        // The stop event is posted before unregister(this), mirroring onStart(), which passes this
        // to register(this) before posting the start event.
        de.greenrobot.event.EventBus.getDefault().post(new EditListStopEvent());

        de.greenrobot.event.EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Teardown runs in this order: release the drag manager, detach the animator and adapter
        // from the view, then release the wrapper chain. Nulling each field lets a later view
        // creation build everything again.
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            // Releases each layer of the wrapper around the inner adapter.
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        adapter = null;
        layoutManager = null;

        super.onDestroyView();
    }

    /**
     * Does nothing while a request is pending. An unchanged order goes back at once with no
     * network call. A changed order is sent, and going back then waits for the success reply; on a
     * network error the screen stays.
     */
    public void onEvent(FinishEditEvent ev) {
        if (!submitting) {
            String idList = buildIdList();

            if (!idList.equals(originalIds)) {
                sendUpdate(idList);
            } else {
                if (getActivity() != null) FragmentHelper.handleBackPress(getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        // Any drag still in progress is cancelled when the fragment pauses.
        dragDropManager.cancelDrag();
        super.onPause();
    }
}
