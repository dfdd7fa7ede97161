/*
 * Shows an item's expanded state by swapping between two drawables in an ImageView that is
 * inflated into the indicator view; ExpandableItemIndicator picks this strategy below API 21. init
 * must run before setExpanded.
 */
package com.talnovo.pmdb.expandable.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talnovo.pmdb.R;

class StaticIndicatorStrategy extends ExpandableItemIndicator.IndicatorStrategy {

    private ImageView imageView;

    @Override
    public void init(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator view) {
        View inflatedView = LayoutInflater.from(context)
                .inflate(R.layout.widget_expandable_item_indicator_no_anim, view, true);

        imageView = (ImageView) inflatedView.findViewById(R.id.image_view);
    }

    @Override
    public void setExpanded(boolean isExpanded, boolean animate) {
        // The animate flag is not used, so the icon changes at once: the less-icon when expanded
        // and the more-icon when collapsed.
        int resId = isExpanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more;

        imageView.setImageResource(resId);
    }
}
