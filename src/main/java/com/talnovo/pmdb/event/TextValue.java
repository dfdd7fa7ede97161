package com.talnovo.pmdb.event;

/**
 * Immutable wrapper for one string; null is stored as given.
 */
public class TextValue {

    public final String text;

    public TextValue(String text) {
        this.text = text;
    }
}
