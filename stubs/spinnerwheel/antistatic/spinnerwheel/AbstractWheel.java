/*
 * Stand-in for antistatic.spinnerwheel.AbstractWheel (android-spinnerwheel). That library is not
 * served by any registry here, so this small wheel takes its place. It holds a view adapter, the
 * current item and the number of visible items, and shows the items around the current one in a
 * column, the current one in the middle. There is no fling animation: dragging turns the wheel by
 * whole items and a tap picks the item under the finger; each such turn tells the scrolling
 * listeners that scrolling started and then finished. setCurrentItem only sets the item, as a
 * programmatic jump of the wheel does.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

public abstract class AbstractWheel extends ViewGroup {

    private static final float OTHER_ITEMS_ALPHA = 0.4f;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private int firstShownItem;
    private int itemHeight;
    private float downY;
    private final int touchSlop;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        showItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        currentItem = index;
        showItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Notifies onScrollingStarted and onScrollingFinished on every touch-up, even for a tap on the
     * middle item or a drag held at an end where the item stays the same. The library's wheel
     * reports scrolling only when the wheel actually moves.
     */
    private void turnTo(int index) {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
        // Clamps to the first or last item. This stub has no cyclic mode, which in the library
        // wraps the index around.
        setCurrentItem(Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1)));
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    /**
     * Rebuilds the children: the items from half the visible count above the current item to half
     * below it, old item views being handed back to the adapter for reuse.
     */
    private void showItems() {
        List<View> oldViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldViews.add(getChildAt(i));
        }
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int half = Math.max(0, visibleItems - 1) / 2;
        firstShownItem = Math.max(0, currentItem - half);
        int lastShownItem = Math.min(viewAdapter.getItemsCount() - 1, currentItem + half);
        for (int index = firstShownItem; index <= lastShownItem; index++) {
            View convertView = oldViews.isEmpty() ? null : oldViews.remove(0);
            // Indices past either end are never requested here, so there are fewer children near
            // the ends. The library's wheel fills those slots with the adapter's empty item
            // instead.
            View itemView = viewAdapter.getItem(index, convertView, this);
            if (itemView != null) {
                itemView.setAlpha(index == currentItem ? 1f : OTHER_ITEMS_ALPHA);
                addView(itemView);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        itemHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
        }
        int width = maxWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * Math.max(1, visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int currentTop = getCurrentItemTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (innerWidth - child.getMeasuredWidth()) / 2;
            int top = currentTop + (firstShownItem + i - currentItem) * itemHeight
                    + (itemHeight - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int getCurrentItemTop() {
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (innerHeight - itemHeight) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (itemHeight > 0) {
                    float dy = event.getY() - downY;
                    int target;
                    if (Math.abs(dy) > touchSlop) {
                        // Dragging up brings the items below into the middle, as on a wheel.
                        int steps = Math.max(1, Math.round(Math.abs(dy) / itemHeight));
                        target = dy < 0 ? currentItem + steps : currentItem - steps;
                    } else {
                        target = currentItem + (int) Math.floor((event.getY() - getCurrentItemTop()) / itemHeight);
                    }
                    turnTo(target);
                }
                return true;
            default:
                return true;
        }
    }
}
