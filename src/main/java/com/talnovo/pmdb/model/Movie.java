/*
 * Movie data with ratings, vote counts, credit text and per-user state; equality and hashing rest
 * only on the inherited key, and saved status is read from the session's watchlist codes.
 */
package com.talnovo.pmdb.model;

import com.talnovo.pmdb.util.SessionCache;

public class Movie extends MediaBase {
    public String genres = "";
    public String year;
    public int pmdbVoteCount;
    public String extraInfo;
    public String actorNames;
    public float imdbRating;
    public float pmdbRating;
    public int imdbVoteCount;

    public String contentRating;
    public String duration = "";
    public String trailerVideoCode;
    public boolean watched = false;
    public int seriesType = 1;
    public boolean hasTrailer = false;
    public String introduction;
    public String showtimes;
    /**
     * Boxed, so unlike the other rating fields it can be null.
     */
    public Integer userRating;
    public String directorNames;
    public String writerNames;
    public FilterGroup filterGroup;
    public boolean voted = false;

    /**
     * True only when watchlistCodes exists and contains this key; a null watchlistCodes means not
     * saved.
     */
    public boolean isSaved() {
        return SessionCache.watchlistCodes != null && SessionCache.watchlistCodes.contains(key);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        BaseItem movie = (BaseItem) o;
        // A null key here throws NullPointerException, as it does in hashCode.
        return key.equals(movie.key);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal keys give equal hashes.
        return key.hashCode();
    }
}
