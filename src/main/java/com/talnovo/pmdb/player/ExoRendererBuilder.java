package com.talnovo.pmdb.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.e.h;
import com.google.android.exoplayer.e.i;
import com.google.android.exoplayer.e.k;
import com.google.android.exoplayer.l;
import com.google.android.exoplayer.o;
import com.google.android.exoplayer.w;

/**
 * Builds the renderers on request. It keeps no player state, so onPrepared has nothing to do.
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
	public void onPrepared() {

	}

	@Override
	public void onPlayerReady(VideoPlayer player) {
		h allocator = new h(65536);
		Handler handler = player.getMainHandler();
		i bandwidthMeter = new i(handler, null);
		k dataSourceFactory = new k(context, bandwidthMeter, userAgent);
		// A single source feeds video, audio and text, so all three renderers read the same
		// stream.
		com.google.android.exoplayer.d.h sampleSource = new com.google.android.exoplayer.d.h(videoUri, dataSourceFactory,
				allocator, 16777216, handler,
				player, 0);
		o videoRenderer = new o(context, sampleSource, l.a, 1, 5000L,
				handler, player, 50);
		com.google.android.exoplayer.k audioRenderer = new com.google.android.exoplayer.k(sampleSource, l.a, null,
				true, handler, player,
				com.google.android.exoplayer.a.a_2.a(context), 3);
		com.google.android.exoplayer.text.i textRenderer = new com.google.android.exoplayer.text.i(sampleSource, player,
				handler.getLooper());
		// Build the renderers.
		w[] renderers = new w[4];
		// The bandwidth meter below is also handed over as the track selector.
		renderers[0] = videoRenderer;
		renderers[1] = audioRenderer;
		renderers[2] = textRenderer;
		// Invoke the callback.
		player.prepareRenderers(renderers, bandwidthMeter);

	}
}
