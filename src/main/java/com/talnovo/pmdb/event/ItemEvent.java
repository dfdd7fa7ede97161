package com.talnovo.pmdb.event;

import com.talnovo.pmdb.model.SearchFilter;

/**
 * Wraps one SearchFilter; the reference is stored without checks.
 */
public class ItemEvent {

    public final SearchFilter item;

    public ItemEvent(SearchFilter item) {
        this.item = item;
    }
}
