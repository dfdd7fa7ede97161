/*
 * Stand-in for com.google.android.exoplayer.upstream.DefaultBandwidthMeter (ExoPlayer r1.x, not
 * served by any registry here). MediaPlayer reads the stream here, so nothing is measured and no
 * sample is reported.
 */
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
