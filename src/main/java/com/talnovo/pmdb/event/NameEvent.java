package com.talnovo.pmdb.event;

/**
 * Holds one name string, stored exactly as passed.
 */
public class NameEvent {

    public final String name;

    public NameEvent(String name) {
        this.name = name;
    }
}
