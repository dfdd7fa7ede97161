package com.talnovo.pmdb.event;

/**
 * Empty type; receivers distinguish it only by its class.
 */
public class EditListStopEvent {
}
