/*
 * Lists the comments for one entity, identified by the CODE, NAME and ENTITY_TYPE extras, in a
 * RecyclerView. onCreate binds the views, creates the comments list, starts loadComments and hands
 * that same list to a CommentAdapter; the network callback later fills the list and refreshes the
 * adapter. Adding a comment goes through EventBus: the header action posts a TextValue, and
 * onEvent, registered only between onStart and onStop, checks login and opens
 * CommentDialogFragment. updateTheme chooses dark or light colors from
 * ApplicationContext.themeMode.
 */
package com.talnovo.pmdb.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.CommentAdapter;
import com.talnovo.pmdb.event.ActivityStartEvent;
import com.talnovo.pmdb.event.ActivityStopEvent;
import com.talnovo.pmdb.event.TextValue;
import com.talnovo.pmdb.fragment.CommentDialogFragment;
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

import de.greenrobot.event.EventBus;

public class CommentActivity extends BaseActivity {

    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView noResultText;

    private ViewGroup container;
    private ViewGroup headerLayout;
    private ImageView backIcon;
    private TextView addCommentAction;

    private List<MediaItem> comments;
    private CommentAdapter adapter;

    private String code;
    private String name;
    /**
     * Starts at 1 but is overwritten whenever extras exist. In onCreate, 1 and 2 pick the movie
     * and person empty messages and any other value picks the generic one.
     */
    private int entityType = 1;

