package com.talnovo.pmdb.event;

/**
 * Immutable single string; null is stored as given.
 */
public class TextEvent {

    public final String query;

    public TextEvent(String query) {
        this.query = query;
    }
}
