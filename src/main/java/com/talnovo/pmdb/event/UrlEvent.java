package com.talnovo.pmdb.event;

/**
 * Holds one search query; no format or null checking.
 */
public class UrlEvent {

    public final String query;

    public UrlEvent(String query) {
        this.query = query;
    }
}
