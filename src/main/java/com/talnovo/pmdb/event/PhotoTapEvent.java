package com.talnovo.pmdb.event;

/**
 * Posted when a photo page is tapped; carries no data.
 */
public class PhotoTapEvent {
}
