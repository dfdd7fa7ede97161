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
import com.talnovo.pmdb.adapter.DraggableListAdapter;
import com.talnovo.pmdb.event.ListEditHiddenEvent;
import com.talnovo.pmdb.event.ListEditShownEvent;
import com.talnovo.pmdb.event.SaveListEvent;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.SearchState;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.lists.CreateListRequest;
import com.talnovo.pmdb.h.lists.EditListRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates or edits a list with drag-reorderable items. setList and setItems must be called before
 * view creation; a null list there starts a new list.
 */
public class ListEditFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter wrapperAdapter;
    private RecyclerViewDragDropManager dragManager;

    private List<BaseItem> items;
    private boolean isNewList = false;
    private SearchState list;
    private SearchState originalList;
    private boolean isSaving = false;

    // True on Lollipop (API 21) and later
    private boolean isLollipopOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_edit_draggable, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.context = getActivity();

        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // drag & drop manager
        dragManager = new RecyclerViewDragDropManager();
        dragManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));

        if (items == null) {
            items = new ArrayList<>();
        }

        // A missing list makes this a create: isNewList drives the title, and the empty code
        // routes the save to createList.
        if (list == null) {
            list = new SearchState();
            isNewList = true;
        }

        // The baseline for change detection is snapshot once per adapter: a copy of list plus the
        // joined item keys. onDestroyView() clears adapter, so the next view creation takes a fresh baseline.
        if (this.adapter == null) {
            originalList = new SearchState();
            originalList.copyFrom(list);
            originalList.sortedCodes = joinItemCodes();

            this.adapter = new DraggableListAdapter(list, items, getActivity());
            // The RecyclerView receives this wrapper, not the adapter itself.
            this.wrapperAdapter = this.dragManager.createWrappedAdapter(this.adapter);  // wrap for dragging
        }


        final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setItemAnimator(animator);

        if (isLollipopOrLater()) {
        }
        this.setupDivider();

        dragManager.attachRecyclerView(recyclerView);
    }

    public void setList(SearchState list) {
        this.list = list;
    }

    public void setItems(List<BaseItem> items) { this.items = items; }

    @Override
    public String getTitle() {
        return this.isNewList ? getResources().getString(R.string.create_new_list) : getResources().getString(R.string.edit_list) ;
    }

    public void setupDivider() {
        if (ApplicationContext.themeMode == 1) {
            this.recyclerView.addItemDecoration(new SimpleListDividerDecorator(android.support.v4.content.ContextCompat.getDrawable(getContext(),
                    R.drawable.list_divider_light_h), true));
        } else {
            this.recyclerView.addItemDecoration(new SimpleListDividerDecorator(android.support.v4.content.ContextCompat.getDrawable(getContext(),
                R.drawable.list_divider_h), true));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        de.greenrobot.event.EventBus.getDefault().register(this);
        de.greenrobot.event.EventBus.getDefault().post(new ListEditShownEvent());
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().post(new ListEditHiddenEvent());
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Resources are released in order: drag manager, then the RecyclerView's animator and adapter,
     * then the wrapper through WrapperAdapterUtils.releaseAll. Each is nulled, so a repeated call skips them.
     */
    @Override
    public void onDestroyView() {

        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrapperAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrapperAdapter);
            wrapperAdapter = null;
        }
        adapter = null;
        layoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // dragManager is not null-checked here, so this relies on running before onDestroyView() clears it.
        dragManager.cancelDrag();
        super.onPause();
    }

    public void onEvent(SaveListEvent event) {
        // A non-blank code updates the list, and otherwise a new one is created, which needs a
        // non-empty title. isSaving ignores further saves while a request is outstanding.
        if (AppUtils.isNotBlank(list.key) && !isSaving) {
            // update
            String itemCodes = joinItemCodes();
            // codesChanged is set when the key order changed. For example, baseline "3,7,9" against
            // current "7,3,9" gives true. sortedCodes is only replaced then.
            list.codesChanged = !itemCodes.equals(originalList.sortedCodes);
            list.detailsChanged = list.isDifferentFrom(originalList);
            if (list.codesChanged) {
                list.sortedCodes = itemCodes;
            }
            updateList(list);
        } else if(!isSaving) {
            // create
            if (list.title == null || list.title.isEmpty()) {
                Toast.makeText(getActivity(), R.string.please_fill_title, Toast.LENGTH_SHORT).show();
            } else {
                createList(list);
            }
        }
    }

    // comma-separated keys of the current items
    private String joinItemCodes() {
        String codes = "";
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                codes += items.get(i).key + ",";
            }
            if (codes.length() > 0) {
                codes = codes.substring(0, codes.length() - 1);
            }
        }
        return codes;
    }

    private void createList(final SearchState state) {

        CreateListRequest createRequest = new CreateListRequest(state, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    try {
                        if (response.getString("status").equals("0")) {
                            Toast.makeText(getActivity(), R.string.successful, Toast.LENGTH_SHORT).show();

                            // The new listCode is stored before caching. type 1 goes to the
                            // front of movieLists and 2 to the front of personLists; other values
                            // are cached nowhere.
                            state.key = response.getString("listCode");
                            if (state.type == 1) {
                                SessionCache.movieLists.add(0, state);
                            } else if (state.type == 2) {
                                SessionCache.personLists.add(0, state);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.unsuccessful, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // hide keyboard and finish
                    if (getActivity() != null) {
                        AppUtils.hideKeyboard(getView(), getActivity());

                        // The back press runs after both success and failure statuses.
                        FragmentHelper.handleBackPress(getActivity());
                    }
                    isSaving = false;
                }
            }
        },
        new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                //Handle error
                Log.d("Error:", error.toString());
                // The screen stays, so the list can be saved again.
                isSaving = false;
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.unsuccessful, Toast.LENGTH_SHORT).show();
            }
        });
        // Set before queuing. The error listener clears it, and the success listener does after a
        // response arrives while
        // getActivity() is non-null.
        isSaving = true;
        // Make the request
        PhotoLoader.getInstance(context).addToRequestQueue(createRequest);
    }

    private void updateList(final SearchState state) {

        EditListRequest editRequest = new EditListRequest(state, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    try {
                        if (response.getString("status").equals("0")) {
                            Toast.makeText(getActivity(), R.string.successful, Toast.LENGTH_SHORT).show();

                            // Only when state is found in the combined list are its items and
                            // count replaced. An empty item
                            // list stores null items and count 0.
                            int index = SessionCache.getCombinedList().indexOf(state);
                            if (index != -1 && SessionCache.getCombinedList().get(index) != null) {
                                if (items != null && !items.isEmpty()) {
                                    state.items = items;
                                    state.count = state.items.size();
                                } else {
                                    state.items = null;
                                    state.count = 0;
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.unsuccessful, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // hide keyboard and finish
                    AppUtils.hideKeyboard(getView(), getActivity());

                    FragmentHelper.handleBackPress(getActivity());
                    isSaving = false;
                }
            }
        },
        new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                //Handle error
                Log.d("Error:", error.toString());
                // The screen stays, so the list can be saved again.
                isSaving = false;
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.unsuccessful, Toast.LENGTH_SHORT).show();
            }
        });
        // Set before queuing, and cleared by the error listener, or by the success listener when
        // getActivity() is non-null.
        isSaving = true;
        // Make the request
        PhotoLoader.getInstance(context).addToRequestQueue(editRequest);
    }
}
