/*
 * Stand-in for com.google.android.exoplayer.MediaCodecSelector (ExoPlayer r1.x, not served by any
 * registry here). No codec is selected here (see ExoPlayer); the app only passes DEFAULT.
 */
package com.google.android.exoplayer;

/**
 * Declares no methods, unlike ExoPlayer's.
 */
public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
