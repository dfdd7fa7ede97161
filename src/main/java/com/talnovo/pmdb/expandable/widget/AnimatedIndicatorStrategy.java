/*
 * Shows an item's expanded state with an animated MorphButton that is inflated into the indicator
 * view. init must run before setExpanded, because setExpanded uses the button that init looks up.
 */
package com.talnovo.pmdb.expandable.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.talnovo.pmdb.R;
import com.wnafee.vector.MorphButton;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class AnimatedIndicatorStrategy extends ExpandableItemIndicator.IndicatorStrategy {

    private MorphButton morphButton;

    @Override
    public void init(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator view) {
        View inflatedView = LayoutInflater.from(context)
                .inflate(R.layout.widget_expandable_item_indicator_anim, view, true);

        morphButton = (MorphButton) inflatedView.findViewById(R.id.morph_button);
    }

    @Override
    public void setExpanded(boolean isExpanded, boolean animate) {
        // Expanded maps to START and collapsed maps to END.
        MorphButton.MorphState state = isExpanded ? MorphButton.MorphState.START : MorphButton.MorphState.END;

        // When the button already shows the wanted state, setState is not called again.
        if (morphButton.getState() != state) {
            morphButton.setState(state, animate);
        }
    }
}
