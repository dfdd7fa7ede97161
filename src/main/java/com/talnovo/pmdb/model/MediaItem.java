package com.talnovo.pmdb.model;

/**
 * mediaId and parentId are boxed and start null; counters start at 0.
 */
public class MediaItem extends BaseItem {
    public String title;
    public String subtitle;
    public String imageUrl;
    public String url;
    public Long mediaId;
    public int duration;
    public boolean watched = false;
    public Long parentId;
    public int viewCount = 0;
    public int likeCount = 0;
    public boolean favorite = false;
    public MediaItem() {
    }
}
