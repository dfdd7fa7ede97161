package com.talnovo.pmdb.model;

/**
 * Cinema entry; every field is a String and starts null.
 */
public class LinkItem extends BaseItem {
    public String code;
    public String name;
    public String coordinate;
    public String showtimes;
    public String phone;
    public String address;
}
