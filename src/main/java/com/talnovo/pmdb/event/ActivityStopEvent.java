package com.talnovo.pmdb.event;

/**
 * Marker event with no payload; only the type matters.
 */
public class ActivityStopEvent {
}
