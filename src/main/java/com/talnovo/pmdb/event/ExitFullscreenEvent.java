package com.talnovo.pmdb.event;

/**
 * Has no fields; the type itself is the signal.
 */
public class ExitFullscreenEvent {
}
