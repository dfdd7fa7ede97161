/*
 * Builds the full set of playback renderers for a single video address when a VideoPlayer asks for
 * them. One data source and one extractor-based sample source feed the video, audio and text
 * renderers, and all their events go to the player on its main handler. The finished array and the
 * bandwidth meter are handed back through player.prepareRenderers, so building is finished when
 * buildRenderers returns.
 */
package com.talnovo.pmdb.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Builds the renderers on request. It keeps no player state, so cancel has nothing to do.
 */
public class ExoRendererBuilder implements VideoPlayer.PlayerOwner {
	private final Context context;
	private final String userAgent;
	private final Uri videoUri;

	public ExoRendererBuilder(Context context, String userAgent, Uri videoUri) {
		this.context = context;
		this.userAgent = userAgent;
		this.videoUri = videoUri;
	}

	@Override
	public void cancel() {

	}

	@Override
	public void buildRenderers(VideoPlayer player) {
		// Each allocation made by the allocator is 65536 bytes.
		DefaultAllocator allocator = new DefaultAllocator(65536);
		Handler handler = player.getMainHandler();
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(handler, null);
		DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
		// 16777216 is 256 allocations of 65536 bytes, the buffer size the sample source asks for;
		// the final 0 is the event source id reported with load errors, and with no extractors
		// listed the library's default set is tried on the stream.
		com.google.android.exoplayer.extractor.ExtractorSampleSource sampleSource = new com.google.android.exoplayer.extractor.ExtractorSampleSource(videoUri, dataSource,
				allocator, 16777216, handler,
				player, 0);
		// The video renderer scales to fit, may take up to 5000 ms to join, and reports dropped
		// frames to the player once 50 have been dropped.
		MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L,
				handler, player, 50);
		// No DRM session manager is given, and true lets clear samples play without keys; audio
		// goes out on the music stream.
		com.google.android.exoplayer.MediaCodecAudioTrackRenderer audioRenderer = new com.google.android.exoplayer.MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null,
				true, handler, player,
				com.google.android.exoplayer.audio.AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
		// Cues are delivered on the looper of the player's main handler.
		com.google.android.exoplayer.text.TextTrackRenderer textRenderer = new com.google.android.exoplayer.text.TextTrackRenderer(sampleSource, player,
				handler.getLooper());
		// Build the renderers.
		TrackRenderer[] renderers = new TrackRenderer[4];
		// The bandwidth meter below is handed over with them.
		renderers[0] = videoRenderer;
		renderers[1] = audioRenderer;
		// Slots follow the order VideoPlayer expects: 0 video, 1 audio, 2 text. Slot 3 stays null,
		// and prepareRenderers fills it with a placeholder, since the player was created for four
		// renderers.
		renderers[2] = textRenderer;
		// Invoke the callback.
		player.prepareRenderers(renderers, bandwidthMeter);

	}
}
