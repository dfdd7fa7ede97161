package com.talnovo.pmdb.event;

/**
 * Asks the rating screen to submit the chosen rating; carries no data.
 */
public class SubmitRatingEvent {
}
