/*
 * Wraps one ExoPlayer and a PlayerOwner that builds its renderers: prepare stops any attached
 * renderers, calls cancel and then buildRenderers, and the owner hands the renderers back through
 * prepareRenderers, which sends the surface and prepares the player. Player and renderer callbacks
 * arrive on the methods implemented here and are passed on, state changes and player errors to
 * every VideoListener, decoder, bandwidth and error events to the single decoderListener or
 * errorListener, and cues to subtitleListener. getPlayerState merges rendererBuildingState with
 * the player's own state, and notifyStateChanged reports only changes of that merged state or of
 * playWhenReady.
 */
package com.talnovo.pmdb.player;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps one exoPlayer built for four renderer slots and fans its callbacks out to the listeners
 * set here. rendererBuildingState is 1 when idle or reset, 2 while renderers are being built, and 3 once
 * they are attached.
 */
public class VideoPlayer implements ExtractorSampleSource.EventListener,
        com.google.android.exoplayer.upstream.BandwidthMeter.EventListener,
        ExoPlayer.Listener,
        MediaCodecAudioTrackRenderer.EventListener,
        MediaCodecVideoTrackRenderer.EventListener,
        com.google.android.exoplayer.text.TextRenderer {

    /**
     * prepare and release call cancel, and prepare then calls buildRenderers; the player reaches
     * building state 3 only when that leads to prepareRenderers on the player it was given.
     */
    public interface PlayerOwner {
        void cancel();

        void buildRenderers(VideoPlayer player);
    }

    /**
     * Every registered listener receives each call; onStateChanged comes only when the merged
     * state or playWhenReady differs from the last report.
     */
    public interface VideoListener {
        void onError(Exception e);

        void onStateChanged(boolean playWhenReady, int playbackState);

        void onVideoSizeChanged(int width, int height,
                                int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * At most one such listener is held, in decoderListener; each forwarding method skips the call
     * while it is null.
     */
    public interface DecoderListener {
        void onDecoderInitialized(String decoderName,
                                          long elapsedRealtimeMs, long initializationDurationMs);

        void onDroppedFrames(int count,
                                  long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    public interface SubtitleListener {
        void onCues(List<com.google.android.exoplayer.text.Cue> cues);
    }

    /**
     * Held in errorListener; each forwarding method checks it for null first. Player errors do not
     * reach it: they go to the VideoListeners through onPlayerError.
     */
    public interface ErrorListener {
        void onLoadError(int sourceId, IOException exception);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onCryptoError(MediaCodec.CryptoException exception);

        void onAudioTrackInitializationError(com.google.android.exoplayer.audio.AudioTrack.InitializationException e);

        void onAudioTrackWriteError(com.google.android.exoplayer.audio.AudioTrack.WriteException e);

        void onDecoderInitializationError(com.google.android.exoplayer.MediaCodecTrackRenderer.DecoderInitializationException e);
    }

    public interface InfoListener {
    }

    private final ExoPlayer exoPlayer;
    private final PlayerControl playerControl;
    private TrackRenderer videoRenderer;
    private CodecCounters codecCounters;
    private com.google.android.exoplayer.chunk.Format videoFormat;
    private final PlayerOwner rendererBuilder;
    private final Handler mainHandler;
    private Surface surface;
    /**
     * Listeners are iterated over a snapshot, so one added during a callback does not disturb the
     * loop in progress.
     */
    private final CopyOnWriteArrayList<VideoListener> videoListeners;
    /**
     * This field and playbackState hold the last values reported to listeners, which
     * notifyStateChanged compares against.
     */
    private boolean playWhenReady;
    private int playbackState;
    private int rendererBuildingState;
    private boolean backgrounded;
    /**
     * Only meaningful after a switch to the background; setBackgrounded writes it there and reads
     * it on return.
     */
    private int videoTrackToRestore;
    private SubtitleListener subtitleListener;
    private DecoderListener decoderListener;
    private InfoListener infoListener;
    private ErrorListener errorListener;
    private com.google.android.exoplayer.upstream.BandwidthMeter bandwidthMeter;



    public VideoPlayer(PlayerOwner rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // Four renderer slots, with 1000 ms of buffer needed to start and 5000 ms to resume after
        // a rebuffer.
        this.exoPlayer = ExoPlayer.Factory.newInstance(4, 1000, 5000);
        // Registering itself routes onPlayerStateChanged and onPlayerError into this class.
        this.exoPlayer.addListener(this);
        this.playerControl = new PlayerControl(exoPlayer);
        // The handler is bound to the looper of the thread that creates the player; the renderer
        // builder passes it to every renderer so their events arrive on that thread.
        this.mainHandler = new Handler();
        this.videoListeners = new CopyOnWriteArrayList<>();
        this.playbackState = ExoPlayer.STATE_IDLE;
        // Starting at 1 with the cached state idle means the first prepare, which moves to 2, is
        // reported as a change.
        this.rendererBuildingState = 1;
        // text track starts disabled
        exoPlayer.setSelectedTrack(2, -1);

    }

    /**
     * Before renderers exist nothing is sent; the surface stays in the field and prepareRenderers
     * sends it. The blocking form waits until the playback thread has applied it.
     */
    private void sendSurfaceMessage(boolean blocking){
        if (videoRenderer != null){
            if (blocking)
                exoPlayer.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            else
                exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    private void notifyStateChanged() {
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        int playbackState = getPlayerState();
        // Example: last report (true, 3), now (true, 4): every listener gets (true, 4). If both
        // values match, nobody is called.
        if (this.playWhenReady != playWhenReady || this.playbackState != playbackState) {
            for (VideoListener listener : videoListeners)
                listener.onStateChanged(playWhenReady, playbackState);

            // The cache is updated after the loop, so a listener calling back into this method
            // during the loop sees the old values.
            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;
        }
    }

    public int getSelectedTrack(int trackType) {
        return exoPlayer.getSelectedTrack(trackType);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    /**
     * Turning text off (type 2, negative index) sends an empty cue list so subtitles on screen are
     * cleared at once.
     */
    public void setSelectedTrack(int trackType, int trackIndex) {
        this.exoPlayer.setSelectedTrack(trackType, trackIndex);
        if (trackType == 2 && trackIndex < 0 && subtitleListener != null)
            subtitleListener.onCues(Collections.emptyList());
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (VideoListener listener : videoListeners)
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        if (decoderListener != null)
            decoderListener.onDroppedFrames(count, elapsed);
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        if (decoderListener != null)
            decoderListener.onBandwidthSample(elapsedMs, bytes, bitrate);
    }

    @Override
    public void onLoadError(int sourceId, IOException exception) {
        if (errorListener != null)
            errorListener.onLoadError(sourceId, exception);
    }

    /**
     * Passed straight through; no check against the building state is made here.
     */
    public void seekTo(long positionMs) {
        exoPlayer.seekTo(positionMs);
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException exception) {
        if (errorListener != null)
            errorListener.onCryptoError(exception);
    }

    /**
     * The send does not block; if renderers are not attached yet, prepareRenderers delivers this
     * surface later.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        sendSurfaceMessage(false);
    }

    public void setSubtitleListener(SubtitleListener listener) {
        this.subtitleListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void onAudioTrackInitializationError(com.google.android.exoplayer.audio.AudioTrack.InitializationException e) {
        if (errorListener != null)
            errorListener.onAudioTrackInitializationError(e);
    }

    @Override
    public void onAudioTrackWriteError(com.google.android.exoplayer.audio.AudioTrack.WriteException e) {
        if (errorListener != null)
            errorListener.onAudioTrackWriteError(e);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Back to 1 so getPlayerState reports the player's own state again instead of holding at
        // preparing.
        rendererBuildingState = 1;
        for (VideoListener listener : videoListeners)
            listener.onError(error);
    }

    @Override
    public void onDecoderInitializationError(com.google.android.exoplayer.MediaCodecTrackRenderer.DecoderInitializationException e) {
        if (errorListener != null)
            errorListener.onDecoderInitializationError(e);
    }

    @Override
    public void onDecoderInitialized(String decoderName,
                  long elapsedRealtimeMs, long initializationDurationMs) {
        if (decoderListener != null)
            decoderListener.onDecoderInitialized(decoderName, elapsedRealtimeMs, initializationDurationMs);
    }

    @Override
    public void onCues(List<com.google.android.exoplayer.text.Cue> cues) {
        // Cues are dropped when getSelectedTrack(2) returns -1.
        if (subtitleListener != null && getSelectedTrack(2) != -1)
            subtitleListener.onCues(cues);
    }

    /**
     * Repeating the current value does nothing. That keeps the saved track from being
     * overwritten by the cleared one.
     * In the background track type 0, the video, is turned off, so the picture stops and the
     * sound plays on (VideoFragment's hidePlayer); videoTrackToRestore holds that video track.
     */
    public void setBackgrounded(boolean inBackground) {
        if (backgrounded != inBackground) {
            backgrounded = inBackground;
            if (inBackground) {
                // This value is restored when back in the foreground. Going to the background also
                // detaches the surface with a blocking send.
                videoTrackToRestore = getSelectedTrack(0);
                // Goes through this class's setSelectedTrack; with type 0 no cues are sent.
                setSelectedTrack(0, -1);
                clearSurface();
            } else {
                // Example: track 0 selected before going to the background is selected again here;
                // the surface cleared on the way out must be set again with setSurface.
                setSelectedTrack(0, videoTrackToRestore);
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The arguments are ignored; notifyStateChanged reads the player again and merges in
        // rendererBuildingState.
        notifyStateChanged();
    }

    /**
     * renderers needs at least four slots; empty ones get a placeholder. Slot 0 is the surface
     * target, and codecCounters comes from slot 0 or else slot 1.
     */
    void prepareRenderers(TrackRenderer[] renderers, com.google.android.exoplayer.upstream.BandwidthMeter bandwidthMeter){
        // unused renderer slots get a placeholder renderer
        for (int i=0; i<4; i++)
            if (renderers[i] == null)
                renderers[i] = new DummyTrackRenderer();

        videoRenderer = renderers[0];
        // With ExoRendererBuilder slot 0 is a MediaCodecVideoTrackRenderer, so its counters are
        // used; if slot 0 is a placeholder, the audio renderer in slot 1 supplies them, otherwise
        // null.
        codecCounters = videoRenderer instanceof com.google.android.exoplayer.MediaCodecTrackRenderer ?
                ((com.google.android.exoplayer.MediaCodecTrackRenderer) videoRenderer).codecCounters :
                renderers[1] instanceof com.google.android.exoplayer.MediaCodecTrackRenderer ?
                ((com.google.android.exoplayer.MediaCodecTrackRenderer) renderers[1]).codecCounters :
                null;
        this.bandwidthMeter = bandwidthMeter;
        // The surface message is sent before exoPlayer.prepare(renderers) and does not block.
        sendSurfaceMessage(false);
        // The order matters: the surface message is queued first and the renderers are prepared
        // after it.
        exoPlayer.prepare(renderers);
        // Set after prepare, so getPlayerState reports 2 until the player leaves idle.
        rendererBuildingState = 3;
    }

    public void clearSurface() {
        surface = null;
        // Blocking, so the renderer has stopped using the old surface before this method returns.
        sendSurfaceMessage(true);
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if (errorListener != null)
            errorListener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
    }

    /**
     * Listeners hear of the change through onPlayerStateChanged, not from here.
     */
    public void setPlayWhenReadyFlag(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    public boolean isBackgrounded() {
        return backgrounded;
    }

    public void prepare() {
        // exoPlayer.stop() runs only when renderers were attached.
        if (rendererBuildingState == 3)
            exoPlayer.stop();
        // The owner is cancelled before the fields are cleared and a new build starts.
        rendererBuilder.cancel();
        videoFormat = null;
        videoRenderer = null;
        // Set before notifyStateChanged so listeners see 2. rendererBuilder.buildRenderers then rebuilds the
        // renderers; ExoRendererBuilder does this synchronously, ending in state 3.
        rendererBuildingState = 2;
        notifyStateChanged();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Unlike prepare, this sets no renderer and does not notify listeners.
     */
    public void release() {
        rendererBuilder.cancel();
        // Reset to 1 without notifying, so listeners keep the last state reported to them.
        rendererBuildingState = 1;
        surface = null;
        // Released after the surface field is cleared; no surface message is sent to the renderers
        // first.
        exoPlayer.release();
    }

    public int getPlayerState() {
        // while renderers are being built, or built but the player is still idle, report 2
        if (rendererBuildingState != 2) {
            int exoPlayerState = exoPlayer.getPlaybackState();
            // Example: rendererBuildingState 3 with exoPlayer idle (1) reports 2. State 1 with exoPlayer at
            // 4 reports 4.
            if (rendererBuildingState != 3 || exoPlayerState != ExoPlayer.STATE_IDLE)
                return exoPlayerState;
        }
        // Reached while building (2), or when renderers are attached but the player is still idle.
        return ExoPlayer.STATE_PREPARING;
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public boolean getPlayWhenReady() {
        return exoPlayer.getPlayWhenReady();
    }

    /**
     * Package-private so the renderer builder in this package can route renderer events to this
     * thread.
     */
    Handler getMainHandler() {
        return mainHandler;
    }

}
