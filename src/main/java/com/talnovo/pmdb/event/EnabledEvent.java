package com.talnovo.pmdb.event;

/**
 * Immutable single boolean; each instance fixes one liked value.
 */
public class EnabledEvent {

    public final boolean liked;

    public EnabledEvent(boolean liked) {
        this.liked = liked;
    }
}
