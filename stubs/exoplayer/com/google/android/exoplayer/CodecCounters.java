/*
 * Stand-in for com.google.android.exoplayer.CodecCounters (ExoPlayer r1.x, not served by any
 * registry here). The app only keeps a renderer's counters; no codec runs here to count anything.
 */
package com.google.android.exoplayer;

/**
 * Has none of ExoPlayer's counter fields.
 */
public final class CodecCounters {
}
