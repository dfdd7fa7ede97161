/*
 * Shows the user's saved lists under sticky section headers, with a fixed create-list row at
 * position 0 and each SearchState at its position minus one. The create row opens
 * ListEditFragment. Each list row opens YourListFragment set up with that list. Both replace the
 * content of R.id.container. For the sticky header library, getHeaderId groups rows by the list's
 * type and onBindHeaderViewHolder labels a group as titles or persons. The library starts a new
 * header where the id changes between rows, so lists of the same type need to be next to each
 * other to share one header.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.fragment.ListEditFragment;
import com.talnovo.pmdb.fragment.YourListFragment;
import com.talnovo.pmdb.model.SearchState;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.CreateListViewHolder;
import com.talnovo.pmdb.viewholders.ListItemViewHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private List<SearchState> lists;
    /**
     * Cast to MainActivity for a create-row tap and to FragmentActivity for a list-row tap.
     */
    private Context context;

    public UserListAdapter(List<SearchState> lists, Context context) {
        this.lists = lists;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One extra row for the create-list entry, so it shows even when there are no lists.
        return lists.size()+1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_header, parent, false);
        // Anonymous holder around the inflated header. onBindHeaderViewHolder casts its itemView
        // to TextView, so the root of view_header must be one.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        // The create row needs no list data; only its click listener is set.
        if (position == 0) {
            final CreateListViewHolder createListHolder = (CreateListViewHolder) holder;
            createListHolder.createNewListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ListEditFragment listFragment = new ListEditFragment();
                    FragmentHelper.replaceFragment((MainActivity) context, listFragment, R.id.container,
                            "FRAGMENT_CREATE_EDIT_NEW_LIST");
                }
            });
        } else {
            final SearchState userList = lists.get(position-1);

            final ListItemViewHolder itemHolder = (ListItemViewHolder) holder;

            itemHolder.title.setText(userList.title);
            AppUtils.applyTypeface(itemHolder.title);
            // The count is wrapped in parentheses, e.g. count 5 shows "(5)".
            itemHolder.count.setText("(" + userList.count + ")");
            // The lock icon shows for private lists and hides for public ones. It is set both
            // ways because holders are reused.
            if (userList.isPublic) {
                itemHolder.lockIcon.setVisibility(View.GONE);
            } else {
                itemHolder.lockIcon.setVisibility(View.VISIBLE);
            }

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YourListFragment yourListFragment = new YourListFragment();
                    // The fragment is configured with setter calls before it is shown, with
                    // USER_LIST as its type and the tapped list as its data.
                    yourListFragment.setListType(Constants.USER_LIST);
                    yourListFragment.setUserList(userList);
                    FragmentHelper.replaceFragment((FragmentActivity) context, yourListFragment, R.id.container,
                            "FRAGMENT_LIST");
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with onCreateViewHolder and onBindViewHolder: 1 is the create row and
        // 2 is a list row.
        if (position == 0)
            return 1;
        else
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_your_list_header, parent, false);
            viewHolder = new CreateListViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_user_list_item, parent, false);
            viewHolder = new ListItemViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Assumes position is at least 1; at 0 the index would be -1 and get throws. type must be
     * non-null. A value equal to 1 picks the titles label; any other value picks the persons
     * label.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView header = (TextView) holder.itemView;
        SearchState userList = lists.get(position-1);
        if (userList.type.equals(1)) {
            header.setText(context.getResources().getString(R.string.your_list_from_titles));
        } else {
            header.setText(context.getResources().getString(R.string.your_list_from_persons));
        }

    }

    /**
     * Each list row returns its type, so rows with the same type share the value. E.g.
     * type 1 gives 1, the same case onBindHeaderViewHolder labels as titles.
     */
    @Override
    public long getHeaderId(int position) {
        // the create-list row has no header
        if (position == 0) {
            return -1;
        }
        return lists.get(position-1).type.intValue();
    }
}
