package com.talnovo.pmdb.event;

/**
 * Immutable wrapper for one string; null is stored as given.
 */
public class TextValue {

    public final String parentCode;

    public TextValue(String parentCode) {
        this.parentCode = parentCode;
    }
}
