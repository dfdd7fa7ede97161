package com.talnovo.pmdb.model;

/**
 * id and parentId are boxed and start null; counters start at 0.
 */
public class MediaItem extends BaseItem {
    public String title;
    public String text;
    public String date;
    public String user;
    public Long id;
    public int rating;
    public boolean votedUseful = false;
    public Long parentId;
    public int usefulCount = 0;
    public int notUsefulCount = 0;
    public boolean votedNotUseful = false;
    public MediaItem() {
    }
}
