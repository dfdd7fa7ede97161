package com.talnovo.pmdb.event;

/**
 * Posted when the list edit screen stops; carries no data.
 */
public class ListEditHiddenEvent {
}
