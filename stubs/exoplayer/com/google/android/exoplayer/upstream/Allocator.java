/*
 * Stand-in for com.google.android.exoplayer.upstream.Allocator (ExoPlayer r1.x, not served by any
 * registry here): the type of the sample source's allocator argument. Nothing is allocated here.
 */
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
