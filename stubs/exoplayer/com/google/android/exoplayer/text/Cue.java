/*
 * Stand-in for com.google.android.exoplayer.text.Cue (ExoPlayer r1.x, not served by any registry
 * here). No subtitles are decoded here, so no cue is ever made; the app only passes lists of them on.
 */
package com.google.android.exoplayer.text;

public class Cue {
}
