package com.talnovo.pmdb.event;

/**
 * Posted when the shown content should be reloaded; carries no data.
 */
public class RefreshEvent {
}
