package com.talnovo.pmdb.model;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled block of sections; sections starts empty, videos starts null.
 */
public class HomeSection extends BaseItem {
    public String title;
    public String imageCount;
    public String videoCount;
    public List<Section> sections = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public int position = 0;

    public List<Cinema> videos;

    public HomeSection() {
        super();
    }
}
