package com.talnovo.pmdb.event;

/**
 * Asks the theater screen to go back to its previous child screen; carries no data.
 */
public class TheaterBackEvent {
}
