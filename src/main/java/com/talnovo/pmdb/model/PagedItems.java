package com.talnovo.pmdb.model;

import java.util.List;

/**
 * latestVersionCode starts at 1, not 0; items and banners start null.
 */
public class PagedItems extends BaseItem {
    public int latestVersionCode = 1;
    public int messageId;
    public String message;
    public boolean forceUpdate = false;
    public List<BaseItem> items;
    public CarouselItem banners;
}
