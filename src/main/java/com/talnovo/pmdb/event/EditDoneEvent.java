package com.talnovo.pmdb.event;

/**
 * Carries no data; only its type is meaningful.
 */
public class EditDoneEvent {
}
