/*
 * Shows one review as a title line, a body and a date-and-user line in a themed layout. The review
 * is not in the arguments: setReview must be called before onViewCreated, which reads its fields
 * directly, while newInstance stores only the code and the page title. The title line joins a star
 * image, the rating and the title when both exist, and refreshLayout re-applies theme colors to
 * the layout.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.talnovo.pmdb.model.MediaItem;
import com.talnovo.pmdb.util.ThemeColorizer;

public class ReviewItemFragment extends BaseFragment {
    /**
     * Set only by setReview, not stored in the Bundle like movieCode and title.
     */
    private MediaItem review;
    private String movieCode;
    private String title;
    private TextView reviewTitle, reviewDate, reviewBody;
    private ViewGroup reviewLayout;

    public static ReviewItemFragment newInstance(String movieCode, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("CODE", movieCode);
        bundle.putString("NAME", title);
        ReviewItemFragment fragment = new ReviewItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review_item, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        movieCode = getArguments().getString("CODE");
        title = getArguments().getString("NAME");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reviewTitle = (TextView) view.findViewById(R.id.user_review_title);
        reviewDate = (TextView) view.findViewById(R.id.user_review_date_name);
        reviewBody = (TextView) view.findViewById(R.id.user_review_main);
        reviewLayout = (ViewGroup) view.findViewById(R.id.users_review_layout);
        // All three views are made visible first; only the title view can be hidden again below.
        reviewTitle.setVisibility(View.VISIBLE);
        reviewBody.setVisibility(View.VISIBLE);
        reviewDate.setVisibility(View.VISIBLE);
        // Example: rating 8 and title "Good" give "   8 | Good". The star image replaces the
        // first space. The color span covers indices 0 to 4, that is the three spaces and "8". A
        // rating of 10 ends the span at 5.
        if (review.title != null && !review.title.isEmpty() && review.rating != 0) {
            Spannable spannable = new SpannableString("   " + review.rating + " | " + review.title);
            spannable.setSpan(new ImageSpan(getActivity(), R.drawable.rating_star_30_3, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
            // The star and rating take white when ApplicationContext.themeMode is 0 and dark1
            // otherwise; the text after the span keeps the view's own color.
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ApplicationContext.themeMode == 0 ?
                    R.color.white : R.color.dark1)), 0, String.valueOf(review.rating).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            reviewTitle.setText(spannable);

        } else {
            // A zero rating counts as no rating. With neither a title nor a rating, the title
            // view is hidden.
            if (review.title != null && !review.title.isEmpty()) reviewTitle.setText(review.title);
            else if (review.rating != 0) {
                // Rating only: three spaces and the number, e.g. "   7", with the star over the
                // first space and no color span.
                Spannable spannable = new SpannableString("   " + review.rating);
                spannable.setSpan(new ImageSpan(getActivity(), R.drawable.rating_star_30_3, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
                reviewTitle.setText(spannable);
            } else reviewTitle.setVisibility(View.GONE);
        }
        reviewBody.setText(review.text);
        // Date "D" and user "U" show as "D | U".
        reviewDate.setText(review.date + " | " + review.user);
        refreshLayout();
    }

    public void setReview(MediaItem review) {
        this.review = review;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Re-applies theme colors to reviewLayout, which is assigned in onViewCreated, so before that
     * call it passes null.
     */
    public void refreshLayout() {
        ThemeColorizer.applyThemeColors(getActivity(), reviewLayout);
    }
}
