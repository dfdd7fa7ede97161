/*
 * Stand-in for com.google.android.exoplayer.text.TextTrackRenderer (ExoPlayer r1.x, not served by
 * any registry here). It fills the text slot of the player; no subtitles are decoded here, so it
 * never has cues to hand to its TextRenderer.
 */
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public final class TextTrackRenderer extends TrackRenderer {

    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
    }
}
