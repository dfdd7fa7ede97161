package com.talnovo.pmdb.event;

/**
 * Posted after an edited movie list was saved; carries no data.
 */
public class ListChangedEvent {
}
