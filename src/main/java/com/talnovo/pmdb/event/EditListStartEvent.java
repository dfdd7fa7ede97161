package com.talnovo.pmdb.event;

/**
 * Field-less event; the type is the entire message.
 */
public class EditListStartEvent {
}
