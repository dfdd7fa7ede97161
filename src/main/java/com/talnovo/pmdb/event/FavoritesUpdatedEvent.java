package com.talnovo.pmdb.event;

/**
 * Empty marker type; its identity is the only information carried.
 */
public class FavoritesUpdatedEvent {
}
