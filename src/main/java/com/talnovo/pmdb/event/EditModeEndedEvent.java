package com.talnovo.pmdb.event;

/**
 * Has no fields; only its type distinguishes this event.
 */
public class EditModeEndedEvent {
}
