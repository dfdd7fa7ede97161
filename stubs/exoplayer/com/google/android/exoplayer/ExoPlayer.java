/*
 * Stand-in for com.google.android.exoplayer.ExoPlayer (ExoPlayer r1.x). ExoPlayer r1 is not served
 * by any registry here, and its MediaCodec renderers cannot run here either, so the player behind
 * this interface (ExoPlayerImpl) hands the stream of the renderers' sample source to
 * android.media.MediaPlayer and reports its states to the listeners as ExoPlayer does.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    final class Factory {

        private Factory() {
        }

        /**
         * The buffer sizes are MediaPlayer's own business here and are not used.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    interface ExoPlayerComponent {

        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    long UNKNOWN_TIME = -1;

    /**
     * There is no removeListener here, unlike ExoPlayer, so an added listener is called until the
     * player is released.
     */
    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    int getSelectedTrack(int rendererIndex);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
