package com.talnovo.pmdb.event;

/**
 * Asks the home page to restart its banner timer; carries no data.
 */
public class RestartBannerTimerEvent {
}
