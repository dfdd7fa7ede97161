package com.talnovo.pmdb.event;

/**
 * Holds one answers string, stored exactly as passed.
 */
public class NameEvent {

    public final String answers;

    public NameEvent(String answers) {
        this.answers = answers;
    }
}
