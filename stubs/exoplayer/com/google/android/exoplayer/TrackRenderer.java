/*
 * Stand-in for com.google.android.exoplayer.TrackRenderer (ExoPlayer r1.x, not served by any
 * registry here). A renderer here only receives the messages sent to it; the stand-in player does
 * the playing (see ExoPlayer).
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
