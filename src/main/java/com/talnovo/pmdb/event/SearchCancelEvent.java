package com.talnovo.pmdb.event;

/**
 * Asks the search screen to cancel its search; carries no data.
 */
public class SearchCancelEvent {
}
