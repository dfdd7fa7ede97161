/*
 * Stand-in for com.google.android.exoplayer.upstream.DefaultAllocator (ExoPlayer r1.x, not served by
 * any registry here). MediaPlayer buffers the stream itself here, so nothing is allocated.
 */
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
