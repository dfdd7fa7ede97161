/*
 * Search options, disabled by default, with a query, media bounds, value bounds and a sortOrder
 * that starts at 1.
 */
package com.talnovo.pmdb.model;

public class SearchFilter {
    public boolean enabled = false;
    public String query;
    public MediaBase startMedia;
    public MediaBase endMedia;
    public String fromValue;
    public String toValue;
    public int sortOrder = 1;
}
