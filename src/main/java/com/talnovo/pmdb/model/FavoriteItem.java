package com.talnovo.pmdb.model;

/**
 * Carries a movie and a person plus an isMovie flag; all start unset.
 */
public class FavoriteItem extends BaseItem {
    public Movie movie;
    public Person person;
    public boolean isMovie;
}
