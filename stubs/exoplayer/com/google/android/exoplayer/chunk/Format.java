/*
 * Stand-in for com.google.android.exoplayer.chunk.Format (ExoPlayer r1.x, not served by any registry
 * here). The app only declares a field of this type and clears it; no chunked stream is read here.
 */
package com.google.android.exoplayer.chunk;

public class Format {
}
