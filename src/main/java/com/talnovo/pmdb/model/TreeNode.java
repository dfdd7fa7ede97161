package com.talnovo.pmdb.model;

import java.util.List;

/**
 * Recursive node; children starts null, so check it before descending.
 */
public class TreeNode {
    public String value;
    public String label;
    public String name;
    public List<TreeNode> children;
}
