package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.ReviewItemFragment;
import com.talnovo.pmdb.model.MediaItem;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;

import java.util.List;

/**
 * Binds each review MediaItem to a list_review_item row. Tapping a row opens ReviewItemFragment
 * for that review, passing the code and title given at construction.
 */
public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MediaItem> reviews;
    private Boolean isUserReviews;
    private String code;
    private String title;
    private Context context;

    public class ReviewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView, dateNameView, mainView;

        public ReviewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.user_review_title);
            dateNameView = (TextView) view.findViewById(R.id.user_review_date_name);
            mainView = (TextView) view.findViewById(R.id.user_review_main);
        }
    }

    public ReviewAdapter(List<MediaItem> reviews, Boolean isUserReviews, String code, String title, Context context) {
        this.reviews = reviews;
        this.isUserReviews = isUserReviews;
        this.code = code;
        this.title = title;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // reviews must be non-null; an empty list just shows no rows.
        return reviews.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final MediaItem review = reviews.get(position);

        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        ReviewHolder reviewHolder = (ReviewHolder) holder;
        // Rows are recycled, so all three views are made visible again first. Otherwise a row
        // whose title was hidden for an earlier item would stay hidden.
        reviewHolder.titleView.setVisibility(View.VISIBLE);
        reviewHolder.mainView.setVisibility(View.VISIBLE);
        reviewHolder.dateNameView.setVisibility(View.VISIBLE);

        if (review.title != null && !review.title.isEmpty() && review.rating != 0) {
            // Create a span to concatenate a image before text
            Spannable span = new SpannableString("   " + review.rating + " | " + review.title);
            // The three leading spaces leave room for the star. The ImageSpan replaces only
            // character 0, drawn on the text baseline.
            span.setSpan(new ImageSpan(context, R.drawable.rating_star_30_3, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
            if (ApplicationContext.themeMode == 0) {
                // The colour span ends at the rating's digit count plus 3, so it covers the
                // spaces and the rating but not " | title". For example, rating 12 gives an
                // end of 5, covering "   12".
                span.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context,R.color.white)), 0, String.valueOf(review.rating).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                span.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context,R.color.dark1)), 0, String.valueOf(review.rating).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            reviewHolder.titleView.setText(span);
        } else if (review.title != null && !review.title.isEmpty()) {
            // A zero rating means no rating star, so only the plain title is shown.
            reviewHolder.titleView.setText(review.title);
        } else if (review.rating != 0) {
            // Create a span to concatenate a image before text
            Spannable span = new SpannableString("   " + review.rating);
            span.setSpan(new ImageSpan(context, R.drawable.rating_star_30_3, ImageSpan.ALIGN_BASELINE), 0, 1, 0);

            reviewHolder.titleView.setText(span);
        } else {
            // With no title and a zero rating, the title row is removed from the layout, not
            // left blank.
            reviewHolder.titleView.setVisibility(View.GONE);
        }

        reviewHolder.mainView.setText(review.text);

        reviewHolder.dateNameView.setText(review.date + " | " + review.user);

        reviewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Open the review item fragment
                ReviewItemFragment reviewFragment = ReviewItemFragment.newInstance(code, title);
                reviewFragment.setReview(review);
                // context must be an android.support.v4.app.FragmentActivity; any other Context throws
                // ClassCastException on tap, not at bind time.
                FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, reviewFragment, R.id.container, "FRAGMENT_REVIEW_ITEM");
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        viewHolder = new ReviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_review_item, parent, false));

        return viewHolder;
    }


}
