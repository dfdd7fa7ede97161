package com.talnovo.pmdb.model;

/**
 * Not a BaseItem, so it has no key; section starts null.
 */
public class RowItem {
    public String label;
    public String link;
    public String description;
    public String imageUrl;
    public int clicks = 0;
    public int views = 0;
    public int likes = 0;
    public int index;

    public Section section;
}
