package com.talnovo.pmdb.model;

import com.talnovo.pmdb.util.SessionCache;

public class Movie extends MediaBase {
    public String originalTitle = "";
    public String releaseDate;
    public int runtime;
    public String genres;
    public String studio;
    public float rating;
    public float userRating;
    public int voteCount;

    public String summary;
    public String shortDescription = "";
    public String trailerUrl;
    public boolean watched = false;
    public int position = 1;
    public boolean hasTrailer = false;
    public String country;
    public String language;
    public Integer budget;
    public String certificate;
    public String tagline;
    public FilterGroup filterGroup;
    public boolean inWatchlist = false;

    /**
     * True only when watchlistCodes exists and contains this key; a null watchlistCodes means not
     * saved.
     */
    public boolean isSaved() {
        return SessionCache.watchlistCodes != null && SessionCache.watchlistCodes.contains(key);
    }

    /**
     * Equality uses key alone and requires the exact same class, so subclasses never match; a null
     * key throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        BaseItem movie = (BaseItem) o;
        return key.equals(movie.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
