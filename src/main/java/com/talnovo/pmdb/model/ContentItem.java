package com.talnovo.pmdb.model;

/**
 * kind, layout and all three sections start null; columns defaults to 1.
 */
public class ContentItem extends BaseItem {
    public String title;
    public ContentType kind;
    public ItemLayout layout;
    public String subtitle;
    public int columns = 1;
    public Section primarySection;
    public Section secondarySection;
    public Section tertiarySection;
    public Movie movie;
    public String linkUrl;
    public String imageUrl;
}
