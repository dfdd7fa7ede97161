/*
 * Editable search state whose equality rests only on the inherited key; copyFrom and
 * isDifferentFrom both work on the same three fields: title, description and isPublic.
 */
package com.talnovo.pmdb.model;

import java.util.List;

public class SearchState extends BaseItem {
    public String description = "";
    public String sortedCodes = "";
    public Integer type = 1;
    public Boolean isPublic = false;
    public Integer count = 0;
    public String title;

    public boolean codesChanged = false;
    public boolean detailsChanged = false;
    public List<BaseItem> items;

    /**
     * Copies only title, description and isPublic; counts, flags, sorted codes and items stay as
     * they were.
     */
    public void copyFrom(SearchState state) {
        this.title = state.title;
        this.description = state.description;
        this.isPublic = state.isPublic;
    }

    public boolean isDifferentFrom(SearchState state) {
        // Calls equals on this object's own fields, so a null title throws; description and
        // isPublic start non-null but copyFrom sets them to null if the source's are null.
        return !title.equals((state).title) || !description.equals((state).description) || !isPublic.equals((state).isPublic);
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
