/*
 * Stand-in for com.google.android.exoplayer.MediaCodecTrackRenderer (ExoPlayer r1.x, not served by
 * any registry here). It keeps the sample source it reads, which the stand-in player plays with
 * MediaPlayer (see ExoPlayer); no MediaCodec runs here.
 */
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    public interface EventListener {

        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception {

        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;

        public DecoderInitializationException(String mimeType, Throwable cause, boolean secureDecoderRequired,
                                              String decoderName) {
            super(cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }

    /**
     * Never updated here, unlike ExoPlayer, whose renderer counts its codec events in it.
     */
    public final CodecCounters codecCounters = new CodecCounters();

    final SampleSource source;
    final Handler eventHandler;

    MediaCodecTrackRenderer(SampleSource source, Handler eventHandler) {
        this.source = source;
        this.eventHandler = eventHandler;
    }
}
