/*
 * Stand-in for com.google.android.exoplayer.upstream.TransferListener (ExoPlayer r1.x, not served by
 * any registry here): the type of the data source's listener argument. No transfer is seen here.
 */
package com.google.android.exoplayer.upstream;

public interface TransferListener {
}
