package com.talnovo.pmdb.model;

/**
 * kind, layout and all three images start null; columns defaults to 1.
 */
public class ContentItem extends BaseItem {
    public String title;
    public ContentType kind;
    public ItemLayout layout;
    public String description;
    public int columns = 1;
    public Section image1;
    public Section image2;
    public Section image3;
    public Movie movie;
    public String target;
    public String targetTitle;
}
