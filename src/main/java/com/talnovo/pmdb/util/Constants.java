/*
 * Holds fixed Integer codes, one for each kind of user list; all five values are distinct.
 */
package com.talnovo.pmdb.util;

public class Constants {

    public static final Integer WATCHLIST = 1;
    public static final Integer FAVORITE_PERSONS = 12;
    public static final Integer CHECKINS = 2;
    public static final Integer OWN_MOVIES = 3;
    public static final Integer USER_LIST = 4;
}
