/*
 * Stand-in for com.google.android.exoplayer.upstream.DataSource (ExoPlayer r1.x, not served by any
 * registry here): the type of the sample source's data source argument. MediaPlayer reads the stream
 * here (see com.google.android.exoplayer.ExoPlayer).
 */
package com.google.android.exoplayer.upstream;

public interface DataSource {
}
