package com.talnovo.pmdb.event;

/**
 * Tells the video screen to redraw its watchlist ribbon; carries no data.
 */
public class WatchlistEvent {
}
