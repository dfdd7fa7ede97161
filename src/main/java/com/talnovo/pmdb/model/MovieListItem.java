/*
 * A titled list of movies with its RecyclerView adapter and a position index; movies starts empty
 * and adapter starts null.
 */
package com.talnovo.pmdb.model;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MovieListItem extends BaseItem {
    public String title;
    public List<Movie> movies = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public int position = 0;

    public MovieListItem() {
        super();
    }
}
