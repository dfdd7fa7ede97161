package com.talnovo.pmdb.model;

/**
 * Holds one label and value pair; both start null.
 */
public class KeyValueItem extends BaseItem {
    public String label;
    public String value;
}
