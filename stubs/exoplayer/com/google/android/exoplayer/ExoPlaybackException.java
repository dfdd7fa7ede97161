/*
 * Stand-in for com.google.android.exoplayer.ExoPlaybackException (ExoPlayer r1.x, not served by any
 * registry here). The stand-in player reports MediaPlayer's failures with it.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
