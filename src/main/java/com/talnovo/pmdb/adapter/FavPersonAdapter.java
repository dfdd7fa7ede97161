/*
 * Shows a reorderable list of favourite people using the advrecyclerview drag library. Each row
 * displays a person's title and jobs, plus a thumbnail that Picasso fetches from a URL signed with
 * an HMAC hash of the file name. The adapter works directly on the list given to its constructor,
 * so drag moves in onMoveItem and taps on a row's delete icon change the caller's list in place. A
 * drag starts only when the touch lands on the row's drag handle. Each bind picks the row
 * background from the holder's drag state flags and the theme mode.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.view.DrawableStateHelper;
import com.talnovo.pmdb.view.ViewHitHelper;
import com.squareup.picasso.Picasso;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.List;

public class FavPersonAdapter extends RecyclerView.Adapter
        implements DraggableItemAdapter {
    /**
     * The caller's list, assigned without copying; onMoveItem reorders it and the delete button
     * shrinks it, both in place.
     */
    private List<Person> items;
    private Context context;

    /**
     * Holds one row's views. container is the view whose position and translation isDragHandleHit
     * measures from, and whose background shows the drag state.
     */
    public static class FavPersonViewHolder extends AbstractDraggableItemViewHolder {
        public FrameLayout container;
        public View dragHandle;
        public TextView primaryText;
        public final TextView titleText;
        public final TextView subtitleText;
        public final ImageView thumbnailView;
        public final ImageView deleteButton;


        public FavPersonViewHolder(View v) {
            super(v);
            container = (FrameLayout) v.findViewById(R.id.container);
            dragHandle = v.findViewById(R.id.drag_handle);
            primaryText = (TextView) v.findViewById(android.R.id.text1);
            titleText = (TextView) v.findViewById(R.id.item_title);
            subtitleText = (TextView) v.findViewById(R.id.item_subtitle);
            thumbnailView = (ImageView) v.findViewById(R.id.item_image);
            deleteButton = (ImageView) v.findViewById(R.id.delete_icon);
        }
    }

    public FavPersonAdapter(List<Person> items, Context context) {
        this.items = items;
        this.context = context;
        // Row ids come from each person's getKeyAsLong, so keys must be unique within the list;
        // stable ids are switched on here, before the adapter can be attached to a RecyclerView.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getKeyAsLong();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFavViewHolder(parent, viewType);
    }

    public FavPersonViewHolder createFavViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fav_person_draggable, parent, false);
        return new FavPersonViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFavViewHolder((FavPersonAdapter.FavPersonViewHolder) holder, position);
    }

    public void bindFavViewHolder(FavPersonAdapter.FavPersonViewHolder holder, final int position) {
        // The theme is applied on every bind, so a recycled row takes on the current theme
        // colours.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        final Person person = items.get(position);
        holder.titleText.setText(person.title);
        holder.subtitleText.setText(person.jobs);

        // For imageCode "abc" the hash is taken over "abc.jpg", and the request then ends in
        // "abc.jpg?h=" followed by the hex digest.
        String fileName = person.imageCode + ".jpg";
        String hash = AppUtils.hmacSha512Hex(fileName);
        fileName += "?h=" + hash;

        // into ties the load to this ImageView, so a newer load into the same recycled view takes
        // its place; noFade shows the image without Picasso's fade-in.
        Picasso.with(context).load("http://app.server.example/pmdb/rrs/profileThumb/" + fileName)
                .noFade()
                .into(holder.thumbnailView);

        // The delete listener reads the row's index when it is tapped, as a drag moves rows unbound.

        holder.deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        items.remove(holder.getAdapterPosition());
                        // Every row is rebound, which also renumbers the rows that followed the
                        // removed one.
                        notifyDataSetChanged();
                    }
                }
        );

        // The drag library keeps these flags on the holder. The background is set on every bind,
        // so a recycled row never keeps a dragging look.
        int dragState = holder.getDragStateFlags();
        int bgResId;

        // themeMode 1 selects the light variant; any other value selects the dark one.
        final int normalBackgroundRes = ApplicationContext.themeMode == 1 ?
                R.drawable.bg_item_normal_state_dragging_light : R.drawable.bg_item_normal_state_dragging_dark;

        // the top bit is set once the drag state flags have been updated
        if ((dragState & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            bgResId = normalBackgroundRes;

            // The row being dragged gets the active background, and
            // DrawableStateHelper.setEmptyState resets the container's foreground drawable.
            if ((dragState & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;
                DrawableStateHelper.setEmptyState(holder.container.getForeground());
            } else if ((dragState & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else if (ApplicationContext.themeMode != 1) {
                bgResId = R.drawable.bg_item_normal_state_dragging_dark;
            }
        } else {
            bgResId = normalBackgroundRes;
        }
        holder.container.setBackgroundResource(bgResId);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return getDraggableRange((FavPersonViewHolder) holder, position);
    }

    public ItemDraggableRange getDraggableRange(FavPersonViewHolder holder, int position) {
        // Returns null for every row, so no draggable range is supplied.
        return null;
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return isDragHandleHit((FavPersonViewHolder) holder, position, x, y);
    }

    /**
     * Converts the touch point, given relative to the row, into the container's coordinates and
     * then tests it against the drag handle.
     */
    public boolean isDragHandleHit(FavPersonViewHolder holder, int position, int x, int y) {
        final View container = holder.container;
        final View dragHandle = holder.dragHandle;

        // Each offset adds the container's layout edge to its translation, rounded by adding 0.5
        // before truncating. With left 16 and translationX 3.6 the offset is 16 + 4 = 20, so a
        // touch at x 50 is tested at 30.
        final int offsetX = container.getLeft() + (int) (android.support.v4.view.ViewCompat.getTranslationX(container) + 0.5f);
        final int offsetY = container.getTop() + (int) (android.support.v4.view.ViewCompat.getTranslationY(container) + 0.5f);

        return ViewHitHelper.isPointInsideView(dragHandle, (x - offsetX), (y - offsetY));
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Equal positions leave the list unchanged and send no notification.
        if (fromPosition == toPosition)
            return;

        // Removing first and then inserting at toPosition gives the order the drag asked for.
        // Moving from 0 to 2 in [A, B, C] gives [B, C] and then [B, C, A].
        final Person movedItem = items.remove(fromPosition);

        items.add(toPosition, movedItem);

        notifyItemMoved(fromPosition, toPosition);
    }
}
