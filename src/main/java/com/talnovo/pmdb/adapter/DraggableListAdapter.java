/*
 * Edits a list made of a header and draggable movie or person rows. Position 0 is a form bound to
 * a SearchState (title, description, private switch, list type), and positions 1 onward show the
 * BaseItem list shifted by one. Form edits write straight back into the header object, and delete
 * icons and drags change the items list in place, so the caller sees results in the same objects
 * it passed in. The drag library calls onCheckCanStartDrag to test a touch against the drag
 * handle, onGetItemDraggableRange to keep rows below the header, and onMoveItem to reorder the
 * list. Stable ids come from each item's key, with a fixed id for the header.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.model.SearchState;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.ListEditViewHolder;
import com.talnovo.pmdb.view.DrawableStateHelper;
import com.talnovo.pmdb.view.ViewHitHelper;
import com.squareup.picasso.Picasso;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;

import java.util.List;

public class DraggableListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself; deletes and moves change it directly.
     */
    private List<BaseItem> items;
    /**
     * Header state that the position 0 row edits in place.
     */
    private SearchState header;
    private Context context;

    public DraggableListAdapter(SearchState header, List<BaseItem> items, Context context) {
        this.header  = header;
        this.items      = items;
        this.context    = context;

        // Dragging requires stable item ids.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // One more than the items because of the header row, so an empty list still shows the
        // header.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // -1 is kept for the header; items take their key as a long, so an item whose key converts
        // to -1 would share the header's id.
        if (position == 0) {
            return -1L;
        }

        return items.get(position - 1).getKeyAsLong();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The header and both item layouts need a ViewGroup root for this cast.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        if (position == 0) {

            final ListEditViewHolder listHolder = (ListEditViewHolder) holder;

            // A null title or description leaves whatever the EditText already shows.
            if (header.title != null)
                listHolder.titleEdit.setText(header.title);

            if (header.description != null)
                listHolder.descriptionEdit.setText(header.description);

            // The switch stands for private, so it is checked when isPublic is false.
            if (header.isPublic)
                listHolder.privateSwitch.setChecked(false);
            else
                listHolder.privateSwitch.setChecked(true);

            // Type 1 shows the title-list label; every other type shows the person-list label.
            if (header.type == 1)
                listHolder.listType.setText(context.getResources().getString(R.string.list_type_title));
            else
                listHolder.listType.setText(context.getResources().getString(R.string.list_type_person));

            // A tap flips the type directly; no chooser is shown.
            listHolder.listTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type can change only while header.key is blank; once an id exists, a
                    // toast refuses the change.
                    if (AppUtils.isNotBlank(header.key))
                        Toast.makeText(context, R.string.edit_list_type_not_allowed_after_creation, Toast.LENGTH_LONG).show();
                    else {
                        // Toggles between 1 and 2, and any other value becomes 1.
                        // notifyDataSetChanged rebinds the header so its label follows the new
                        // type.
                        header.type = header.type == 1 ? 2 : 1;
                        notifyDataSetChanged();
                    }
                }
            });

            // Reads the switch rather than the isChecked argument; both carry the same value.
            listHolder.privateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    header.isPublic = !listHolder.privateSwitch.isChecked();
                }
            });

            // Each edit copies the whole field text into the header, so header.title holds the
            // latest text without a save step.
            listHolder.titleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    header.title = listHolder.titleEdit.getText().toString();
                }
            });

            listHolder.descriptionEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same as the title watcher, for header.description.
                    header.description = listHolder.descriptionEdit.getText().toString();
                }
            });

        } else {
            // Item rows index items with position minus one, so position 1 shows the first item.
            final BaseItem item = items.get(position - 1);

            final DraggableViewHolder listHolder;

            // Person items get a PersonViewHolder and every other item is treated as a Movie,
            // matching getItemViewType's 3 and 2.
            if (item instanceof Person) {
                listHolder = (PersonViewHolder) holder;

                Person person = (Person)item;

                ((PersonViewHolder) listHolder).itemTitle.setText(person.title);
                ((PersonViewHolder) listHolder).itemSubtitle.setText(person.jobs);

                // Person thumbnails use the same key.jpg name and h parameter scheme as movies,
                // under the profileThumb path.
                final String imageName = person.key + ".jpg";
                final String hashParam = AppUtils.hmacSha512Hex(imageName);
                final String imageNameWithHash = imageName + "?h=" + hashParam;

                final String thumbUrl = "http://app.host.example/pmdb/rrs/profileThumb/" + imageNameWithHash;

                Picasso.with(context).load(thumbUrl).noFade().into(((PersonViewHolder) listHolder).itemImage);

                ((PersonViewHolder) listHolder).deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item at the index this row has when tapped, which is its position
                        // minus one.
                        final int itemIndex = listHolder.getAdapterPosition() - 1;
                        items.remove(itemIndex);
                        notifyDataSetChanged();
                    }
                });

            } else {
                listHolder = (MovieViewHolder) holder;

                Movie movie = (Movie)item;

                // The year part is dimmed: for title Rain and year 2001 the text is Rain (2001),
                // and the span runs from index 4, the title's length, to 11, covering the space
                // and bracketed year.
                Spannable spTitle = new SpannableString(movie.title + " (" + movie.year + ")");
                // Theme mode 0 uses the white translucent color; any other mode uses the dark one.
                spTitle.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context, (ApplicationContext.themeMode == 0 ?
                                R.color.white_transparent : R.color.dark3_transparent)))
                        , movie.title.length(), spTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The subtitle is duration, a dash and genres; both ratings below show one
                // decimal, the second being imdbRating plus 0.9, so 7.2 shows as 7.2 and 8.1.
                Spannable spSubtitle = new SpannableString(movie.duration + " - " + movie.genres);

                ((MovieViewHolder) listHolder).itemTitle.setText(spTitle);
                ((MovieViewHolder) listHolder).itemSubtitle.setText(spSubtitle);

                ((MovieViewHolder) listHolder).movieRateIcon.setText(movie.contentRating);

                ((MovieViewHolder) listHolder).imdbRating.setText(String.format("%.1f", movie.imdbRating));

                ((MovieViewHolder) listHolder).pmdbRating.setText(String.format("%.1f", (movie.imdbRating + 0.9f)));

                // Movie thumbnails use the profileThumbMovie path with the same hashed name
                // scheme.
                final String imageName = movie.key + ".jpg";
                final String hashParam = AppUtils.hmacSha512Hex(imageName);
                final String imageNameWithHash = imageName + "?h=" + hashParam;

                final String thumbUrl = "http://app.host.example/pmdb/rrs/profileThumbMovie/" + imageNameWithHash;

                Picasso.with(context).load(thumbUrl).noFade().into(((MovieViewHolder) listHolder).itemImage);

                ((MovieViewHolder) listHolder).deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same index rule as the person row: adapter position minus one for the
                        // header.
                        final int itemIndex = listHolder.getAdapterPosition() - 1;
                        items.remove(itemIndex);
                        notifyDataSetChanged();
                    }
                });
            }
            // set background resource (target view ID: container)
            final int dragState = listHolder.getDragStateFlags();
            int bgResId = 0;

            int backgroundResNormal = 0;
            // Theme mode 1 uses the light normal background; any other mode uses the dark one.
            if (ApplicationContext.themeMode == 1)
                backgroundResNormal = R.drawable.bg_item_normal_state_dragging_light;
            else
                backgroundResNormal = R.drawable.bg_item_normal_state_dragging_dark;

            // drag state flags: 0x80000000 = updated, 2 = active, 1 = dragging
            if ((dragState & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
                bgResId = backgroundResNormal;

                if ((dragState & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                    bgResId =  R.drawable.bg_item_dragging_active_state;

                    // need to clear drawable state here to get correct appearance of the dragging item.
                    DrawableStateHelper.setEmptyState(listHolder.container.getForeground());

                } else if ((dragState & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
                    bgResId =  R.drawable.bg_item_dragging_state;
                }
            } else {
                bgResId = backgroundResNormal;
            }
            // The background is set on every bind, so a recycled row does not keep a drag
            // background from its earlier use.
            listHolder.container.setBackgroundResource(bgResId);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {

        final DraggableViewHolder listHolder = (DraggableViewHolder) holder;

        final View containerView = listHolder.container;
        final View dragHandleView = listHolder.dragHandle;

        // Touch x and y are moved into the container's frame by subtracting its left and top plus
        // its rounded translation; for example, top 200, translationY 4.4 and y 230 give offset
        // 204 and tested y 26.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        // The drag starts only when that container-relative point falls on the handle view.
        return ViewHitHelper.isPointInsideView(dragHandleView, (x - offsetX), (y - offsetY));
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d("MyDraggableItemAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // Equal positions need no list change or notification.
        if (fromPosition == toPosition) {
            return;
        }

        // positions are shifted by one because of the header row
        final BaseItem item = items.remove(fromPosition - 1);

        // Moving from position 2 to 4 in [A,B,C,D] removes B at index 1, leaving [A,C,D], and
        // reinserts it at index 3, giving [A,C,D,B], so B ends at position 4.
        items.add(toPosition - 1, item);

        // notifyItemMoved tells RecyclerView about the single move instead of rebinding every row.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is view type 1, a Person row 3 and any other item 2; onCreateViewHolder uses
        // the same numbers.
        if (position == 0)
            return 1;
        else
            return items.get(position - 1) instanceof Person ? 3 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder = null;

        // Any view type other than 1 and 3 gets the movie layout.
        if (viewType == 1) {
            final View v = inflater.inflate(R.layout.layout_create_list_header, parent, false);
            holder = new ListEditViewHolder(v);

        } else if (viewType == 3) {
            final View v = inflater.inflate(R.layout.list_item_person_draggable, parent, false);
            holder = new PersonViewHolder(v);

        } else {
            final View v = inflater.inflate(R.layout.list_item_draggable, parent, false);
            holder = new MovieViewHolder(v);

        }

        return holder;
    }

    /**
     * With three items getItemCount() is 4, so the range given is 1 to 3, which covers every item row.
     */
    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // items can only be dropped below the header row
        return new com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange(1, getItemCount() - 1);
    }
    
    /**
     * Base for both item rows: it finds the container, whose background and foreground show drag
     * state, and the drag handle used for the touch test, while the library superclass supplies
     * getDragStateFlags.
     */
    public static class DraggableViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
        public FrameLayout container;
        public View dragHandle;

        public DraggableViewHolder(View v) {
            super(v);

            container = (FrameLayout) v.findViewById(R.id.container);
            dragHandle = v.findViewById(R.id.drag_handle);
        }
    }

    // Provide a reference to the views for each data item
    public static class MovieViewHolder extends DraggableViewHolder {

        /**
         * Views are looked up once per holder so binding only sets values.
         */
        public final TextView itemTitle;
        public final TextView itemSubtitle;
        public final TextView imdbRating;
        public final TextView pmdbRating;
        public final TextView movieRateIcon;
        public final ImageView itemImage;
        public final ImageView deleteIcon;


        public MovieViewHolder(View v) {
            super(v);

            itemTitle       = (TextView) v.findViewById(R.id.item_title);
            itemSubtitle    = (TextView) v.findViewById(R.id.item_subtitle);
            imdbRating      = (TextView) v.findViewById(R.id.imdb_rating);
            pmdbRating      = (TextView) v.findViewById(R.id.pmdb_rating);
            movieRateIcon   = (TextView) v.findViewById(R.id.movie_rate_icon);
            itemImage       = (ImageView) v.findViewById(R.id.item_image);
            deleteIcon       = (ImageView) v.findViewById(R.id.delete_icon);
        }
    }

    /**
     * Person rows carry no ratings, only title, subtitle, image and delete icon.
     */
    public static class PersonViewHolder extends DraggableViewHolder {

        public final TextView itemTitle;
        public final TextView itemSubtitle;
        public final ImageView itemImage;
        public final ImageView deleteIcon;


        public PersonViewHolder(View v) {
            super(v);

            itemTitle       = (TextView) v.findViewById(R.id.item_title);
            itemSubtitle    = (TextView) v.findViewById(R.id.item_subtitle);
            itemImage       = (ImageView) v.findViewById(R.id.item_image);
            deleteIcon       = (ImageView) v.findViewById(R.id.delete_icon);
        }
    }

}
