package com.talnovo.pmdb.event;

/**
 * Posted when the list edit screen starts; carries no data.
 */
public class ListEditShownEvent {
}
