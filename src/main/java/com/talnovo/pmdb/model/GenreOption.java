package com.talnovo.pmdb.model;

/**
 * One option of a FilterGroup; selected drives getSelectedValues.
 */
public class GenreOption extends BaseItem {
    public String value;
    public String label;
    public boolean selected;
}
