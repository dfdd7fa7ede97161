package com.talnovo.pmdb.model;

/**
 * Holds one code and name pair; both start null.
 */
public class KeyValueItem extends BaseItem {
    public String code;
    public String name;
}
