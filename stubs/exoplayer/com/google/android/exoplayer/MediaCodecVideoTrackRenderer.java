/*
 * Stand-in for com.google.android.exoplayer.MediaCodecVideoTrackRenderer (ExoPlayer r1.x, not served
 * by any registry here). It keeps the surface sent to it, which the stand-in player gives to
 * MediaPlayer, and tells its listener the video size MediaPlayer reports (see ExoPlayer).
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    public static final int MSG_SET_SURFACE = 1;

    private final EventListener eventListener;

    Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler,
                                        EventListener eventListener, int maxDroppedFrameCountToNotify) {
        // The context, codec selector, scaling mode, joining time and dropped-frame threshold are
        // ignored, though ExoPlayer's renderer uses them to decode; nothing in this class calls
        // onDroppedFrames.
        super(source, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }

    void notifyVideoSizeChanged(final int width, final int height) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // MediaPlayer applies the rotation itself and reports square pixels.
                    eventListener.onVideoSizeChanged(width, height, 0, 1f);
                }
            });
        }
    }
}
