package com.talnovo.pmdb.model;

/**
 * Review state for a page; reviewCount and commentCount both start at 0.
 */
public class PageState extends BaseItem {
    public int reviewCount = 0;
    public int commentCount = 0;
    public MediaItem comment;
}
