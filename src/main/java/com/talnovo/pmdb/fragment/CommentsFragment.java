/*
 * Fetches the comments for one entity through a queued network request and shows them in a
 * RecyclerView with a loading indicator and an empty-state message. newInstance packs code, name
 * and entityType into the arguments, and onCreate reads them back. onViewCreated starts the load
 * and builds the adapter only when BaseFragment's adapter is null, and otherwise reuses the loaded
 * list. The response listener flattens top-level comments and their child comments into the shared
 * comments list and notifies the adapter. While started, the fragment is registered on the default
 * EventBus, and a TextValue event opens the comment dialog after a login check.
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

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.CommentAdapter;
import com.talnovo.pmdb.event.CommentsHiddenEvent;
import com.talnovo.pmdb.event.CommentsShownEvent;
import com.talnovo.pmdb.event.TextValue;
import com.talnovo.pmdb.model.MediaItem;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.comments.CommentsNvRequest;
import com.talnovo.pmdb.util.LoginGuard;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends BaseFragment {

    private Context hostContext;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Filled in place by the response listener and handed to CommentAdapter, which is then told to
     * refresh through notifyDataSetChanged.
     */
    private List<MediaItem> comments;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView noResultText;
    /**
     * code selects which comments are requested and is also passed to the adapter and to the
     * comment dialog; name only goes to the adapter.
     */
    private String code;
    private String name;
    /**
     * Type 1 selects the movie empty-message and type 2 the person one; any other value gets the
     * generic text. It is overwritten from the arguments in onCreate(Bundle).
     */
    private int entityType = 1;

    /**
     * The "CODE", "NAME" and "ENTITY_TYPE" keys written here must match the ones onCreate(Bundle) reads
     * back.
     */
    public static CommentsFragment newInstance(String code, String name, int entityType) {
        Bundle args = new Bundle();
        args.putString("CODE", code);
        args.putString("NAME", name);
        args.putInt("ENTITY_TYPE", entityType);

        CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_comments, container, false);
    }

    @Override
    public void refresh() {
        super.refresh();
        // themeMode 0 gives white text and any other value gives dark1. noResultText must already
        // be found, so this only works after onViewCreated has run.
        if (ApplicationContext.themeMode == 0) {
            noResultText.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            noResultText.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.dark1));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These calls rely on the fragment having been built by newInstance. Without arguments,
        // getArguments() returns null and these calls throw.
        this.code = getArguments().getString("CODE");
        this.name = getArguments().getString("NAME");
        this.entityType = getArguments().getInt("ENTITY_TYPE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hostContext = getActivity();

        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.loadingIndicator = (AVLoadingIndicatorView)view.findViewById(R.id.loadingIndicatorView);
        this.noResultText = (TextView)view.findViewById(R.id.no_result_message_txt);

        layoutManager = new LinearLayoutManager(this.hostContext);
        this.recyclerView.setLayoutManager(layoutManager);

        // A non-null adapter means the view is being recreated over data that was already loaded.
        // In that case no request is made, and only the indicator and the empty text are restored
        // from the kept list.
        if (this.adapter == null) {
            this.comments = new ArrayList<>();
            // load comments here
            this.loadComments();
            // loadComments only queues the request. Volley delivers the response later on the main
            // thread, so this adapter exists by the time the listener fills comments.
            this.adapter = new CommentAdapter(this.comments, code, name, entityType, this.hostContext);
        } else {
            this.loadingIndicator.setVisibility(View.GONE);
            // An empty kept list shows the no-result text; a list with rows hides it.
            if (this.comments != null && this.comments.isEmpty()) {
                this.noResultText.setVisibility(View.VISIBLE);
            } else {
                this.noResultText.setVisibility(View.GONE);
            }
        }

        this.recyclerView.setAdapter(this.adapter);

        // The empty message is set again on every view creation because the TextView is new each
        // time.
        if (this.entityType == 1) {
            this.noResultText.setText(getResources().getString(R.string.no_comment_for_this_movie));
        } else if (this.entityType == 2) {
            this.noResultText.setText(getResources().getString(R.string.no_comment_for_this_person));
        } else {
            this.noResultText.setText(getResources().getString(R.string.no_comment));
        }

        // Applies the theme colour to the TextView found above.
        this.refresh();
    }

    private void loadComments() {
        // The request carries the current username, the entity code and entityType. Success and
        // failure are handled by the two listeners below.
        CommentsNvRequest commentsRequest = new CommentsNvRequest(ApplicationContext.username, this.code, this.entityType,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Nothing is parsed or shown when getActivity() returns null; the response is
                        // dropped.
                        if (getActivity() != null) {
                            try {
                                // Each row becomes one item and is followed directly by items for
                                // its childComments. For example, rows A (children A1, A2) and B
                                // give A, A1, A2, B, so children sit right after their parent.
                                // Only child items set parentId.
                                JSONArray jsonArray = response.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);

                                    MediaItem item = new MediaItem();
                                    // id, useful and notUseful arrive as JSON strings and are
                                    // parsed into numbers here.
                                    item.id = Long.valueOf(row.getString("id"));
                                    item.title = row.getString("title");
                                    item.text = row.getString("comment");
                                    item.date = row.getString("date");
                                    item.user = row.getString("user");
                                    item.usefulCount = Integer.parseInt(row.getString("useful"));
                                    item.notUsefulCount = Integer.parseInt(row.getString("notUseful"));
                                    // "1" sets votedUseful and clears votedNotUseful, and any other value
                                    // does the reverse. When the key is absent, both flags keep
                                    // their defaults.
                                    if (row.has("isUseful")) {
                                        item.votedUseful = row.getString("isUseful").equals("1");
                                        item.votedNotUseful = !item.votedUseful;
                                    }
                                    if (row.has("rating")) {
                                        item.rating = Integer.parseInt(row.getString("rating"));
                                    }

                                    comments.add(item);

                                    // loop through all child comments
                                    if (row.has("childComments")) {
                                        JSONArray children = row.getJSONArray("childComments");
                                        for (int j = 0; j < children.length(); j++) {
                                            JSONObject child = children.getJSONObject(j);

                                            item = new MediaItem();
                                            item.id = Long.valueOf(child.getString("id"));
                                            item.title = child.getString("title");
                                            item.text = child.getString("comment");
                                            item.date = child.getString("date");
                                            item.user = child.getString("user");
                                            item.usefulCount = Integer.parseInt(child.getString("useful"));
                                            item.notUsefulCount = Integer.parseInt(child.getString("notUseful"));
                                            // "parent" links the reply to the top-level comment
                                            // that was added just before it.
                                            item.parentId = Long.valueOf(child.getString("parent"));
                                            if (child.has("isUseful")) {
                                                item.votedUseful = child.getString("isUseful").equals("1");
                                                item.votedNotUseful = !item.votedUseful;
                                            }
                                            if (child.has("rating")) {
                                                item.rating = Integer.parseInt(child.getString("rating"));
                                            }

                                            comments.add(item);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSONException stops parsing at the failing row. Items already
                                // added stay in the list, and the adapter update and visibility
                                // steps below still run.
                                e.printStackTrace();
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            // This runs whether or not parsing succeeded, so the indicator is
                            // hidden once a response arrives while the fragment is attached.
                            loadingIndicator.setVisibility(View.GONE);

                            if (comments != null && comments.isEmpty()) {
                                noResultText.setVisibility(View.VISIBLE);
                            } else {
                                noResultText.setVisibility(View.GONE);
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        //Handle error
                        Log.d("Error:", error.toString());
                        if (getActivity() != null) {
                            // On failure the no-result text is shown no matter what the list
                            // already holds.
                            loadingIndicator.setVisibility(View.GONE);
                            noResultText.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Make the request
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(commentsRequest);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.comments);
    }

    @Override
    public void onStart() {
        super.onStart();

        // register comes before the post, so this fragment is subscribed before the shown event
        // goes out.
        de.greenrobot.event.EventBus.getDefault().register(this);
        de.greenrobot.event.EventBus.getDefault().post(new CommentsShownEvent());
    }

    @Override
    public void onStop() {
        // The hidden event is posted before unregister(this), mirroring onStart(), which calls
        // register(this) before posting the shown event.
        de.greenrobot.event.EventBus.getDefault().post(new CommentsHiddenEvent());
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this for TextValue events only while the fragment is registered, that is,
     * between onStart and onStop.
     */
    public void onEvent(final TextValue event) {

        // check for login
        LoginGuard loginGuard = new LoginGuard(getResources().getString(R.string.goto_login_dialog_for_comment));
        // The comment dialog opens with event.parentCode only when showLoginIfNeeded returns false.
        boolean needsLogin = loginGuard.showLoginIfNeeded(this.getChildFragmentManager());
        if (!needsLogin) {
            // The dialog is shown through the child fragment manager under a fixed tag. It
            // receives the entity code and type plus the parent code taken from the event.
            CommentDialogFragment dialog = CommentDialogFragment.newInstance(this.code, this.entityType, event.parentCode);
            dialog.show(this.getChildFragmentManager(), "DIALOG_FRAGMENT_ADD_COMMENT");
        }
    }
}
