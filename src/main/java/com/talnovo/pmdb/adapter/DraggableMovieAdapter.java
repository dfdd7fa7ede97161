/*
 * Shows a reorderable list of movies with no header, so each position indexes the movie list
 * directly. onBindViewHolder and onCreateViewHolder hand their work to public helpers, and the
 * drag library's onCheckCanStartDrag and onGetItemDraggableRange do the same. Rows can be deleted
 * from their icon and dragged by their handle, and both change the list the caller passed in.
 * Stable ids come from each movie's key.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.view.DrawableStateHelper;
import com.talnovo.pmdb.view.ViewHitHelper;
import com.squareup.picasso.Picasso;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;

import java.util.List;

public class DraggableMovieAdapter extends RecyclerView.Adapter implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter {
    /**
     * The caller's list itself; deletes and moves change it in place.
     */
    private List<Movie> movies;
    private Context context;

    public DraggableMovieAdapter(List<Movie> movies, Context context) {
        this.movies = movies;
        this.context = context;

        // Dragging requires stable item ids.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are each movie's key as a long, so two movies with the same key would share
        // an id.
        return movies.get(position).getKeyAsLong();
    }

    /**
     * viewType is ignored: every row uses the draggable movie layout.
     */
    public DraggableMovieViewHolder createDraggableViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.list_item_draggable, parent, false);
        return new DraggableMovieViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds every holder through
        // createDraggableViewHolder.
        bindViewHolder((DraggableMovieViewHolder) holder, position);
    }

    public void bindViewHolder(final DraggableMovieViewHolder holder, int position) {
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        final Movie movie = movies.get(position);

        // The title reads title (year), and the part from the title's length to the end, the space
        // and bracketed year, gets the theme's dim color.
        Spannable spTitle = new SpannableString(movie.title + " (" + movie.year + ")");
        spTitle.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context, (ApplicationContext.themeMode == 0 ?
                                                            R.color.white_transparent : R.color.dark3_transparent)))
                        , movie.title.length(), spTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable spSubtitle = new SpannableString(movie.duration + " - " + movie.genres);

        holder.itemTitle.setText(spTitle);
        holder.itemSubtitle.setText(spSubtitle);

        holder.movieRateIcon.setText(movie.contentRating);

        holder.imdbRating.setText(String.format("%.1f", movie.imdbRating));

        // Both ratings use one decimal; the second shows imdbRating plus 0.9, so 6.5 is shown as
        // 7.4.
        holder.pmdbRating.setText(String.format("%.1f", (movie.imdbRating + 0.9f)));

        // The thumbnail name is key.jpg, with the AppUtils.hmacSha512Hex hex string of that name
        // as the h parameter.
        final String imageName = movie.key + ".jpg";
        final String hashParam = AppUtils.hmacSha512Hex(imageName);
        final String imageNameWithHash = imageName + "?h=" + hashParam;

        final String thumbUrl = "http://app.host.example/pmdb/rrs/profileThumbMovie/" + imageNameWithHash;
        
        Picasso.with(context).load(thumbUrl).noFade().into(holder.itemImage);

        // The delete icon removes the entry at the position this row has when it is tapped.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movies.remove(holder.getAdapterPosition());
                // Every row is rebound after the removal.
                notifyDataSetChanged();
            }
        });

        // set background resource (target view ID: container)
        final int dragState = holder.getDragStateFlags();

        int bgResId = 0;

        int backgroundResNormal = 0;
        // Theme mode 1 selects the light normal background; other modes select the dark one.
        if (ApplicationContext.themeMode == 1)
            backgroundResNormal = R.drawable.bg_item_normal_state_dragging_light;
        else
            backgroundResNormal = R.drawable.bg_item_normal_state_dragging_dark;

        // drag state flags: 0x80000000 = updated, 2 = active, 1 = dragging
        if ((dragState & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            // The updated flag alone keeps the normal background; with active it switches to the
            // active drawable, and with dragging to the dragging one.
            bgResId = backgroundResNormal;

            if ((dragState & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId =  R.drawable.bg_item_dragging_active_state;

                // need to clear drawable state here to get correct appearance of the dragging item.
                DrawableStateHelper.setEmptyState(holder.container.getForeground());

            } else if ((dragState & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
                bgResId =  R.drawable.bg_item_dragging_state;
            }
        } else {
            bgResId = backgroundResNormal;
        }
        // Set on every bind so a recycled row drops any drag background from its earlier use.
        holder.container.setBackgroundResource(bgResId);
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return canDragTo((DraggableMovieViewHolder) holder, position, x, y);
    }

    /**
     * True only when the touch point lies on the drag handle. The container's left and top, plus
     * the rounded translationX and translationY, are subtracted first. For example, left 16, translationX 3.6 and x
     * 50 give offset 20 and tested x 30.
     */
    public boolean canDragTo(DraggableMovieViewHolder holder, int position, int x, int y) {
        final View containerView = holder.container;
        final View dragHandleView = holder.dragHandle;

        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        return ViewHitHelper.isPointInsideView(dragHandleView, (x - offsetX), (y - offsetY));
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // Positions map straight to list indices here: moving 0 to 2 in [A,B,C] removes A and
        // inserts it at index 2, giving [B,C,A].
        final Movie movie = movies.remove(fromPosition);

        movies.add(toPosition, movie);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type serves every row.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDraggableViewHolder(parent, viewType);
    }

    // Provide a reference to the views for each data item
    public static class DraggableMovieViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
        /**
         * A FrameLayout, so its foreground drawable can be reset while a row is active in a drag.
         */
        public FrameLayout container;
        public View dragHandle;
        public TextView titleLabel;

        public final TextView itemTitle;
        public final TextView itemSubtitle;
        public final TextView imdbRating;
        public final TextView pmdbRating;
        public final TextView movieRateIcon;
        public final ImageView itemImage;
        public final ImageView deleteIcon;


        public DraggableMovieViewHolder(View v) {
            super(v);

            container = (FrameLayout) v.findViewById(R.id.container);
            dragHandle = v.findViewById(R.id.drag_handle);

            titleLabel = (TextView) v.findViewById(android.R.id.text1);

            itemTitle       = (TextView) v.findViewById(R.id.item_title);
            itemSubtitle    = (TextView) v.findViewById(R.id.item_subtitle);
            imdbRating      = (TextView) v.findViewById(R.id.imdb_rating);
            pmdbRating      = (TextView) v.findViewById(R.id.pmdb_rating);
            movieRateIcon   = (TextView) v.findViewById(R.id.movie_rate_icon);
            itemImage       = (ImageView) v.findViewById(R.id.item_image);
            deleteIcon       = (ImageView) v.findViewById(R.id.delete_icon);
        }
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return getDraggableRange((DraggableMovieViewHolder) holder, position);
    }

    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange getDraggableRange(DraggableMovieViewHolder holder, int position) {
        return null;
    }

}
