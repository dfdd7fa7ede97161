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
import com.h6ah4i.android.widget.advrecyclerview.a.c;
import com.h6ah4i.android.widget.advrecyclerview.b.b;
import com.h6ah4i.android.widget.advrecyclerview.c.k;
import com.h6ah4i.android.widget.advrecyclerview.e.f;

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
    private RecyclerView.h layoutManager;
    private RecyclerView.a_2 wrapperAdapter;
    private k dragManager;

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
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_edit_draggable, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        this.context = k();

        recyclerView = (RecyclerView) q().findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(j(), LinearLayoutManager.VERTICAL, false);

        // drag & drop manager
        dragManager = new k();
        dragManager.a(
                (NinePatchDrawable) android.support.v4.b.a_2.a(j(), R.drawable.material_shadow_z3));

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
        // joined item keys. g() clears adapter, so the next view creation takes a fresh baseline.
        if (this.adapter == null) {
            originalList = new SearchState();
            originalList.copyFrom(list);
            originalList.sortKey = joinItemCodes();

            this.adapter = new DraggableListAdapter(list, items, k());
            // The RecyclerView receives this wrapper, not the adapter itself.
            this.wrapperAdapter = this.dragManager.a(this.adapter);  // wrap for dragging
        }


        final c animator = new c();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setItemAnimator(animator);

        if (isLollipopOrLater()) {
        }
        this.setupDivider();

        dragManager.a(recyclerView);
    }

    public void setList(SearchState list) {
        this.list = list;
    }

    public void setItems(List<BaseItem> items) { this.items = items; }

    @Override
    public String getTitle() {
        return this.isNewList ? l().getString(R.string.create_new_list) : l().getString(R.string.edit_list) ;
    }

    public void setupDivider() {
        if (ApplicationContext.themeMode == 1) {
            this.recyclerView.a(new b(android.support.v4.b.a_2.a(j(),
                    R.drawable.list_divider_light_h), true));
        } else {
            this.recyclerView.a(new b(android.support.v4.b.a_2.a(j(),
                R.drawable.list_divider_h), true));
        }
    }

    @Override
    public void e() {
        super.e();

        a.a.a.c.a().a(this);
        a.a.a.c.a().c(new ListEditShownEvent());
    }

    @Override
    public void f() {
        a.a.a.c.a().c(new ListEditHiddenEvent());
        a.a.a.c.a().b(this);
        super.f();
    }

    /**
     * Resources are released in order: drag manager, then the RecyclerView's animator and adapter,
     * then the wrapper through f.a. Each is nulled, so a repeated call skips them.
     */
    @Override
    public void g() {

        if (dragManager != null) {
            dragManager.b();
            dragManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrapperAdapter != null) {
            f.a(wrapperAdapter);
            wrapperAdapter = null;
        }
        adapter = null;
        layoutManager = null;

        super.g();
    }

    @Override
    public void s() {
        // dragManager is not null-checked here, so this relies on running before g() clears it.
        dragManager.d();
        super.s();
    }

    public void onEvent(SaveListEvent event) {
        // A non-blank code updates the list, and otherwise a new one is created, which needs a
        // non-empty title. isSaving ignores further saves while a request is outstanding.
        if (AppUtils.isNotBlank(list.code) && !isSaving) {
            // update
            String str = joinItemCodes();
            // sorted is set when the key order changed. For example, baseline "3,7,9" against
            // current "7,3,9" gives true. sortKey is only replaced then.
            list.sorted = !str.equals(originalList.sortKey);
            list.loaded = list.isDifferentFrom(originalList);
            if (list.sorted) {
                list.sortKey = str;
            }
            updateList(list);
        } else if(!isSaving) {
            // create
            if (list.title == null || list.title.isEmpty()) {
                Toast.makeText(k(), R.string.please_fill_title, Toast.LENGTH_SHORT).show();
            } else {
                createList(list);
            }
        }
    }

    // comma-separated keys of the current items
    private String joinItemCodes() {
        String code = "";
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                code += items.get(i).key + ",";
            }
            if (code.length() > 0) {
                code = code.substring(0, code.length() - 1);
            }
        }
        return code;
    }

    private void createList(final SearchState state) {

        CreateListRequest createRequest = new CreateListRequest(state, new com.a.a.n.b<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                if (k() != null) {
                    try {
                        if (response.getString("status").equals("0")) {
                            Toast.makeText(k(), R.string.successful, Toast.LENGTH_SHORT).show();

                            // The new listCode is stored before caching. pageSize 1 goes to the
                            // front of moviesList and 2 to the front of seriesList; other values
                            // are cached nowhere.
                            state.code = response.getString("listCode");
                            if (state.pageSize == 1) {
                                SessionCache.moviesList.add(0, state);
                            } else if (state.pageSize == 2) {
                                SessionCache.seriesList.add(0, state);
                            }
                        } else {
                            Toast.makeText(k(), R.string.unsuccessful, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // hide keyboard and finish
                    if (k() != null) {
                        AppUtils.hideKeyboard(q(), k());

                        // The back press runs after both success and failure statuses.
                        FragmentHelper.handleBackPress(k());
                    }
                    isSaving = false;
                }
            }
        },
        new com.a.a.n.a_2() {
            @Override
            public void a(com.a.a.s error) {
                //Handle error
                Log.d("Error:", error.toString());
            }
        });
        // Set before queuing. Only the success listener clears it, after a response arrives while
        // k() is non-null.
        isSaving = true;
        // Make the request
        PhotoLoader.getInstance(context).addToRequestQueue(createRequest);
    }

    private void updateList(final SearchState state) {

        EditListRequest editRequest = new EditListRequest(state, new com.a.a.n.b<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                if (k() != null) {
                    try {
                        if (response.getString("status").equals("0")) {
                            Toast.makeText(k(), R.string.successful, Toast.LENGTH_SHORT).show();

                            // Only when state is found in the combined list are its results and
                            // count replaced. currList is the same object as state. An empty item
                            // list stores null results and count 0.
                            int index = SessionCache.getCombinedList().indexOf(state);
                            if (index != -1 && (SearchState) SessionCache.getCombinedList().get(index) != null) {
                                SearchState currList = state;
                                if (items != null && !items.isEmpty()) {
                                    currList.results = items;
                                    state.count = currList.results.size();
                                } else {
                                    currList.results = null;
                                    state.count = 0;
                                }
                            }
                        } else {
                            Toast.makeText(k(), R.string.unsuccessful, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // hide keyboard and finish
                    AppUtils.hideKeyboard(q(), k());

                    FragmentHelper.handleBackPress(k());
                    isSaving = false;
                }
            }
        },
        new com.a.a.n.a_2() {
            @Override
            public void a(com.a.a.s error) {
                //Handle error
                Log.d("Error:", error.toString());
            }
        });
        // Set before queuing, and cleared only by the success listener when k() is non-null.
        isSaving = true;
        // Make the request
        PhotoLoader.getInstance(context).addToRequestQueue(editRequest);
    }
}
