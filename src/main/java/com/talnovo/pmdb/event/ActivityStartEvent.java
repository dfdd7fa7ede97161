package com.talnovo.pmdb.event;

/**
 * No fields; its class alone identifies the event.
 */
public class ActivityStartEvent {
}
