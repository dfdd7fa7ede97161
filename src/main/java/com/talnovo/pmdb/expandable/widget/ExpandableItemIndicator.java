package com.talnovo.pmdb.expandable.widget;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

/**
 * Hosts an expand/collapse indicator. The child view and the way it reacts to setExpanded come
 * from a strategy picked once per instance in init.
 */
public class ExpandableItemIndicator extends FrameLayout {

    private IndicatorStrategy impl;



    public ExpandableItemIndicator(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Must run from every constructor after super, because the strategy inflates its layout into
     * this view. It is called from constructors, so an override runs before subclass fields are
     * initialised.
     */
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            impl = new AnimatedIndicatorStrategy();
        } else {
            impl = new StaticIndicatorStrategy();
        }
        impl.init(context, attrs, defStyleAttr, this);
    }

    /**
     * Update the icon visuals to reflect a change in the expanded-ness of the item
     *
     * @param   expanded
     *          whether the item is expanded or not
     *
     * @param   animate
     *          whether to animate the change (ignored on devices where API < 21)
     */
    public void setExpanded(boolean expanded, boolean animate) {
        impl.setExpanded(expanded, animate);
    }

    /**
     * Restore the state of the {@link FrameLayout} -specific attributes, but not the content
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is restored and children are skipped, so the indicator's look
        // must be driven by setExpanded after a restore.
        super.dispatchThawSelfOnly(container);
    }

    /**
     * Save the state of the {@link FrameLayout} -specific attributes, but not the content
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Children's state is not saved, matching the restore side above.
        super.dispatchFreezeSelfOnly(container);
    }

    /************ Inner abstractions ************/

    abstract static class IndicatorStrategy {
        public abstract void init(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator view);
        public abstract void setExpanded(boolean expanded, boolean animate);
    }

    /**
     * Returns the strategy chosen in init; it is set by every constructor.
     */
    public IndicatorStrategy getImpl() {
        return impl;
    }
}
