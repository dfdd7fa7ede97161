/*
 * Same shape as ItemGroup: an index starting at 0, and child items.
 */
package com.talnovo.pmdb.model;

import java.util.ArrayList;
import java.util.List;

public class ListGroup extends BaseListItem {
    public int index = 0;
    public List<BaseItem> children = new ArrayList<>();
}
