/*
 * Loads the comments for one movie or person, identified by code, into a RecyclerView and opens an
 * add-comment dialog on request. newInstance packs the arguments into a Bundle, and onCreate
 * unpacks them into fields. On its first run, onViewCreated builds the ReviewAdapter over the
 * shared reviews list and starts a CommentsRequest. The success callback turns each entry into a
 * MediaItem, appends it to that same list and notifies the adapter. Both callbacks, and a later
 * view re-creation, switch the loading and empty-state views; while started, the fragment is
 * registered on the default EventBus so a TextValue event can open the dialog.
 */
package com.talnovo.pmdb.fragment;

import android.content.Context;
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
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.ReviewAdapter;
import com.talnovo.pmdb.event.TextValue;
import com.talnovo.pmdb.model.MediaItem;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.comments.CommentsRequest;
import com.talnovo.pmdb.util.LoginGuard;
import com.wang.avi.AVLoadingIndicatorView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends BaseFragment {
    /**
     * Picks between entries with a rating and entries whose source is appended to the user name;
     * it is also passed to the request and the adapter.
     */
    private Boolean isUserReviews = true;
    /**
     * Selects the empty-state text and the comment type sent to the dialog, and is passed to the
     * request.
     */
    private Boolean isMovie = true;
    private String code;
    private String title;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AVLoadingIndicatorView loadingView;
    private TextView noResultText;
    /**
     * The adapter is given this same list, so items added by the response callback appear after
     * notifyDataSetChanged; it is created once, together with the adapter.
     */
    private List<MediaItem> reviews;
    private Context context;

    /**
     * This form sets isMovie to true.
     */
    public static CommentListFragment newInstance(String code, String nameE, Boolean isUserReviews) {
        return newInstance(code, nameE, isUserReviews, true);
    }

    /**
     * These keys must match the reads in onCreate(Bundle). putBoolean takes a primitive, so a null
     * isUserReviews or isMovie throws on unboxing.
     */
    public static CommentListFragment newInstance(String code, String nameE, Boolean isUserReviews, Boolean isMovie) {
        Bundle bundle = new Bundle();
        bundle.putString("CODE", code);
        bundle.putString("NAME", nameE);
        bundle.putBoolean("IS_USER_REVIEWS", isUserReviews);
        bundle.putBoolean("IS_MOVIE", isMovie);
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_simple, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when setArguments ran, so the fragment must be built
        // through newInstance; the primitives read here are auto-boxed into the Boolean fields.
        isUserReviews = getArguments().getBoolean("IS_USER_REVIEWS");
        isMovie = getArguments().getBoolean("IS_MOVIE");
        code = getArguments().getString("CODE");
        title = getArguments().getString("NAME");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        noResultText = (TextView) view.findViewById(R.id.no_result_message_txt);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // adapter is only null the first time this fragment instance builds its view, so the
        // request runs once; a later view re-creation restores the loading and empty-state views
        // from the list already loaded.
        if (adapter == null) {
            reviews = new ArrayList<MediaItem>();
            // Volley delivers the response asynchronously, so the adapter assigned on the next
            // line exists by the time onResponse calls notifyDataSetChanged.
            loadReviews();
            adapter = new ReviewAdapter(reviews, isUserReviews, code, title, context);
        } else {
            loadingView.setVisibility(View.GONE);
            if (reviews != null && reviews.isEmpty()) noResultText.setVisibility(View.VISIBLE);
            else noResultText.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
        if (isMovie) noResultText.setText(getResources().getString(R.string.no_comment_for_this_movie));
        else noResultText.setText(getResources().getString(R.string.no_comment_for_this_person));
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Sends the comments request for ApplicationContext.username and code through the queue from
     * PhotoLoader; both callbacks touch views only while getActivity() is non-null.
     */
    private void loadReviews() {
        CommentsRequest request = new CommentsRequest(ApplicationContext.username, code, isUserReviews, isMovie,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("list");
                                // Each element needs id, title, comment, date, user and useful,
                                // plus rating for user reviews or source otherwise; a missing key
                                // ends the loop with a JSONException, and items parsed before it
                                // stay in the list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    MediaItem review = new MediaItem();
                                    review.id = Long.valueOf(jsonObject.getString("id"));
                                    review.title = jsonObject.getString("title");
                                    review.text = jsonObject.getString("comment");
                                    review.date = jsonObject.getString("date");
                                    review.user = jsonObject.getString("user");
                                    review.usefulCount = Integer.parseInt(jsonObject.getString("useful"));
                                    // For other entries the source follows the user after "، ", so
                                    // user "A" with source "B" shows as "A، B".
                                    if (isUserReviews) review.rating = Integer.parseInt(jsonObject.getString("rating"));
                                    else review.user += "، " + jsonObject.getString("source");
                                    reviews.add(review);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after the catch, so a response that fails to parse still hides
                            // the loading view, and an empty list then shows the no-result text.
                            if (adapter != null) adapter.notifyDataSetChanged();
                            loadingView.setVisibility(View.GONE);
                            if (reviews != null && reviews.isEmpty()) noResultText.setVisibility(View.VISIBLE);
                            else noResultText.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logging happens even when detached; a failed request shows the no-result text
                // whatever the list holds.
                Log.d("Error:", error.toString());
                if (getActivity() != null) {
                    loadingView.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                }
            }
        });
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so TextValue events posted while stopped
        // never reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Any TextValue opens the add-comment dialog for this code; its content is not read. The
     * dialog is shown only when showLoginIfNeeded returns false, and both use the child fragment
     * manager.
     */
    public void onEvent(TextValue event) {
        if (!new LoginGuard(getResources().getString(R.string.goto_login_dialog_for_comment)
        ).showLoginIfNeeded(getChildFragmentManager())) {
            // comment type: 1 for a movie, 2 for a person
            CommentDialogFragment.newInstance(code, isMovie ? 1 : 2, null)
                    .show(getChildFragmentManager(), "DIALOG_FRAGMENT_ADD_COMMENT");
        }
    }
}
