/*
 * Stand-in for com.google.android.exoplayer.text.TextRenderer (ExoPlayer r1.x, not served by any
 * registry here): receives the current subtitle cues.
 */
package com.google.android.exoplayer.text;

import java.util.List;

public interface TextRenderer {

    void onCues(List<Cue> cues);
}
