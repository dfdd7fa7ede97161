package com.talnovo.pmdb.event;

/**
 * Immutable single boolean for one visibility value.
 */
public class VisibilityEvent {

    public final boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
