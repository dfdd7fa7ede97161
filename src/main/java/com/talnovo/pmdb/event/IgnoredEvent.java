package com.talnovo.pmdb.event;

/**
 * Carries no data; the class itself is the whole message.
 */
public class IgnoredEvent {
}
