package com.talnovo.pmdb.event;

/**
 * Holds one int; any value, including negatives, is accepted.
 */
public class CountEvent {

    public final int position;

    public CountEvent(int position) {
        this.position = position;
    }
}
