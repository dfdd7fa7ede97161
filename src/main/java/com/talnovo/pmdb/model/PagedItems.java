package com.talnovo.pmdb.model;

import java.util.List;

/**
 * page starts at 1, not 0; items and paging start null.
 */
public class PagedItems extends BaseItem {
    public int page = 1;
    public int total;
    public String token;
    public boolean loading = false;
    public List<BaseItem> items;
    public CarouselItem paging;
}
