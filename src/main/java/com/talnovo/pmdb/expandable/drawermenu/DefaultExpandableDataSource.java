/*
 * Builds a fixed two-level menu once, in the constructor, from DrawerMenuBuilder.buildDrawerMenu.
 * Each top-level TreeNode becomes a group whose id is its index and whose code is the node's id.
 * Each of its children becomes a ChildItem whose id is taken from the digits of its node id.
 * Afterwards the lists are only read, and every lookup goes by position, with bounds checks on
 * getGroup and getChild.
 */
package com.talnovo.pmdb.expandable.drawermenu;

import android.content.Context;
import android.support.v4.util.Pair;

import com.talnovo.pmdb.model.TreeNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DefaultExpandableDataSource extends ExpandableDataSource {
    public static final class GroupItemImpl extends GroupItem {
        private final String title;
        private final long id;
        /**
         * sortKey is set to 0 and never read here.
         */
        private long sortKey;
        private boolean pinned;
        private final String code;

        GroupItemImpl(long id, String title, String code) {
            this.id = id;
            this.title = title;
            this.code = code;
            this.sortKey = 0;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public boolean isPinned() {
            return pinned;
        }

    }

    public static final class ChildItemImpl extends ChildItem {
        private final String title;
        private long id;
        private boolean pinned;
        private final String code;

        ChildItemImpl(long id, String title, String code) {
            this.id = id;
            this.title = title;
            this.code = code;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public boolean isPinned() {
            return pinned;
        }
    }

    /**
     * Each entry pairs a group (first) with its child list (second), kept in menu order.
     */
    private List<Pair<GroupItem, List<ChildItem>>> groups;

    private int selectedGroupPosition = -1;
    private long selectedItemId = -1;
    private int  selectedChildPosition = -1;
    private Context context;

    public DefaultExpandableDataSource(Context context) {
        this.context = context;

        List<TreeNode> menu = DrawerMenuBuilder.buildDrawerMenu(context);

        groups = new LinkedList<>();
        for (int i = 0; i < menu.size(); i++) {
            TreeNode item = menu.get(i);
            List<TreeNode> subMenu = item.children;

            // Using the loop index as the group id keeps group ids unique and stable for as long
            // as the menu order holds.
            GroupItemImpl groupItem = new GroupItemImpl(i, item.label, item.id);

            List<ChildItem> childItems = new ArrayList<>();
            // A node with an empty children list yields a group with no children, which the
            // adapter treats as a directly clickable row.
            for (int j = 0; j < subMenu.size(); j++) {
                TreeNode subMenuItem = subMenu.get(j);
                // A child id is all the digits of its id joined together: "m12" gives 12, and so
                // does "a1b2". Two ids with the same digits share an id. An id with no digits
                // makes Long.valueOf throw NumberFormatException.
                long id = Long.valueOf(subMenuItem.id.replaceAll("[^0-9]+", ""));
                ChildItemImpl childItem = new ChildItemImpl(id, subMenuItem.label, subMenuItem.id);
                childItems.add(childItem);
            }
            // The Pair keeps each group and its children at the same position, so one index
            // reaches both.
            groups.add(new Pair<GroupItem, List<ChildItem>>(groupItem, childItems));
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // This has no explicit check, but LinkedList.get still throws IndexOutOfBoundsException
        // for a bad position.
        return groups.get(groupPosition).second.size();
    }

    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        // The explicit checks give exceptions that name the offending position.
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        final List<ChildItem> children = groups.get(groupPosition).second;

        if (childPosition < 0 || childPosition >= children.size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }

        return children.get(childPosition);
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
        return groups.get(groupPosition).first;
    }
}
