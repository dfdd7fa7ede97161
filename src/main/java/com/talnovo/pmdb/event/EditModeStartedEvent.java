package com.talnovo.pmdb.event;

/**
 * Field-less event; its class is the only distinguishing information.
 */
public class EditModeStartedEvent {
}
