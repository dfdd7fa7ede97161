package com.talnovo.pmdb.model;

import java.util.List;

/**
 * Not a BaseItem; code plays the role of the key.
 */
public class Cinema {
    public String code;
    public String name;
    public String imageCode;
    public float coverRatio;
    public boolean selected = false;
    public List<Movie> movies;
    public List<Person> persons;
    public String description;
    public long viewCount = 0;
    public int likeCount = 0;
    public int commentCount = 0;
    public boolean liked = false;

    /**
     * Identity is code alone; a null code makes equals and hashCode throw
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Cinema video = (Cinema) o;
        return code.equals(video.code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
