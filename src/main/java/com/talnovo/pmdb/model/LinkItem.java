package com.talnovo.pmdb.model;

/**
 * Link entry; every field is a String and starts null.
 */
public class LinkItem extends BaseItem {
    public String url;
    public String label;
    public String type;
    public String color;
    public String extra;
    public String iconUrl;
}
