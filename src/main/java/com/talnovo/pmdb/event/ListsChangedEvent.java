package com.talnovo.pmdb.event;

/**
 * Posted after an item was added to a list; carries no data.
 */
public class ListsChangedEvent {
}
