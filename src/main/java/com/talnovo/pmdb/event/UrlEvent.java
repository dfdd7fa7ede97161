package com.talnovo.pmdb.event;

/**
 * Holds one URL string; no format or null checking.
 */
public class UrlEvent {

    public final String url;

    public UrlEvent(String url) {
        this.url = url;
    }
}
