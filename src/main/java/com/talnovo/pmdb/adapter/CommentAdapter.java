/*
 * Lists the comments on one title in a RecyclerView, with a heading row at position 0 and each
 * comment shifted down by one. getItemViewType picks one of three layouts: the heading, a
 * top-level comment (parentId null) or a reply. onBindViewHolder fills both comment kinds through
 * the same CommentViewHolder. Reply buttons post the comment id as a TextValue on the default
 * EventBus. Thumbs taps go through vote, which queues an AddCommentRatingRequest on PhotoLoader
 * and changes the MediaItem and the list only when the server answers. The shared requesting flag
 * allows one vote in flight at a time across all rows.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.event.TextValue;
import com.talnovo.pmdb.model.MediaItem;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.comments.AddCommentRatingRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.widget.RoundedLetterView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; any type other
     * than title or comment is inflated as a reply.
     */
    private final int TYPE_TITLE = 1;
    private final int TYPE_COMMENT = 2;
    private final int TYPE_REPLY = 3;
    private List<MediaItem> comments;
    private String title;
    private String category;
    /**
     * Read only when binding the heading row at position 0.
     */
    private int listType;
    private Context context;
    /**
     * Set by a thumbs tap just before vote is called and cleared by either response listener.
     * While it is true, further thumbs taps on any row are ignored.
     */
    private boolean requesting = false;

    public CommentAdapter(List<MediaItem> comments, String category, String title, int listType,
                          Context context) {
        this.comments = comments;
        this.listType = listType;
        this.category = category;
        this.title = title;
        this.context = context;
    }

    /**
     * Local state changes only after the server replies. votedUseful and usefulCount hold the thumbs-up
     * state and count; votedNotUseful and notUsefulCount hold the thumbs-down ones. A thumbs-up with votedUseful
     * false sends true and with votedUseful true sends false; thumbs-down does the same with votedNotUseful.
     */
    private void vote(final MediaItem mediaItem, final boolean like) {
        // a second tap on the same vote withdraws it
        final boolean newState = (like && !mediaItem.votedUseful || !like && !mediaItem.votedNotUseful);

        // The listeners capture mediaItem, like and newState, so the reply updates the item that
        // was tapped, whatever row now shows it.
        AddCommentRatingRequest addCommentRatingRequest =
                new AddCommentRatingRequest(String.valueOf(mediaItem.id), like,
                        newState,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                // With a null context the reply is ignored entirely.
                                if (context != null) {
                                    try {
                                        // Only status "0" changes local state; any other status
                                        // leaves counts and flags as they were. A missing status
                                        // key throws JSONException, which is printed.
                                        if (jsonObject.getString("status").equals("0")) {
                                            if (like) {

                                                // The flag is written before the counts change.
                                                // Withdrawing a thumbs-up, e.g. usefulCount 5 with
                                                // votedUseful true, sends false and brings the count
                                                // back to 4.
                                                mediaItem.votedUseful = newState;
                                                if (newState) {
                                                    mediaItem.usefulCount++;
                                                    // Up- and down-votes exclude each other, so an
                                                    // up-vote clears an existing down-vote. E.g.
                                                    // usefulCount 4 and notUsefulCount 2 with votedNotUseful set
                                                    // become 5 and 1.
                                                    if (mediaItem.votedNotUseful) {
                                                        mediaItem.notUsefulCount--;
                                                        mediaItem.votedNotUseful = false;
                                                    }
                                                }
                                                else {
                                                    mediaItem.usefulCount--;
                                                }
                                            } else {
                                                // Mirrors the thumbs-up branch. A new down-vote
                                                // clears an existing up-vote, e.g. usefulCount 5 and
                                                // notUsefulCount 1 with votedUseful set become 4 and
                                                // 2.
                                                mediaItem.votedNotUseful = newState;
                                                if (newState) {
                                                    mediaItem.notUsefulCount++;
                                                    if (mediaItem.votedUseful) {
                                                        mediaItem.usefulCount--;
                                                        mediaItem.votedUseful = false;
                                                    }
                                                }
                                                else {
                                                    mediaItem.notUsefulCount--;
                                                }
                                            }
                                            // The whole list is refreshed, so the voted row's
                                            // icons and counts are bound again from the updated
                                            // item.
                                            notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Cleared in finally, so a non-zero status or a parsing
                                        // error still lets the next tap send a vote.
                                        requesting = false;
                                    }
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                Log.d("Error:" , error.toString());
                                // A failed request leaves the item untouched and only reopens
                                // voting.
                                requesting = false;
                            }
                        });

        // The request runs asynchronously; vote returns before either listener runs.
        PhotoLoader.getInstance(context).addToRequestQueue(addCommentRatingRequest);
    }

    @Override
    public int getItemCount() {
        // One more than the comment count for the heading row, so an empty comment list still
        // shows the heading.
        return comments.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        if (position == 0) {
            String titlePrefix = "";
            // listType values 1 to 4 each pick a fixed label placed before title; any other value
            // leaves the heading as the bare title.
            if (listType == 1) {
                titlePrefix = "\u0641\u06cc\u0644\u0645: ";
            } else if (listType == 2) {
                titlePrefix = "\u0647\u0646\u0631\u0645\u0646\u062f: ";
            } else if (listType == 3) {
                titlePrefix = "\u0648\u06cc\u062f\u06cc\u0648: ";
            } else if (listType == 4) {
                titlePrefix = "\u0645\u0637\u0644\u0628 \u0648\u06cc\u0698\u0647: ";
            }
            CommentTitleViewHolder titleHolder = (CommentTitleViewHolder) holder;
            titleHolder.titleView.setText(titlePrefix + title);
        } else {
            // Comment rows are offset by one for the heading, so position 1 binds comments.get(0).
            final MediaItem comment = comments.get(position - 1);

            CommentViewHolder commentHolder = (CommentViewHolder) holder;

            // Both texts are made visible on every bind, whatever state the recycled holder was
            // in.
            commentHolder.commentText.setVisibility(View.VISIBLE);
            commentHolder.dateName.setVisibility(View.VISIBLE);

            commentHolder.commentText.setText(comment.text);
            // Shows date and user joined by " | ".
            commentHolder.dateName.setText(comment.date + " | " + comment.user);

            // The letter color is reset to white on each bind, before the letter and background
            // are chosen.
            commentHolder.letterView.setTitleColor(ContextCompat.getColor(context, R.color.white));

            if (AppUtils.isNotBlank(comment.user)) {
                // The avatar letter is the first character of user, uppercased in the default
                // locale. "mx" gives "M" and index 12. Digits and letters outside A–Z fall back to
                // lc1, so letterColorIds needs at least 26 entries.
                String firstLetter = comment.user.substring(0, 1).toUpperCase();
                commentHolder.letterView.setTitleText(firstLetter);
                // Subtracting 'A' maps 'A' to 0 and 'Z' to 25; a first character such as '7' gives
                // 55 - 65 = -10 and takes the else branch.
                int index = firstLetter.toCharArray()[0] - 'A';
                if (index >= 0 && index < 26) {
                    commentHolder.letterView.setBackgroundColor(
                            ContextCompat.getColor(context, SessionCache.letterColorIds[index]));
                } else {
                    commentHolder.letterView.setBackgroundColor(ContextCompat.getColor(context, R.color.lc1));
                }
            } else {
                // A user that fails isNotBlank shows "X" on lc1.
                commentHolder.letterView.setTitleText("X");
                commentHolder.letterView.setBackgroundColor(ContextCompat.getColor(context, R.color.lc1));
            }

            // Only top-level comments get a reply button, which sends the comment's id.
            // Replies get a smaller letter and have the listener removed.
            if (comment.parentId == null) {
                commentHolder.letterView.setTitleSize(context.getResources().getDimensionPixelSize(R.dimen.rlv_title_size));
                commentHolder.replyLayout.setVisibility(View.VISIBLE);
                commentHolder.replyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        de.greenrobot.event.EventBus.getDefault().post(new TextValue(String.valueOf(comment.id)));
                    }
                });
            } else {
                commentHolder.letterView.setTitleSize(context.getResources().getDimensionPixelSize(R.dimen.rlv_title_size_small));
                commentHolder.replyLayout.setVisibility(View.GONE);
                // The listener is removed as well as the button hidden, so this row posts nothing
                // on a reply tap.
                commentHolder.replyLayout.setOnClickListener(null);
            }

            // Each bind installs new listeners tied to this row's comment. A tap is ignored while
            // any vote is pending.
            commentHolder.thumbsUpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!requesting) {
                        requesting = true;
                        vote(comment, true);
                    }
                }
            });

            commentHolder.thumbsDownLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!requesting) {
                        requesting = true;
                        vote(comment, false);
                    }
                }
            });

            // Icons follow the item's flags, which vote changes only after a successful reply.
            if (comment.votedUseful) {
                commentHolder.thumbsUpIcon.setImageResource(R.drawable.ic_thumb_up_selected);
            } else {
                commentHolder.thumbsUpIcon.setImageResource(R.drawable.ic_thumb_up);
            }
            if (comment.votedNotUseful) {
                commentHolder.thumbsDownIcon.setImageResource(R.drawable.ic_thumb_down_selected);
            } else {
                commentHolder.thumbsDownIcon.setImageResource(R.drawable.ic_thumb_down);
            }

            commentHolder.thumbsUpCount.setText(String.valueOf(comment.usefulCount));
            commentHolder.thumbsDownCount.setText(String.valueOf(comment.notUsefulCount));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onBindViewHolder: position 0 is the heading, and every other row is
        // classed by its comment's parentId, which also picks the layout that gets inflated.
        if (position == 0)
            return TYPE_TITLE;
        else if (comments.get(position - 1).parentId == null)
            return TYPE_COMMENT;
        else
            return TYPE_REPLY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_comment_title_item, parent, false);
            viewHolder = new CommentTitleViewHolder(view);
        } else if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_comment_item, parent, false);
            viewHolder = new CommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_comment_reply_item, parent, false);
            viewHolder = new CommentViewHolder(view);
        }

        return viewHolder;
    }

    public class CommentTitleViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public CommentTitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.item_title);
        }

    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public final ImageView userThumb;
        public final TextView dateName;
        public final TextView commentText;
        public final ViewGroup replyLayout;
        public final ViewGroup thumbsUpLayout;
        public final ViewGroup thumbsDownLayout;
        public final RoundedLetterView letterView;
        public final ImageView thumbsUpIcon;
        public final ImageView thumbsDownIcon;
        public final TextView thumbsUpCount;
        public final TextView thumbsDownCount;

        public CommentViewHolder(View view) {
            super(view);
            userThumb = (ImageView) view.findViewById(R.id.item_user_thumb_icon);
            dateName = (TextView) view.findViewById(R.id.item_user_date_name);
            commentText = (TextView) view.findViewById(R.id.item_comment);
            replyLayout = (ViewGroup) view.findViewById(R.id.reply_layout);
            thumbsUpLayout = (ViewGroup) view.findViewById(R.id.thumbs_up_layout);
            thumbsDownLayout = (ViewGroup) view.findViewById(R.id.thumbs_down_layout);
            letterView = (RoundedLetterView) view.findViewById(R.id.rlv_name_view);
            thumbsUpIcon = (ImageView) view.findViewById(R.id.thumbs_up_icon);
            thumbsDownIcon = (ImageView) view.findViewById(R.id.thumbs_down_icon);
            thumbsUpCount = (TextView) view.findViewById(R.id.thumbs_up_count);
            thumbsDownCount = (TextView) view.findViewById(R.id.thumbs_down_count);
        }

    }
}
