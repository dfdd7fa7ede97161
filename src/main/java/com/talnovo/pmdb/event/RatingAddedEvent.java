package com.talnovo.pmdb.event;

/**
 * Posted after a rating was saved; carries no data.
 */
public class RatingAddedEvent {
}
