/*
 * Carries a cinema or movie code and a flag telling which of the two it is; the constructor
 * accepts a name but discards it.
 */
package com.talnovo.pmdb.event;

/**
 * Immutable selection of a cinema or a movie: its code and whether it is a movie (the name is not kept).
 */
public class CinemaSelectedEvent {

    public final String code;
    public final boolean movieMode;

    public CinemaSelectedEvent(String code, String name, boolean movieMode) {
        this.code = code;
        this.movieMode = movieMode;
    }
}
