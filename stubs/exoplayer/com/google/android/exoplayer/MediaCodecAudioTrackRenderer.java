/*
 * Stand-in for com.google.android.exoplayer.MediaCodecAudioTrackRenderer (ExoPlayer r1.x, not served
 * by any registry here). It keeps the audio stream type, which the stand-in player gives to
 * MediaPlayer (see ExoPlayer).
 */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.DrmSessionManager;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }

    final int streamType;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
                                        Handler eventHandler, EventListener eventListener,
                                        AudioCapabilities audioCapabilities, int streamType) {
        // The codec selector, DRM manager, listener and capabilities are dropped, so this listener
        // is never called, unlike with ExoPlayer's renderer.
        super(source, eventHandler);
        this.streamType = streamType;
    }
}
