/*
 * A list entry holding an index, which starts at 0, and its child items.
 */
package com.talnovo.pmdb.model;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup extends BaseListItem {
    public int index = 0;
    public List<BaseItem> children = new ArrayList<>();
}
