package com.talnovo.pmdb.model;

/**
 * One answer of a FilterGroup; selected drives getSelectedCodes.
 */
public class GenreOption extends BaseItem {
    public String text;
    public String code;
    public boolean selected;
}
