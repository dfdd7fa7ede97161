/*
 * Stand-in for the player behind com.google.android.exoplayer.ExoPlayer (ExoPlayer r1.x, not served
 * by any registry here). Its MediaCodec renderers cannot run here, so this player hands the stream
 * of the renderers' ExtractorSampleSource to android.media.MediaPlayer, with the surface sent to the
 * video renderer and the audio renderer's stream type, and reports MediaPlayer's progress to the
 * listeners as ExoPlayer states: preparing, then ready (buffering while MediaPlayer buffers), ended
 * at the end of the stream, idle after stop or an error (reported as an ExoPlaybackException).
 * Listener calls are posted to the looper of the thread that made the player. A renderer whose
 * selected track is below 0 is off: the audio renderer then plays at volume 0, and the video
 * renderer's surface is taken from MediaPlayer.
 */
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler eventHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final int[] selectedTracks;
    private final MediaPlayerCallbacks callbacks = new MediaPlayerCallbacks();

    private TrackRenderer[] renderers = new TrackRenderer[0];
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private int bufferedPercentage;

    ExoPlayerImpl(int rendererCount) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
        selectedTracks = new int[rendererCount];
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        releaseMediaPlayer();
        this.renderers = renderers;
        setPlaybackState(STATE_PREPARING);
        Uri uri = null;
        int streamType = -1;
        for (TrackRenderer renderer : renderers) {
            if (uri == null && renderer instanceof MediaCodecTrackRenderer
                    && ((MediaCodecTrackRenderer) renderer).source instanceof ExtractorSampleSource) {
                uri = ((ExtractorSampleSource) ((MediaCodecTrackRenderer) renderer).source).getUri();
            }
            if (renderer instanceof MediaCodecAudioTrackRenderer) {
                streamType = ((MediaCodecAudioTrackRenderer) renderer).streamType;
            }
        }
        if (uri == null) {
            // No renderer has a stream: there is nothing to play.
            setPlaybackState(STATE_ENDED);
            return;
        }
        bufferedPercentage = Util.isLocalFileUri(uri) ? 100 : 0;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(callbacks);
        player.setOnCompletionListener(callbacks);
        player.setOnErrorListener(callbacks);
        player.setOnInfoListener(callbacks);
        player.setOnVideoSizeChangedListener(callbacks);
        player.setOnBufferingUpdateListener(callbacks);
        try {
            player.setDataSource(uri.toString());
            if (streamType >= 0) {
                player.setAudioStreamType(streamType);
            }
            applyTrackSelection();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException(e));
        }
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        // Any index of 0 or more acts the same here, since MediaPlayer keeps playing the track it
        // chose; ExoPlayer switches to the indexed track.
        selectedTracks[rendererIndex] = trackIndex;
        applyTrackSelection();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && (playbackState == STATE_READY || playbackState == STATE_BUFFERING)) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyStateChanged();
        // This is posted at once, since no playback thread has to acknowledge the change;
        // ExoPlayer sends it only after its playback thread has applied it.
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (playbackState == STATE_ENDED) {
                setPlaybackState(STATE_READY);
                if (playWhenReady) {
                    mediaPlayer.start();
                }
            }
        }
    }

    @Override
    public void stop() {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        renderers = new TrackRenderer[0];
        playbackState = STATE_IDLE;
        eventHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Both send methods run handleMessage at once on the calling thread; ExoPlayer queues
     * sendMessage for its playback thread and returns without waiting.
     */
    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        deliverMessage(target, messageType, message);
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        deliverMessage(target, messageType, message);
    }

    @Override
    public long getDuration() {
        int duration = prepared ? mediaPlayer.getDuration() : -1;
        return duration < 0 ? UNKNOWN_TIME : duration;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : positionMs;
    }

    @Override
    public int getBufferedPercentage() {
        // Until prepared this is 0; after that it is MediaPlayer's last reported percent, or 100
        // for a local file. ExoPlayer derives it from the buffered position over the duration.
        return prepared ? bufferedPercentage : 0;
    }

    private void deliverMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            // A failing message is only reported here, and playback and state go on; ExoPlayer
            // also stops the player.
            reportError(e);
            return;
        }
        if (target instanceof MediaCodecVideoTrackRenderer
                && messageType == MediaCodecVideoTrackRenderer.MSG_SET_SURFACE) {
            applyTrackSelection();
        }
    }

    /**
     * Gives MediaPlayer the volume and the surface that the selected tracks call for.
     */
    private void applyTrackSelection() {
        if (mediaPlayer == null) {
            return;
        }
        float volume = 1f;
        Surface surface = null;
        for (int i = 0; i < renderers.length && i < selectedTracks.length; i++) {
            if (renderers[i] instanceof MediaCodecAudioTrackRenderer && selectedTracks[i] < 0) {
                volume = 0f;
            } else if (renderers[i] instanceof MediaCodecVideoTrackRenderer && selectedTracks[i] >= 0) {
                surface = ((MediaCodecVideoTrackRenderer) renderers[i]).surface;
            }
        }
        mediaPlayer.setVolume(volume, volume);
        // MediaPlayer refuses a surface that is not (or no longer) backed by a window.
        mediaPlayer.setSurface(surface != null && surface.isValid() ? surface : null);
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }

    private void reportError(final ExoPlaybackException error) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        reportError(error);
        setPlaybackState(STATE_IDLE);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (prepared) {
                positionMs = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private MediaCodecVideoTrackRenderer videoRenderer() {
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecVideoTrackRenderer) {
                return (MediaCodecVideoTrackRenderer) renderer;
            }
        }
        return null;
    }

    private final class MediaPlayerCallbacks implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != mediaPlayer) {
                return;
            }
            prepared = true;
            if (positionMs > 0) {
                mp.seekTo((int) positionMs);
            }
            if (playWhenReady) {
                mp.start();
            }
            setPlaybackState(STATE_READY);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp == mediaPlayer) {
                setPlaybackState(STATE_ENDED);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp == mediaPlayer) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + " (" + extra + ")"));
            }
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mp != mediaPlayer) {
                return false;
            }
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && playbackState == STATE_READY) {
                setPlaybackState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playbackState == STATE_BUFFERING) {
                setPlaybackState(STATE_READY);
            }
            return false;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            MediaCodecVideoTrackRenderer videoRenderer = videoRenderer();
            if (mp == mediaPlayer && width > 0 && height > 0 && videoRenderer != null) {
                videoRenderer.notifyVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mp == mediaPlayer) {
                bufferedPercentage = percent;
            }
        }
    }
}
