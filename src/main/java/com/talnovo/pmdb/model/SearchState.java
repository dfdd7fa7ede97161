package com.talnovo.pmdb.model;

import java.util.List;

public class SearchState extends BaseItem {
    public String query = "";
    public String sortKey = "";
    public Integer pageSize = 1;
    public Boolean active = false;
    public Integer count = 0;
    public String title;

    public boolean sorted = false;
    public boolean loaded = false;
    public List<BaseItem> results;

    /**
     * Copies only title, query and active; counts, flags, sort key and results stay as they were.
     */
    public void copyFrom(SearchState state) {
        this.title = state.title;
        this.query = state.query;
        this.active = state.active;
    }

    /**
     * Compares the three fields copyFrom copies; this.title must be non-null, and it starts null.
     */
    public boolean isDifferentFrom(SearchState state) {
        return !title.equals((state).title) || !query.equals((state).query) || !active.equals((state).active);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseItem that = (BaseItem) o;

        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
