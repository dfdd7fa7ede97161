/*
 * Stand-in for com.google.android.exoplayer.MediaCodecUtil (ExoPlayer r1.x, not served by any
 * registry here). The app only checks an error's cause against DecoderQueryException.
 */
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
    }
}
