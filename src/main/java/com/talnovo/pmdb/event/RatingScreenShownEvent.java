package com.talnovo.pmdb.event;

/**
 * Posted when the rating screen starts; carries no data.
 */
public class RatingScreenShownEvent {
}
