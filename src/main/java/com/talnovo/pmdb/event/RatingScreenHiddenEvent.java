package com.talnovo.pmdb.event;

/**
 * Posted when the rating screen stops; carries no data.
 */
public class RatingScreenHiddenEvent {
}
