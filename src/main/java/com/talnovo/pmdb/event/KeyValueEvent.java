package com.talnovo.pmdb.event;

/**
 * Immutable key and title pair; either string may be null.
 */
public class KeyValueEvent {

    public final String key;
    public final String title;

    public KeyValueEvent(String key, String title) {
        this.key = key;
        this.title = title;
    }
}
