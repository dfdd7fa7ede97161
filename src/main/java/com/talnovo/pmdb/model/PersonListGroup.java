/*
 * A list entry of persons with a title, type code, integer kind, RecyclerView adapter and a
 * position that starts at 0.
 */
package com.talnovo.pmdb.model;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PersonListGroup extends BaseListItem {
    public String title;
    public String typeCode;
    public int kind;
    public List<Person> persons = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public int position = 0;
}
