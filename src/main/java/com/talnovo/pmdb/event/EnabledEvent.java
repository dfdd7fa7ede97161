package com.talnovo.pmdb.event;

/**
 * Immutable single boolean; each instance fixes one enabled value.
 */
public class EnabledEvent {

    public final boolean enabled;

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
