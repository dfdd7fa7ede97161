/*
 * Stand-in for com.google.android.exoplayer.audio.AudioTrack (ExoPlayer r1.x, not served by any
 * registry here). Only its two error types are named by the app; no AudioTrack is driven here.
 */
package com.google.android.exoplayer.audio;

public final class AudioTrack {

    private AudioTrack() {
    }

    /**
     * Unlike ExoPlayer's exceptions, these carry no AudioTrack state or error code.
     */
    public static final class InitializationException extends Exception {
    }

    public static final class WriteException extends Exception {
    }
}
