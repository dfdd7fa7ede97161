/*
 * A row with text, video and audio fields, font settings that start at 0, and a Section; it is not
 * a BaseItem.
 */
package com.talnovo.pmdb.model;

public class RowItem {
    public String text;
    public String videoTitle;
    public String videoCode;
    public String audioUrl;
    public int fontStyle = 0;
    public int fontSize = 0;
    public int textD = 0;
    public int type;

    public Section section;
}
