package com.talnovo.pmdb.model;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled block of sections; sections starts empty, cinemas starts null.
 */
public class HomeSection extends BaseItem {
    public String title;
    public String subtitle;
    public String url;
    public List<Section> sections = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public int selectedPosition = 0;

    public List<Cinema> cinemas;

    public HomeSection() {
        super();
    }
}
