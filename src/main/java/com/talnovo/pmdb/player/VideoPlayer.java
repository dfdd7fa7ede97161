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
 * set here. playerState is 1 when idle or reset, 2 while renderers are being built, and 3 once
 * they are attached.
 */
public class VideoPlayer implements ExtractorSampleSource.EventListener,
        com.google.android.exoplayer.upstream.BandwidthMeter.EventListener,
        ExoPlayer.Listener,
        MediaCodecAudioTrackRenderer.EventListener,
        MediaCodecVideoTrackRenderer.EventListener,
        com.google.android.exoplayer.text.TextRenderer {

    public interface PlayerOwner {
        void onPrepared();

        void onPlayerReady(VideoPlayer player);
    }

    public interface VideoListener {
        void onError(Exception e);

        void onStateChanged(boolean playWhenReady, int playbackState);

        void onVideoSizeChanged(int width, int height,
                                int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface DecoderListener {
        void onDecoderInitializedWithName(String decoderName,
                                          long initializedTimestampMs, long initializationDurationMs);

        void onDecoderInitialized(int primaryTrackIndex,
                                  long initializedTimestampMs);

        void onDecodedFrames(int totalForwardFrames, long elapsedMs, long durationMs);
    }

    public interface SubtitleListener {
        void onCues(List<com.google.android.exoplayer.text.Cue> cues);
    }

    public interface ErrorListener {
        void onLoadError(int sourceId, IOException exception);

        void onDroppedFrames(int count, long elapsedMs, long totalMs);

        void onCryptoError(MediaCodec.CryptoException exception);

        void onAudioFormatChanged(com.google.android.exoplayer.audio.AudioTrack.InitializationException audioFormat);

        void onVideoFormatChanged(com.google.android.exoplayer.audio.AudioTrack.WriteException videoFormat);

        void onBandwidthSample(com.google.android.exoplayer.MediaCodecTrackRenderer.DecoderInitializationException bandwidthSample);
    }

    public interface InfoListener {
    }

    private final ExoPlayer exoPlayer;
    private final PlayerControl rendererAdapter;
    private TrackRenderer primaryRenderer;
    private CodecCounters drmSessionManager;
    private com.google.android.exoplayer.chunk.Format drmInitData;
    private final PlayerOwner owner;
    private final Handler mainHandler;
    private Surface surface;
    private final CopyOnWriteArrayList<VideoListener> videoListeners;
    private boolean playWhenReady;
    private int playbackState;
    private int playerState;
    private boolean muted;
    private int savedAudioTrack;
    private SubtitleListener subtitleListener;
    private DecoderListener decoderListener;
    private InfoListener infoListener;
    private ErrorListener errorListener;
    private com.google.android.exoplayer.upstream.BandwidthMeter trackSelector;



    public VideoPlayer(PlayerOwner owner) {
        this.owner = owner;
        // The first argument, 4, must match the four slots that prepareRenderers fills.
        this.exoPlayer = ExoPlayer.Factory.newInstance(4, 1000, 5000);
        this.exoPlayer.addListener(this);
        this.rendererAdapter = new PlayerControl(exoPlayer);
        this.mainHandler = new Handler();
        this.videoListeners = new CopyOnWriteArrayList<>();
        this.playbackState = 1;
        this.playerState = 1;
        // text track starts disabled
        exoPlayer.setSelectedTrack(2, -1);

    }

    /**
     * Does nothing until a renderer exists. A surface set earlier is sent by prepareRenderers once
     * slot 0 is filled.
     */
    private void sendSurfaceMessage(boolean blocking){
        if (primaryRenderer != null){
            if (blocking)
                exoPlayer.blockingSendMessage(primaryRenderer, 1, surface);
            else
                exoPlayer.sendMessage(primaryRenderer, 1, surface);
        }
    }

    /**
     * Listeners fire only when playWhenReady or the reported state changes. The cached pair is
     * updated after they are notified.
     */
    private void notifyStateChanged() {
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        int playbackState = getPlayerState();
        if (this.playWhenReady != playWhenReady || this.playbackState != playbackState) {
            for (VideoListener listener : videoListeners)
                listener.onStateChanged(playWhenReady, playbackState);

            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;
        }
    }

    public int getTrackCount(int trackType) {
        return exoPlayer.getSelectedTrack(trackType);
    }

    public PlayerControl getRendererAdapter() {
        return rendererAdapter;
    }

    public void setSelectedTrack(int trackType, int trackIndex) {
        this.exoPlayer.setSelectedTrack(trackType, trackIndex);
        // Turning text off clears the shown cues; otherwise the last subtitles would stay on
        // screen.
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
    public void onDroppedFrames(int primaryTrackIndex, long initializedTimestampMs) {
        if (decoderListener != null)
            decoderListener.onDecoderInitialized(primaryTrackIndex, initializedTimestampMs);
    }

    @Override
    public void onBandwidthSample(int totalForwardFrames, long elapsedMs, long durationMs) {
        if (decoderListener != null)
            decoderListener.onDecodedFrames(totalForwardFrames, elapsedMs, durationMs);
    }

    @Override
    public void onLoadError(int sourceId, IOException exception) {
        if (errorListener != null)
            errorListener.onLoadError(sourceId, exception);
    }

    public void seekTo(long positionMs) {
        exoPlayer.seekTo(positionMs);
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException exception) {
        if (errorListener != null)
            errorListener.onCryptoError(exception);
    }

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
    public void onAudioTrackInitializationError(com.google.android.exoplayer.audio.AudioTrack.InitializationException audioFormat) {
        if (errorListener != null)
            errorListener.onAudioFormatChanged(audioFormat);
    }

    @Override
    public void onAudioTrackWriteError(com.google.android.exoplayer.audio.AudioTrack.WriteException videoFormat) {
        if (errorListener != null)
            errorListener.onVideoFormatChanged(videoFormat);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Back to 1 so getPlayerState reports exoPlayer's own state again.
        playerState = 1;
        for (VideoListener listener : videoListeners)
            listener.onError(error);
    }

    @Override
    public void onDecoderInitializationError(com.google.android.exoplayer.MediaCodecTrackRenderer.DecoderInitializationException bandwidthSample) {
        if (errorListener != null)
            errorListener.onBandwidthSample(bandwidthSample);
    }

    @Override
    public void onDecoderInitialized(String decoderName,
                  long initializedTimestampMs, long initializationDurationMs) {
        if (decoderListener != null)
            decoderListener.onDecoderInitializedWithName(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public void onCues(List<com.google.android.exoplayer.text.Cue> cues) {
        // Cues are dropped when getTrackCount(2) returns -1.
        if (subtitleListener != null && getTrackCount(2) != -1)
            subtitleListener.onCues(cues);
    }

    /**
     * Repeating the current mute value does nothing. That keeps the saved value from being
     * overwritten by the cleared one.
     * "Muted" here means backgrounded: track type 0 is the video, so the picture stops and the
     * sound plays on (VideoFragment's resumePlayback); savedAudioTrack holds that video track.
     */
    public void setMuted(boolean b) {
        if (muted != b) {
            muted = b;
            if (b) {
                // This value is restored when unmuting. Muting also detaches the surface with a
                // blocking send.
                savedAudioTrack = getTrackCount(0);
                setSelectedTrack(0, -1);
                clearSurface();
            } else {
                setSelectedTrack(0, savedAudioTrack);
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        notifyStateChanged();
    }

    /**
     * renderers needs at least four slots; empty ones get a placeholder. Slot 0 is the surface
     * target, and drmSessionManager comes from slot 0 or else slot 1.
     */
    void prepareRenderers(TrackRenderer[] renderers, com.google.android.exoplayer.upstream.BandwidthMeter trackSelector){
        // unused renderer slots get a placeholder renderer
        for (int i=0; i<4; i++)
            if (renderers[i] == null)
                renderers[i] = new DummyTrackRenderer();

        primaryRenderer = renderers[0];
        drmSessionManager = primaryRenderer instanceof com.google.android.exoplayer.MediaCodecTrackRenderer ?
                ((com.google.android.exoplayer.MediaCodecTrackRenderer) primaryRenderer).codecCounters :
                renderers[1] instanceof com.google.android.exoplayer.MediaCodecTrackRenderer ?
                ((com.google.android.exoplayer.MediaCodecTrackRenderer) renderers[1]).codecCounters :
                null;
        this.trackSelector = trackSelector;
        // The surface message is sent before exoPlayer.a(renderers) and does not block.
        sendSurfaceMessage(false);
        exoPlayer.prepare(renderers);
        playerState = 3;
    }

    /**
     * The blocking send returns only after the renderer has the null surface.
     */
    public void clearSurface() {
        surface = null;
        sendSurfaceMessage(true);
    }

    @Override
    public void onAudioTrackUnderrun(int count, long elapsedMs, long totalMs) {
        if (errorListener != null)
            errorListener.onDroppedFrames(count, elapsedMs, totalMs);
    }

    public void setPlayWhenReadyFlag(boolean b) {
        exoPlayer.setPlayWhenReady(b);
    }

    public boolean isMuted() {
        return muted;
    }

    public void prepare() {
        // exoPlayer.c() runs only when renderers were attached.
        if (playerState == 3)
            exoPlayer.stop();
        owner.onPrepared();
        drmInitData = null;
        primaryRenderer = null;
        // Set before notifyStateChanged so listeners see 2. owner.onPlayerReady then rebuilds the
        // renderers; ExoRendererBuilder does this synchronously, ending in state 3.
        playerState = 2;
        notifyStateChanged();
        owner.onPlayerReady(this);
    }

    /**
     * Unlike prepare, this sets no renderer and does not notify listeners.
     */
    public void release() {
        owner.onPrepared();
        playerState = 1;
        surface = null;
        exoPlayer.release();
    }

    public int getPlayerState() {
        // while renderers are being built, or built but the player is still idle, report 2
        if (playerState != 2) {
            int exoPlayerState = exoPlayer.getPlaybackState();
            // Example: playerState 3 with exoPlayer idle (1) reports 2. State 1 with exoPlayer at
            // 4 reports 4.
            if (playerState != 3 || exoPlayerState != 1)
                return exoPlayerState;
        }
        return 2;
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public boolean getPlayWhenReady() {
        return exoPlayer.getPlayWhenReady();
    }

    Handler getMainHandler() {
        return mainHandler;
    }

}
