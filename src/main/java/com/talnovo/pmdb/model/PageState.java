package com.talnovo.pmdb.model;

/**
 * Paging state for a list; pageIndex and pageCount both start at 0.
 */
public class PageState extends BaseItem {
    public int pageIndex = 0;
    public int pageCount = 0;
    public MediaItem detail;
}
