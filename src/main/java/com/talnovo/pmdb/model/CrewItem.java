package com.talnovo.pmdb.model;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CrewItem extends BaseItem {
    public String title;
    public List<Person> directors = new ArrayList<>();
    public List<Person> actors = new ArrayList<>();
    public List<Person> writers = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public int selectedIndex = 0;

    // Joins the titles with the Arabic comma
    private String joinPersonNames(List<Person> persons) {
        String combinedTitles = "";

        for (Person person : persons) {
            // A null title is appended as the text "null".
            combinedTitles += person.title + "\u060c ";
        }

        // Strips the trailing comma and space, e.g. names A and B give "A، B"; an empty list
        // returns "".
        if (combinedTitles.length() > 2) {
            combinedTitles = combinedTitles.substring(0, combinedTitles.length() - 2);
        }

        return combinedTitles;
    }

    public String getDirectorNames() {
        return joinPersonNames(directors);
    }

    public String getWriterNames() {
        return joinPersonNames(writers);
    }
}
