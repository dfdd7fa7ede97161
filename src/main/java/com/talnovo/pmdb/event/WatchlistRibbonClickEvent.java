package com.talnovo.pmdb.event;

/**
 * Posted when a banner's watchlist ribbon is tapped; carries no data.
 */
public class WatchlistRibbonClickEvent {
}
