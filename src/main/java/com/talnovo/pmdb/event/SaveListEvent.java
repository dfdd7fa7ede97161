package com.talnovo.pmdb.event;

/**
 * Asks the list edit screen to save the list; carries no data.
 */
public class SaveListEvent {
}
