package com.talnovo.pmdb.event;

/**
 * Carries no data; only its class distinguishes it.
 */
public class CommentsHiddenEvent {
}
