/*
 * A list entry grouping movies under a title and type code, with a RecyclerView adapter and a
 * position that starts at 0.
 */
package com.talnovo.pmdb.model;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * groupingType is a plain field, independent of movies.size().
 */
public class MovieListGroup extends BaseListItem {
    public String title;
    public String typeCode;
    public int groupingType;
    public List<Movie> movies = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public int position = 0;
}
