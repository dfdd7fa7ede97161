/*
 * Plain data holder for one news entry. All fields are public and set directly by whoever parses
 * the entry, and the movie and person lists stay null until assigned.
 */
package com.talnovo.pmdb.model;

import java.util.List;

/**
 * A news entry: its texts, insert time, source, type and image name, plus the movies and persons
 * it is about.
 */
public class BannerBase extends BaseItem {
    public String code;
    public String title;
    public String description;
    public String content;
    public String insertTime;
    public String source;
    public String type;
    public String image;
    public List<Movie> movies;
    public List<Person> persons;
}
