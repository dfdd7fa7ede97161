/*
 * A labelled tree node with a string id, a parentId and child nodes; it is not a BaseItem.
 */
package com.talnovo.pmdb.model;

import java.util.List;

public class TreeNode {
    public String parentId;
    public String label;
    public String id;
    public List<TreeNode> children;
}
