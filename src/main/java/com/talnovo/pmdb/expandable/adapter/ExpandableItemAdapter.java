/*
 * Adapts an ExpandableDataSource to the advrecyclerview expandable adapter: counts and ids come
 * straight from the data source, and each level has a single view type, with group rows inflated
 * from list_group_item and child rows from list_item. Binding sets each row's title, text colour
 * and background drawable, and ApplicationContext.themeMode picks between the "light" resources
 * (value 1) and the default ones (any other value). A row is chosen by posting a KeyValueEvent of
 * its code and title to the default EventBus. A child row posts on every click, while a group row
 * posts only when it has no children; groups with children are expanded or collapsed instead,
 * subject to checkCanExpandOrCollapseGroup.
 */
package com.talnovo.pmdb.expandable.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.event.KeyValueEvent;
import com.talnovo.pmdb.expandable.drawermenu.ExpandableDataSource;
import com.talnovo.pmdb.expandable.widget.ExpandableItemIndicator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;

import de.greenrobot.event.EventBus;

public class ExpandableItemAdapter
        extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter {
    private Context context;

    private ExpandableDataSource dataSource;

    public ExpandableItemAdapter(ExpandableDataSource dataSource, Context context) {
        this.dataSource = dataSource;
        this.context = context;
        // Stable ids require getGroupId and getChildId to be unique and fixed per item, so the
        // data source must never hand two items the same id.
        setHasStableIds(true); // enable stable ids
    }

    @Override
    public int getGroupCount() {
        return dataSource.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return dataSource.getChildCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // In DefaultExpandableDataSource this is the group's index in the menu.
        return dataSource.getGroup(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return dataSource.getChild(groupPosition, childPosition).getId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Both levels use one view type, so the create methods ignore viewType.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Both row layouts must contain a FrameLayout with id container and a TextView with
     * android.R.id.text1, or these fields stay null and binding throws.
     */
    public static abstract class BaseViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
        public FrameLayout container;
        public TextView title;

        public BaseViewHolder(View v) {
            super(v);
            container = (FrameLayout) v.findViewById(R.id.container);
            title = (TextView) v.findViewById(android.R.id.text1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        final View v = layoutInflater.inflate(R.layout.list_group_item, parent, false);
        return new GroupViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    public ChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View v = layoutInflater.inflate(R.layout.list_item, parent, false);
        return new ChildViewHolder(v);
    }

    /**
     * The cast holds because every group holder comes from createGroupViewHolder; the same applies
     * to child holders below.
     */
    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        // call the main bind group method
        bindGroupViewHolder((GroupViewHolder) holder, groupPosition, viewType);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // call the main bind child method
        bindChildViewHolder((ChildViewHolder) holder, groupPosition, childPosition, viewType);
    }

    public void bindChildViewHolder(ChildViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        ExpandableDataSource.ChildItem child = dataSource.getChild(groupPosition, childPosition);
        holder.title.setText(child.getTitle());
        // The child's code is stored as the tag because ChildViewHolder's listener reads it back
        // at click time. It is set on every bind so that a recycled holder reports the item it now
        // shows.
        holder.container.setTag(child.getCode());

        int id;
        // With themeMode 1 the row gets dark1 text on the light background, and with any other
        // value white text on the default background.
        if (ApplicationContext.themeMode == 1) {
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.dark1));
        } else {
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.white));
        }

        if (ApplicationContext.themeMode == 1) {
            id = R.drawable.bg_item_normal_state_light;
        } else {
            id = R.drawable.bg_item_normal_state;
        }

        holder.container.setBackgroundResource(id);
    }

    public void bindGroupViewHolder(final GroupViewHolder holder, int groupPosition, int viewType) {
        // group item
        final ExpandableDataSource.Item group = dataSource.getGroup(groupPosition);
        final String code = group.getCode();

        // checkCanExpandOrCollapseGroup requires the row to be clickable, so this enables
        // expanding.
        holder.itemView.setClickable(true);

        // set text
        holder.title.setText(group.getTitle());

        // A group with no children behaves like a child row. Its indicator is hidden, and
        // INVISIBLE keeps the indicator's space so titles stay aligned. Clicking the row posts the
        // group's own code and title.
        if (getChildCount(groupPosition) == 0) {
            holder.indicator.setVisibility(View.INVISIBLE);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new KeyValueEvent(code, group.getTitle()));
                }
            });
        } else {
            holder.indicator.setVisibility(View.VISIBLE);
            // The listener is cleared because a recycled holder may still carry a childless
            // group's listener, which would post that group's event.
            holder.container.setOnClickListener(null);
        }

        // background drawable
        int id;

        if (ApplicationContext.themeMode == 1) {
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.dark1));
        } else {
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.white));
        }

        // expand state flags of the holder
        int flags = holder.getExpandStateFlags();
        // The indicator is updated only when the library flags the state as updated, and it
        // animates only if the expanded state itself changed. Otherwise only the background is
        // chosen and the indicator is left as it is.
        if ((flags & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            boolean isExpanded;
            boolean animateIndicator = ((flags & ExpandableItemConstants.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0);

            if ((flags & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0) {
                if (ApplicationContext.themeMode == 1) {
                    id = R.drawable.bg_group_item_expanded_state_light;
                } else {
                    id = R.drawable.bg_group_item_expanded_state;
                }
                isExpanded = true;
            } else {
                if (ApplicationContext.themeMode == 1) {
                    id = R.drawable.bg_group_item_normal_state_light;
                } else {
                    id = R.drawable.bg_group_item_normal_state;
                }
                isExpanded = false;
            }
            holder.indicator.setExpanded(isExpanded, animateIndicator);
        } else {
            if ((flags & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0) {
                if (ApplicationContext.themeMode == 1) {
                    id = R.drawable.bg_group_item_expanded_state_light;
                } else {
                    id = R.drawable.bg_group_item_expanded_state;
                }
            } else {
                if (ApplicationContext.themeMode == 1) {
                    id = R.drawable.bg_group_item_normal_state_light;
                } else {
                    id = R.drawable.bg_group_item_normal_state;
                }
            }
        }

        // The group whose code is "m0" always gets the charge background, whatever the theme or
        // expanded state.
        if (code.equals("m0")) {
            id = R.drawable.bg_item_charge_state;
        }

        holder.container.setBackgroundResource(id);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return checkCanExpandOrCollapseGroup((GroupViewHolder) holder, groupPosition, x, y, expand);
    }

    /**
     * Pinned groups never expand or collapse. Any other group can do so only while its row is
     * enabled and clickable, and bindGroupViewHolder always makes it clickable.
     */
    public boolean checkCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        if (dataSource.getGroup(groupPosition).isPinned()) {
            return false;
        }

        // check is enabled
        return (holder.itemView.isEnabled() && holder.itemView.isClickable());
    }

    public static class GroupViewHolder extends BaseViewHolder {
        public ExpandableItemIndicator indicator;

        public GroupViewHolder(View v) {
            super(v);

            // list_group_item must contain an ExpandableItemIndicator with id indicator, since
            // group binding calls it unconditionally.
            indicator = (ExpandableItemIndicator) v.findViewById(R.id.indicator);

        }
    }

    public static class ChildViewHolder extends BaseViewHolder {
        public ChildViewHolder(View v) {
            super(v);

            // The listener is attached once per holder. It reads the tag and title at click time,
            // so it reports whichever child was bound last.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appending "" turns the tag into a String; a null tag would become "null".
                    String key = container.getTag() + "";
                    EventBus.getDefault().post(new KeyValueEvent(key, title.getText().toString()));
                }
            });
        }
    }

}
