package com.talnovo.pmdb.model;

import java.util.List;

/**
 * Not a BaseItem; cinemaKey plays the role of the key.
 */
public class Cinema {
    public String cinemaKey;
    public String name;
    public String city;
    public float rating;
    public boolean favorite = false;
    public List<Movie> movies;
    public List<Person> hosts;
    public String address;
    public long lastUpdated = 0;
    public int screenCount = 0;
    public int seatCount = 0;
    public boolean hasParking = false;

    /**
     * Identity is cinemaKey alone; a null cinemaKey makes equals and hashCode throw
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Cinema movie = (Cinema) o;
        return cinemaKey.equals(movie.cinemaKey);
    }

    @Override
    public int hashCode() {
        return cinemaKey.hashCode();
    }
}
