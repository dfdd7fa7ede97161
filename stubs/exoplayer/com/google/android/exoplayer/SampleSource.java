/*
 * Stand-in for com.google.android.exoplayer.SampleSource (ExoPlayer r1.x, not served by any registry
 * here): the type of the source a renderer reads. Nothing is read from it here (see ExoPlayer).
 */
package com.google.android.exoplayer;

public interface SampleSource {
}
