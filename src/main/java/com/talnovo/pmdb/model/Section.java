package com.talnovo.pmdb.model;

import java.util.ArrayList;
import java.util.List;

public class Section {
    public String description;
    public String key;
    public Float ratio = 0f;
    public List<MediaBase> tags = new ArrayList<>();

    /**
     * Identity is key alone; ratio and tags do not affect equality, and a null key throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Section section = (Section) o;

        return key.equals(section.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
