package com.talnovo.pmdb.event;

/**
 * Posted after the watchlist changed; carries no data.
 */
public class WatchlistChangedEvent {
}
