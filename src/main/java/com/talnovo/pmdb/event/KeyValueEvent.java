package com.talnovo.pmdb.event;

/**
 * Immutable key and value pair; either string may be null.
 */
public class KeyValueEvent {

    public final String key;
    public final String value;

    public KeyValueEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
