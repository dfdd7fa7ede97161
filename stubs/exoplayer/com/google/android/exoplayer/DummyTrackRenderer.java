/*
 * Stand-in for com.google.android.exoplayer.DummyTrackRenderer (ExoPlayer r1.x, not served by any
 * registry here): a renderer for an empty slot, which renders nothing.
 */
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {
}