    /**
     * Queues a CommentsNvRequest for the current username, code and entityType. Results are
     * appended to the comments list the adapter already holds, so that list must exist before this
     * is called.
     */
    private void loadComments() {
        CommentsNvRequest req = new CommentsNvRequest(
                ApplicationContext.username,
                code,
                entityType,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Builds a flat list from the tree. Each top-level entry is added,
                            // followed directly by its childComments with parentId taken from
                            // "parent". For example, a comment with two replies fills three
                            // consecutive positions.
                            final JSONArray list = response
                                    .getJSONArray("list");

                            for (int i = 0; i < list.length(); ++i) {
                                final JSONObject entry = list
                                        .getJSONObject(i);
                                final MediaItem comment = new MediaItem();

                                // Numeric fields arrive as strings and are parsed here; an "id" of
                                // "42" becomes 42L.
                                comment.id = Long.valueOf(entry
                                        .getString("id"));
                                comment.title = entry.getString("title");
                                comment.text = entry
                                        .getString("comment");
                                comment.date = entry.getString("date");
                                comment.user = entry.getString("user");
                                comment.usefulCount = Integer.parseInt(entry
                                        .getString("useful"));
                                comment.notUsefulCount = Integer.parseInt(entry
                                        .getString("notUseful"));
                                // An isUseful of "1" sets votedUseful true and votedNotUseful
                                // false. Any other value, such as "0", sets votedNotUseful true.
                                // When the key is absent, both flags keep their defaults.
                                if (entry.has("isUseful")) {
                                    comment.votedUseful = entry
                                            .getString("isUseful").equals("1");
                                    comment.votedNotUseful = !comment.votedUseful;
                                }
                                // rating is optional; without it the field keeps its default
                                // value.
                                if (entry.has("rating"))
                                    comment.rating = Integer
                                            .parseInt(entry
                                                    .getString("rating"));

                                comments.add(comment);

                                // Entries without childComments skip the reply loop.
                                if (!entry.has("childComments"))
                                    continue;

                                final JSONArray replies = entry
                                        .getJSONArray("childComments");
                                for (int j = 0; j < replies.length(); ++j) {
                                    final JSONObject child = replies
                                            .getJSONObject(j);
                                    final MediaItem reply = new MediaItem();
                                    reply.id = Long
                                            .valueOf(child
                                                    .getString("id"));
                                    reply.title = child
                                            .getString("title");
                                    reply.text = child
                                            .getString("comment");
                                    reply.date = child
                                            .getString("date");
                                    reply.user = child
                                            .getString("user");
                                    reply.usefulCount = Integer
                                            .parseInt(child
                                                    .getString("useful"));
                                    reply.notUsefulCount = Integer
                                            .parseInt(child
                                                    .getString("notUseful"));
                                    reply.parentId = Long
                                            .valueOf(child
                                                    .getString("parent"));
                                    if (child.has("isUseful")) {
                                        reply.votedUseful = child
                                                .getString("isUseful").equals(
                                                        "1");
                                        reply.votedNotUseful = !reply.votedUseful;
                                    }
                                    if (child.has("rating"))
                                        reply.rating = Integer
                                                .parseInt(child
                                                        .getString("rating"));

                                    comments.add(reply);
                                }


                            }
                        } catch (JSONException e) {
                            // A missing key or wrong type ends parsing at that entry. Comments
                            // added before it stay in the list and are still shown below.
                            e.printStackTrace();
                        }

                        // Runs after parsing whether or not it stopped early, so the view shows
                        // whatever was collected.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                        loadingIndicator.setVisibility(View.GONE);
                        // The empty message appears only when nothing was added, for example when
                        // "list" is an empty array.
                        if (comments != null && comments.isEmpty()) {
                            noResultText.setVisibility(View.VISIBLE);
                        } else {
                            noResultText.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On an error response the spinner stops and the empty message is shown;
                        // the list is left as it was.
                        Log.d("Error:", error.toString());
                        loadingIndicator.setVisibility(View.GONE);
                        noResultText.setVisibility(View.VISIBLE);
                    }
                }
        );

        // The request goes through PhotoLoader's request queue. Its listeners run later, after
        // onCreate has created the adapter.
        PhotoLoader.getInstance(this).addToRequestQueue(req);
    }

    public void updateTheme() {

        // A themeMode of 0 applies the dark palette; any other value applies the light one.
        if (ApplicationContext.themeMode == 0) {
            noResultText.setTextColor(ContextCompat.getColor(this, R.color.white));

            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

            container.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_dark));
        } else {
            noResultText.setTextColor(ContextCompat.getColor(this, R.color.dark1));

            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light));

            container.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_light));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_comments);

        // Without extras, code and name stay null and entityType stays 1. With extras that lack
        // ENTITY_TYPE, getInt returns 0, so the generic empty text is used.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            code = extras.getString("CODE");
            name = extras.getString("NAME");
            entityType = extras.getInt("ENTITY_TYPE");
        }
        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicatorView);
        noResultText = (TextView) findViewById(R.id.no_result_message_txt);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        addCommentAction = (TextView) findViewById(R.id.add_comment_action);
        container = (ViewGroup) findViewById(R.id.container);
        headerLayout = (ViewGroup) findViewById(R.id.header_layout);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Posts a TextValue with a null parentCode. onEvent passes that null to
        // CommentDialogFragment as the parent.
        addCommentAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new TextValue(null));
            }
        });

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The list is created before loadComments and given to the adapter, so the adapter and the
        // response callback share one list instance.
        if (adapter == null) {
            comments = new ArrayList<>();
            loadComments();

            adapter = new CommentAdapter(comments,
                    code,
                    name,
                    entityType,
                    context);
        } else {
            // This branch sets the spinner and empty message from the current list instead of
            // sending a new request.
            loadingIndicator.setVisibility(View.GONE);
            if (comments != null && comments.isEmpty()) {
                noResultText.setVisibility(View.VISIBLE);
            } else {
                noResultText.setVisibility(View.GONE);
            }
        }

        recyclerView.setAdapter(adapter);

        // The empty message depends on entityType. For example, 2 selects the person text and 0
        // falls through to the generic text.
        if (entityType == 1)
            noResultText.setText(getResources().getString(R.string.no_comment_for_this_movie));
        else if (entityType == 2)
            noResultText.setText(getResources().getString(R.string.no_comment_for_this_person));
        else
            noResultText.setText(getResources().getString(R.string.no_comment));

        // Runs last because updateTheme uses noResultText, headerLayout and container, which are
        // bound above.
        updateTheme();
    }

    /**
     * EventBus calls this for each TextValue posted while the activity is registered. If the login
     * guard returns true, the comment dialog is not opened.
     */
    public void onEvent(TextValue event) {
        // check login
        final LoginGuard guard = new LoginGuard(getResources().getString(R.string.goto_login_dialog_for_comment));
        if (guard.showLoginIfNeeded(getSupportFragmentManager()))
            return;

        // event.parentCode is passed on as the dialog's third argument; it is null when the header
        // action posted the event.
        final CommentDialogFragment commentDialogFragment = CommentDialogFragment.newInstance(code, entityType, event.parentCode);
        commentDialogFragment
                .show(getSupportFragmentManager(), "DIALOG_FRAGMENT_ADD_COMMENT");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so a TextValue posted while the activity
        // is stopped does not reach onEvent here.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new ActivityStartEvent());
    }

    @Override
    public void onStop() {
        // ActivityStopEvent is posted before unregistering, the reverse of onStart, which
        // registers before posting ActivityStartEvent.
        EventBus.getDefault().post(new ActivityStopEvent());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
