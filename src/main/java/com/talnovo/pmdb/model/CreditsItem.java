/*
 * A credits entry holding a title, text, one movie and its people.
 */
package com.talnovo.pmdb.model;

import java.util.List;

public class CreditsItem extends BaseItem {
    public String title;
    public String text;
    public Movie movie;
    public List<Person> people;
}
