package com.talnovo.pmdb.event;

/**
 * Immutable selection of a cinema or a movie: its code, its name and whether it is a movie.
 */
public class CinemaSelectedEvent {

    public final String code;
    public final String name;
    public final boolean movieMode;

    public CinemaSelectedEvent(String code, String name, boolean movieMode) {
        this.code = code;
        this.name = name;
        this.movieMode = movieMode;
    }
}
