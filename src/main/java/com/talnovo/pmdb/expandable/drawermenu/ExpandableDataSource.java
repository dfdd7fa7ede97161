/*
 * Defines what the expandable adapter reads: a two-level list addressed by group position and
 * child position within a group. Every item exposes a title, a code, a pinned flag and a long id.
 */
package com.talnovo.pmdb.expandable.drawermenu;

public abstract class ExpandableDataSource {
    /**
     * The code is the key the adapter posts when an item is chosen, and the title is the text
     * shown and posted with it.
     */
    public static abstract class Item {
        public abstract String getTitle();
        public abstract String getCode();
        public abstract boolean isPinned();
    }

    public static abstract class GroupItem extends Item {
        public abstract long getId();
    }

    public static abstract class ChildItem extends Item {
        public abstract long getId();
    }

    public abstract int getGroupCount();
    public abstract int getChildCount(int groupPosition);

    public abstract ChildItem getChild(int groupPosition, int childPosition);
    public abstract GroupItem getGroup(int groupPosition);
}
