package com.talnovo.pmdb.event;

/**
 * Carries nothing; the type alone tells receivers what happened.
 */
public class CommentsShownEvent {
}
