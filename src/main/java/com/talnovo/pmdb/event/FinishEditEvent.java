package com.talnovo.pmdb.event;

/**
 * Has no fields; the type alone identifies this signal.
 */
public class FinishEditEvent {
}
