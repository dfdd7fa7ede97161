/*
 * A row entry that wraps one Movie; the movie starts null.
 */
package com.talnovo.pmdb.model;

public class MovieRow extends BaseItem {
    public Movie movie;
}
