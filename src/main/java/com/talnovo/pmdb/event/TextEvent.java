package com.talnovo.pmdb.event;

/**
 * Immutable single string; null is stored as given.
 */
public class TextEvent {

    public final String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
