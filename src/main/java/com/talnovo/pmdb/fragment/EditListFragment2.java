/*
 * Shows the favorite persons in a drag-to-reorder list and, when an EditDoneEvent arrives, sends
 * the new order to the server only if it differs from the order captured when the view was built.
 * setItems must run before the view is created, because onViewCreated snapshots the joined codes
 * and hands that same list to FavPersonAdapter, which the drag manager wraps. The done-time
 * comparison relies on the adapter reordering that shared list. onStart and onStop post edit-mode
 * start and end events around the EventBus registration. A successful save copies the list into
 * SessionCache and posts FavoritesUpdatedEvent.
 */
package com.talnovo.pmdb.fragment;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.FavPersonAdapter;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.api.user.EditFavRequest;
import com.talnovo.pmdb.event.EditDoneEvent;
import com.talnovo.pmdb.event.EditModeEndedEvent;
import com.talnovo.pmdb.event.EditModeStartedEvent;
import com.talnovo.pmdb.event.FavoritesUpdatedEvent;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditListFragment2 extends BaseFragment {

    private RecyclerView.LayoutManager layoutManager;
    private com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager dragManager;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Comma-joined keys as they stood at view creation; onEvent compares the current join against
     * it to decide whether a request is needed.
     */
    private String originalCodes;
    private List<Person> items;
    /**
     * True from the moment a save is queued until its response or error arrives; onEvent ignores
     * done events while it is set, so one save is in flight at a time.
     */
    private boolean saving = false;

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Joins person keys in list order with commas, so keys 12, 7, 30 give "12,7,30". A null or
     * empty list gives "". Because order matters, moving any item yields a different string.
     */
    private String joinItemCodes() {
        String itemCodes = "";
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                itemCodes += items.get(i).key + ",";
            }

            // drop the trailing comma
            if (itemCodes.length() > 0) {
                itemCodes = itemCodes.substring(0, itemCodes.length() - 1);
            }
        }

        return itemCodes;
    }

    /**
     * Queues the request carrying the joined codes; the listeners update SessionCache and leave
     * the screen, or only clear saving on a network error.
     */
    private void saveEdits(String itemCodes) {
        EditFavRequest jsObjRequest = new EditFavRequest(itemCodes, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (getActivity() != null) {
                    try {
                        String status = response.getString("status");
                        // Only status "0" counts as success; any other status shows the failure
                        // toast, and the screen is still closed below.
                        if (status.equals("0")) {
                            Toast.makeText(getActivity(), R.string.successful, Toast.LENGTH_SHORT).show();
                            // SessionCache gets the edited list itself, its size and a fresh key
                            // list. The event is posted after all three are set so subscribers
                            // read matching values.
                            SessionCache.favoritePersons = items;
                            SessionCache.favoritePersonCount = SessionCache.favoritePersons.size();
                            SessionCache.favoritePersonCodes = new ArrayList<>();
                            for (Person person : items) {
                                SessionCache.favoritePersonCodes.add(person.key);
                            }
                            EventBus.getDefault().post(new FavoritesUpdatedEvent());
                        } else
                            Toast.makeText(getActivity(), R.string.unsuccessful, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after success, a non-zero status and a JSON parse error alike, so the
                    // edit screen closes in all three cases.
                    FragmentHelper.handleBackPress(getActivity());
                    // Reset only when getActivity() is non-null; the error path resets it regardless.
                    saving = false;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                saving = false;
            }
        });
        // Set before enqueueing so a done event arriving while the request is pending is ignored.
        saving = true;
        PhotoLoader.getInstance(context).addToRequestQueue(jsObjRequest);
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

        dragManager = new com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager();
        // The drag manager takes a NinePatchDrawable for the dragged item's shadow, so the
        // resource is cast to that type.
        dragManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));

        // Taken before the adapter is built and before any drag, so it records the untouched
        // order; items must already have been set.
        originalCodes = joinItemCodes();
        adapter = new FavPersonAdapter(items, getActivity());
        // The recycler view gets this wrapped adapter, not the raw one, so the drag manager can
        // intercept moves.
        wrappedAdapter = dragManager.createWrappedAdapter(adapter);

        com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        if (isLollipop()) {
        }

        setDivider();

        // Attached last, after the layout manager, adapter, animator and divider are in place.
        dragManager.attachRecyclerView(recyclerView);
    }

    public void setItems(List<Person> persons) {
        items = persons;
    }

    @Override
    public String getTitle() {
        return getString(R.string.edit_list);
    }

    /**
     * Picks the light divider when themeMode is 1 and the default one otherwise. Each call adds
     * another decoration, so it runs once per view creation.
     */
    public void setDivider() {
        if (ApplicationContext.themeMode == 1) {
            recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_light_h), true));
        } else {
            recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
        // Posted after registering, so this fragment is already subscribed when edit mode is
        // announced.
        EventBus.getDefault().post(new EditModeStartedEvent());
    }

    @Override
    public void onStop() {

        // The end event is posted before unregistering, mirroring onStart.
        EventBus.getDefault().post(new EditModeEndedEvent());
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases the drag manager, detaches the animator and adapter, then releases the wrapper
        // chain, dropping every view-bound reference so the destroyed view is not held.
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        adapter = null;
        layoutManager = null;

        super.onDestroyView();
    }

    /**
     * EventBus calls this by its method-name convention while the fragment is registered. An
     * unchanged order just closes the screen without a request.
     */
    public void onEvent(EditDoneEvent event) {
        if (!saving) {
            String itemCodes = joinItemCodes();
            if (!itemCodes.equals(originalCodes))
                saveEdits(itemCodes);
            else if (getActivity() != null) {
                FragmentHelper.handleBackPress(getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        // Cancels any drag in progress before the fragment pauses; dragManager is still set here
        // because it is cleared only in onDestroyView.
        dragManager.cancelDrag();
        super.onPause();
    }

}
