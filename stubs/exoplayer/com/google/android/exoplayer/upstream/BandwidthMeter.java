/*
 * Stand-in for com.google.android.exoplayer.upstream.BandwidthMeter (ExoPlayer r1.x, not served by
 * any registry here). MediaPlayer reads the stream here, so nothing is measured.
 */
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter extends TransferListener {

    interface EventListener {

        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
