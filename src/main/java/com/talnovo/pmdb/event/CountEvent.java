package com.talnovo.pmdb.event;

/**
 * Holds one int; any value, including negatives, is accepted.
 */
public class CountEvent {

    public final int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
