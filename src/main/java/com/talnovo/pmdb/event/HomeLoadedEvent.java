package com.talnovo.pmdb.event;

/**
 * No payload; receivers can tell it apart only by type.
 */
public class HomeLoadedEvent {
}
