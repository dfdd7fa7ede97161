package com.talnovo.pmdb.model;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * videos starts empty; adapter starts null and position at 0.
 */
public class CinemaListGroup extends BaseListItem {
    public String typeCode;
    public String title;
    public List<Cinema> videos = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public int position = 0;

    public CinemaListGroup() {
        super();
    }
}
