/*
 * One entry's crew, split into directors, actors and writers; the name getters join a list's
 * person titles into a single string.
 */
package com.talnovo.pmdb.model;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CrewItem extends BaseItem {
    public String year;
    public List<Person> directors = new ArrayList<>();
    public List<Person> actors = new ArrayList<>();
    public List<Person> writers = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public int position = 0;

    // Joins the titles with the Arabic comma
    private String joinPersonNames(List<Person> persons) {
        String names = "";

        for (Person person : persons) {
            names += person.title + "\u060c ";
        }

        // Drops the final comma and space, which are two characters, so titles A and B give "A،
        // B"; an empty list skips this and returns "".
        if (names.length() > 2) {
            names = names.substring(0, names.length() - 2);
        }

        return names;
    }

    public String getDirectorNames() {
        return joinPersonNames(directors);
    }

    public String getWriterNames() {
        return joinPersonNames(writers);
    }
}
