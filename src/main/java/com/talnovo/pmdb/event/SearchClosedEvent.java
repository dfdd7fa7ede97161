package com.talnovo.pmdb.event;

/**
 * Posted when the search screen stops; carries no data.
 */
public class SearchClosedEvent {
}
